/*
 * Builds PendingItemModel entries for pending registrations. The Android Context is used only to
 * look up the domain string resource that forms each proof-of-purchase link. parse extracts the
 * array and getPending maps each element, so the same Context is passed through.
 */
package com.ixlenor.caladbolgii.canondemo.Parsers;

import android.content.Context;
import android.util.Log;

import com.ixlenor.caladbolgii.canondemo.Models.PendingItemModel;
import com.ixlenor.caladbolgii.canondemo.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the "DATA" array of a pending-items response into PendingItemModel entries. A response
 * without that array gives no entries.
 */
public class PendingJSONParser {
    public static ArrayList<PendingItemModel> parse(JSONObject jObject, final Context con){
        JSONArray jArray = new JSONArray();
        try{
            jArray = jObject.getJSONArray("DATA");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return getPending(jArray, con);
    }
    /**
     * An entry missing any key read below, or whose points_earned, dealer or id is not an integer,
     * is skipped, and the other entries are still processed.
     */
    private static ArrayList<PendingItemModel> getPending(JSONArray jpen, final Context con){
        int pendinglength = jpen.length();
        PendingItemModel perpending;
        ArrayList<PendingItemModel> allPending = new ArrayList<>();

        for(int i=0; i<pendinglength ; i++){
            try{
                perpending = new PendingItemModel();
                JSONObject jobject = (JSONObject) jpen.get(i);
                String store = jobject.getString("store");
                String brandname = jobject.getString("brand_name");
                String date = jobject.getString("purchase_date");
                String url = jobject.getString("proof_of_purchase");
                // The link joins the domain resource, a fixed path and the stored file name
                // without checking separators: a domain "D" and file "a.jpg" give
                // "D/uploads/registration/a.jpg".
                String pURL = con.getString(R.string.domain) + "/uploads/registration/" + url;
                // These three fields are read as text and converted with Integer.parseInt, so "12"
                // becomes 12, while "12.5" or an empty string throws NumberFormatException.
                Integer points = Integer.parseInt(jobject.getString("points_earned"));
                // plus_warranty_months is kept as text, unlike the numeric fields around it.
                String warranty = jobject.getString("plus_warranty_months");
                Integer dealer = Integer.parseInt(jobject.getString("dealer"));
                Integer id = Integer.parseInt(jobject.getString("id"));

                // Logs each parsed id at error level under the tag "ID" before the model is
                // filled.
                Log.e("ID", id.toString());
                perpending.setDate(date);
                perpending.setStore(store);
                perpending.setBrandname(brandname);
                perpending.setURL(pURL);
                perpending.setPoints(points);
                perpending.setWarranty(warranty);
                perpending.setDealer(dealer);
                perpending.setProdID(id);

                allPending.add(perpending);
            }catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return allPending;
    }
}
