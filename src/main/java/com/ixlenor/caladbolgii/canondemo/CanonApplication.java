package com.ixlenor.caladbolgii.canondemo;

import android.app.Application;

import com.ixlenor.caladbolgii.canondemo.Utils.PrefUtils;

import java.util.ArrayList;

/**
 * The application object: holds what the screens hand on to each other while the app runs (the
 * scanned QR code and the scan target, the signed-in user, the submitted registration and the stores
 * left to rate).
 */
public class CanonApplication extends Application {

    private Integer user_id;
    private boolean signin_state;
    private String barcode = "";
    private int qbar;
    private String JSONconfirmed;
    private ArrayList<Integer> dealer_id = new ArrayList<>();

    /**
     * The user set by the purchase screen, else the signed-in user stored at login.
     */
    public Integer getUser_id() {
        return user_id != null ? user_id : PrefUtils.getIntPreference(this, "user_id", 0);
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    /**
     * Signing out forgets the user.
     */
    public void setSignin_state(boolean signin_state) {
        this.signin_state = signin_state;
        if (!signin_state) {
            user_id = null;
        }
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getQbar() {
        return qbar;
    }

    public void setQbar(int qbar) {
        this.qbar = qbar;
    }

    /**
     * The server's answer to the submitted registrations, read by the registration complete pages.
     */
    public String getJSONconfirmed() {
        return JSONconfirmed;
    }

    public void setJSONconfirmed(String JSONconfirmed) {
        this.JSONconfirmed = JSONconfirmed;
    }

    public ArrayList<Integer> getDealer_id() {
        return dealer_id;
    }

    public void setDealer_id(ArrayList<Integer> dealer_id) {
        this.dealer_id = dealer_id;
    }
}
