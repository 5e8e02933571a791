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
        JSONArray jmdl = new JSONArray();
        try{
            jmdl = jObject.getJSONArray("DATA");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return getModels(jmdl);
    }
    /**
     * Each element needs "model" and an integer "id". An element lacking either is dropped, and
     * the others keep their order.
     */
    private static ArrayList<ProductModel> getModels(JSONArray jpja){
        int pojalength = jpja.length();
        ProductModel permodel;
        ArrayList<ProductModel> allModels = new ArrayList<>();

        for(int i=0; i<pojalength ; i++){
            try{
                permodel = new ProductModel();
                JSONObject jout = (JSONObject) jpja.get(i);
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
