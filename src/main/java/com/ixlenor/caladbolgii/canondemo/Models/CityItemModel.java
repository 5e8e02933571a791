/*
 * Holds one city record: its name, its province and a numeric code. CityParser builds these from
 * JSON. Every field starts as an empty string or 0, so getters never return null unless a caller
 * stores null.
 */
package com.ixlenor.caladbolgii.canondemo.Models;

public class CityItemModel {

    private String province_name = "";
    private String city_name = "";
    private Integer city_code = 0;

    public void setProvince(String value)
    {
        this.province_name = value;
    }

    public void setCity(String value)
    {
        this.city_name = value;
    }

    public void setCitycode(Integer value)
    {
        this.city_code = value;
    }

    public String getProvince()
    {
        return this.province_name;
    }

    public String getCity()
    {
        return this.city_name;
    }

    public Integer getCitycode()
    {
        return this.city_code;
    }
}
