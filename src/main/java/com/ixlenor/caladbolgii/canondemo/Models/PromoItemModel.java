/*
 * Holds one promotion's display data: title, feature, mechanics, period, description, two URLs and
 * a boolean type flag. Fields are filled by setters and read by getters with no checks.
 */
package com.ixlenor.caladbolgii.canondemo.Models;

public class PromoItemModel {

    /**
     * As a primitive, Type defaults to false, and `getType` boxes it, so the getter never returns
     * null.
     */
    private boolean Type;
    private String Feature = "";
    /**
     * Url and promoUrl are separate fields with separate accessors, and setting one leaves the
     * other unchanged.
     */
    private String Url = "";
    private String Title = "";
    private String Mechanics = "";
    private String Period = "";
    private String Description = "";
    private String promoUrl = "";


    public void setTitle(String value)
    {
        this.Title = value;
    }

    public void setFeature(String value)
    {
        this.Feature = value;
    }

    public void setMechanics(String value)
    {
        this.Mechanics = value;
    }

    public void setPeriod(String value)
    {
        this.Period = value;
    }

    public void setUrl(String value)
    {
        this.Url = value;
    }

    public void setpromoUrl(String value)
    {
        this.promoUrl = value;
    }

    /**
     * The Boolean argument is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setType(Boolean value)
    {
        this.Type = value;
    }

    public void setDescription(String value)
    {
        this.Description = value;
    }


    public String getTitle()
    {
        return this.Title;
    }

    public String getFeature()
    {
        return this.Feature;
    }

    public String getMechanics()
    {
        return this.Mechanics;
    }

    public String getPeriod()
    {
        return this.Period;
    }

    public String getUrl()
    {
        return this.Url;
    }

    public String getpromoUrl()
    {
        return this.promoUrl;
    }

    public Boolean getType()
    {
        return this.Type;
    }

    public String getDescription()
    {
        return this.Description;
    }
}
