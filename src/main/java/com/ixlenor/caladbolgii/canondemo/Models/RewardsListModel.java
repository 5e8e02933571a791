/*
 * Holds one reward merchant listing: name, id, URL, tagline and category. The string fields
 * default to "", but id has no default.
 */
package com.ixlenor.caladbolgii.canondemo.Models;

public class RewardsListModel {

    private String merchant_name = "";
    /**
     * Because id is a boxed Integer with no initial value, `getId` returns null until `setId` is
     * called. Callers that unbox it must set it first.
     */
    private Integer id;
    private String url = "";
    private String tagline = "";
    private String category = "";

    public void setMerchant_name(String value)
    {
        this.merchant_name = value;
    }

    public void setId(Integer value)
    {
        this.id = value;
    }

    public void setUrl(String value)
    {
        this.url = value;
    }

    public void setTagline(String value)
    {
        this.tagline = value;
    }

    public void setCategory(String value)
    {
        this.category = value;
    }

    public String getMerchant_name()
    {
        return this.merchant_name;
    }

    public Integer getId()
    {
        return this.id;
    }

    public String getUrl()
    {
        return this.url;
    }

    public String getTagline()
    {
        return this.tagline;
    }

    public String getCategory()
    {
        return this.category;
    }
}
