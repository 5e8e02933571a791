/*
 * Pairs a model name with an integer id. Both default to "" and 0 respectively.
 */
package com.ixlenor.caladbolgii.canondemo.Models;

public class ProductModel {

    private String Model = "";
    private Integer ID = 0;


    public void setModel(String value)
    {
        this.Model = value;
    }

    public void setID(Integer value)
    {
        this.ID = value;
    }

    public String getModel()
    {
        return this.Model;
    }

    public Integer getID()
    {
        return this.ID;
    }
}
