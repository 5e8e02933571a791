/*
 * Builds the list of product models, each a display name paired with its integer id. parse pulls
 * out the array and getModels maps it element by element.
 */
package com.ixlenor.caladbolgii.canondemo.Parsers;

import com.ixlenor.caladbolgii.canondemo.Models.ProductModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads product model names and ids from the "DATA" array of a response. A response without that
 * array gives no models.
 */
public class ProductModelJSONParser {
    public static ArrayList<ProductModel> parse(JSONObject jObject){
        JSONArray jArray = new JSONArray();
        try{
            jArray = jObject.getJSONArray("DATA");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return getModels(jArray);
    }
    /**
     * An element without a "model" string, or with an "id" that cannot be read as an int, throws
     * JSONException and is dropped. The rest keep their order, and an empty or absent array yields
     * an empty list.
     */
    private static ArrayList<ProductModel> getModels(JSONArray jArray){
        int modelLength = jArray.length();
        ProductModel permodel;
        ArrayList<ProductModel> allModels = new ArrayList<>();

        for(int i=0; i<modelLength ; i++){
            try{
                permodel = new ProductModel();
                JSONObject jout = (JSONObject) jArray.get(i);
                String mdl = jout.getString("model");
                Integer id = jout.getInt("id");

                permodel.setModel(mdl);
                permodel.setID(id);

                allModels.add(permodel);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return allModels;
    }

}
