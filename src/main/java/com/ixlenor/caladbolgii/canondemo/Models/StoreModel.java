/*
 * Holds one store: its outlet name, its dealer name and an integer id. Dealer is text here, not a
 * numeric id, and all fields default to "" or 0.
 */
package com.ixlenor.caladbolgii.canondemo.Models;

public class StoreModel {

    private String Outlet = "";
    private String Dealer = "";
    private Integer ID = 0;


    public void setOutlet(String value)
    {
        this.Outlet = value;
    }

    public void setDealer(String value)
    {
        this.Dealer = value;
    }

    public void setID(Integer value)
    {
        this.ID = value;
    }

    public String getOutlet()
    {
        return this.Outlet;
    }

    public String getDealer()
    {
        return this.Dealer;
    }

    public Integer getID()
    {
        return this.ID;
    }
}
