/*
 * Holds one redeemed reward's fields as plain strings, set and read through matching setters and
 * getters with no parsing or checks. Each field starts as an empty string, so a getter returns
 * null only if its setter was given null.
 */
package com.ixlenor.caladbolgii.canondemo.Models;

/**
 * One redeemed reward as the server lists it. All values are text.
 */
public class RedeemedRewardsModel {

    private String date_redeemed = "";
    private String denomination_name = "";
    private String name = "";
    /**
     * The price is text, so a caller that does arithmetic must parse it and handle the empty
     * default.
     */
    private String price = "";
    private String value = "";
    private String order_id = "";
    private String denomination_logo_url = "";
    /**
     * This is a single string even though the name is plural, and nothing here splits it.
     */
    private String urls = "";
    /**
     * The quantity is also text, so counting needs parsing and must handle the empty default.
     */
    private String quantity = "";

    public void setDate_redeemed(String value)
    {
        this.date_redeemed = value;
    }

    public String getDate_redeemed()
    {
        return this.date_redeemed;
    }

    public void setDenomination_name(String value)
    {
        this.denomination_name = value;
    }

    public String getDenomination_name()
    {
        return this.denomination_name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    public String getName()
    {
        return this.name;
    }

    public void setPrice(String value)
    {
        this.price = value;
    }

    public String getPrice()
    {
        return this.price;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setOrder_id(String value)
    {
        this.order_id = value;
    }

    public String getOrder_id()
    {
        return this.order_id;
    }

    public void setDenomination_logo_url(String value)
    {
        this.denomination_logo_url = value;
    }

    public String getDenomination_logo_url()
    {
        return this.denomination_logo_url;
    }

    public void setUrls(String value)
    {
        this.urls = value;
    }

    public String getUrls()
    {
        return this.urls;
    }

    public void setQuantity(String value)
    {
        this.quantity = value;
    }

    public String getQuantity()
    {
        return this.quantity;
    }
}
