/*
 * Builds StoreModel entries, each an outlet name, a dealer string and an integer id. parse
 * extracts the array and getStores maps its elements in order.
 */
package com.ixlenor.caladbolgii.canondemo.Parsers;

import com.ixlenor.caladbolgii.canondemo.Models.StoreModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the "DATA" array of a store response to StoreModel entries. A response without that array
 * gives no entries.
 */
public class StoreJSONParser {
    public static ArrayList<StoreModel> parse(JSONObject jObject){
        JSONArray jArray = new JSONArray();
        try{
            jArray = jObject.getJSONArray("DATA");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return getStores(jArray);
    }
    /**
     * An element lacking outlet or dealer, or whose id cannot be read as an int, throws
     * JSONException and is left out after its stack trace is printed. An empty array gives an
     * empty list.
     */
    private static ArrayList<StoreModel> getStores(JSONArray jArray){
        int storeLength = jArray.length();
        StoreModel perstore;
        ArrayList<StoreModel> allStores = new ArrayList<>();

        for(int i=0; i<storeLength ; i++){
            try{
                perstore = new StoreModel();
                JSONObject jout = (JSONObject) jArray.get(i);
                String merchant = jout.getString("outlet");
                String dealer = jout.getString("dealer");
                Integer id = jout.getInt("id");

                perstore.setOutlet(merchant);
                perstore.setDealer(dealer);
                perstore.setID(id);

                allStores.add(perstore);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return allStores;
    }
}
