/*
 * Holds one pending item: brand, warranty, store, URL, date, points, dealer and product id. Each
 * field starts as "" or 0, so nothing is null before a setter runs.
 */
package com.ixlenor.caladbolgii.canondemo.Models;

public class PendingItemModel {

    /**
     * Accessor names do not match field names (for example `setBrandname` writes `brand_name` and
     * `setProdID` writes `ProdID`), so search by accessor when tracing uses.
     */
    private String brand_name = "";
    private String warranty = "";
    private String store = "";
    private String URL = "";
    /**
     * Date is stored as an unparsed string. Any format or validation is left to callers.
     */
    private String Date = "";
    private Integer points = 0;
    /**
     * The dealer is an integer id, while the store is kept separately as display text.
     */
    private Integer dealer = 0;
    private Integer ProdID = 0;

    public void setBrandname(String value)
    {
        this.brand_name = value;
    }

    public void setWarranty(String value)
    {
        this.warranty = value;
    }

    public void setStore(String value)
    {
        this.store = value;
    }

    public void setDate(String value)
    {
        this.Date = value;
    }

    public void setURL(String value)
    {
        this.URL = value;
    }

    public void setPoints(Integer value)
    {
        this.points = value;
    }

    public void setDealer(Integer value)
    {
        this.dealer = value;
    }

    public void setProdID(Integer value)
    {
        this.ProdID = value;
    }

    public String getBrandname()
    {
        return this.brand_name;
    }

    public String getWarranty()
    {
        return this.warranty;
    }

    public String getStore()
    {
        return this.store;
    }

    public String getURL()
    {
        return this.URL;
    }

    public Integer getPoints()
    {
        return this.points;
    }

    public Integer getDealer()
    {
        return this.dealer;
    }

    public Integer getProdID()
    {
        return this.ProdID;
    }

    public String getDate()
    {
        return this.Date;
    }
}
