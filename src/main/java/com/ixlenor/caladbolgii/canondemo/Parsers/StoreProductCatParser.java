/*
 * Produces the product categories a store offers as StoreProductCatModel entries. parse extracts
 * the "DATA" array, using an empty array when it is missing, and getProdCat maps each element to a
 * name and an integer code.
 */
package com.ixlenor.caladbolgii.canondemo.Parsers;

import com.ixlenor.caladbolgii.canondemo.Models.StoreProductCatModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreProductCatParser {
    public static ArrayList<StoreProductCatModel> parse(JSONObject jObject){
        JSONArray jpc = new JSONArray();
        try{
            jpc = jObject.getJSONArray("DATA");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return getProdCat(jpc);
    }
    /**
     * category_name and category_code are both required. An element where either is missing, or
     * where the code cannot be read as an int, is skipped, and the remaining entries keep their
     * response order.
     */
    private static ArrayList<StoreProductCatModel> getProdCat(JSONArray jpc){
        int jpcLen = jpc.length();
        StoreProductCatModel prodCat;
        ArrayList<StoreProductCatModel> prodCatList = new ArrayList<>();

        for(int i=0; i<jpcLen ; i++){
            try{
                prodCat = new StoreProductCatModel();
                JSONObject jCat = (JSONObject) jpc.get(i);
                String cat_name = jCat.getString("category_name");
                Integer cat_code = jCat.getInt("category_code");

                prodCat.setCat_name(cat_name);
                prodCat.setCat_code(cat_code);
                prodCatList.add(prodCat);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return prodCatList;
    }
}
