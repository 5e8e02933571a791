/*
 * Holds one merchant reward option: name, logo address, denomination id, value and price. It is a
 * plain holder filled through setters and read through getters, with no checks.
 */
package com.ixlenor.caladbolgii.canondemo.Models;

public class MerchantRewardsModel {

    private String name = "";
    /**
     * Unlike the two string fields, the three Integer fields have no default, so their getters
     * return null until the matching setter runs.
     */
    private Integer denomination_id;
    private String logo_url = "";
    private Integer value;
    private Integer price ;

    /**
     * The parameter name `value` is shared by every setter and does not refer to the `value`
     * field.
     */
    public void setName(String value)
    {
        this.name=value;
    }

    public void setDenomination_id(Integer value)
    {
        this.denomination_id=value;
    }

    public void setLogo_url(String value)
    {
        this.logo_url=value;
    }

    public void setValue(Integer value)
    {
        this.value=value;
    }

    public void setPrice(Integer value)
    {
        this.price=value;
    }

    public String getName()
    {
        return this.name;
    }

    public Integer getDenomination_id()
    {
        return this.denomination_id;
    }

    public Integer getValue()
    {
        return this.value;
    }

    public Integer getPrice()
    {
        return this.price;
    }

    public String getLogo_url()
    {
        return this.logo_url;
    }
}
