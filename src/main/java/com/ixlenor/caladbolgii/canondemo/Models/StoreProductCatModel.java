/*
 * Pairs a category name with an integer code. The name defaults to "".
 */
package com.ixlenor.caladbolgii.canondemo.Models;

public class StoreProductCatModel {

    private String cat_name = "";
    /**
     * The code has no default, so `getCat_code` returns null until `setCat_code` runs.
     */
    private Integer cat_code;

    public void setCat_name(String cat_name)
    {
        this.cat_name = cat_name;
    }

    public void setCat_code(Integer cat_code)
    {
        this.cat_code = cat_code;
    }

    public String getCat_name()
    {
        return this.cat_name;
    }

    public Integer getCat_code()
    {
        return this.cat_code;
    }
}
