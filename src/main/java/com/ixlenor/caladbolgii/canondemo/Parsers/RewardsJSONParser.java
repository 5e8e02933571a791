/*
 * Reads the merchant list of a rewards response and derives the category filter from it. parse and
 * getCategories both extract the "DATA" array and run it through getRewards. getCategories then
 * reduces the merchants to their distinct categories.
 */
package com.ixlenor.caladbolgii.canondemo.Parsers;

import com.ixlenor.caladbolgii.canondemo.Models.RewardsListModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsJSONParser {

    public static ArrayList<RewardsListModel> parse(JSONObject jObject){
        // An answer without the array (such as an error reply) gives an empty list.
        JSONArray jArray = new JSONArray();
        try{
            jArray = jObject.getJSONArray("DATA");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return getRewards(jArray);
    }
    /**
     * name and an int merchant_id are required, and an element failing either is skipped.
     */
    private static ArrayList<RewardsListModel> getRewards(JSONArray jrew){
        int RewLength = jrew.length();
        RewardsListModel perRewards;
        ArrayList<RewardsListModel> allRewards = new ArrayList<>();

        for(int i=0; i<RewLength ; i++){
            try{
                perRewards = new RewardsListModel();
                JSONObject jMerchant = (JSONObject) jrew.get(i);
                String mer_name = jMerchant.getString("name");
                Integer mer_id = jMerchant.getInt("merchant_id");
                // isNull is true for a missing key as well as for a JSON null, so tagline,
                // logo_url and category fall back to a single space instead of failing the
                // element.
                String tagline = jMerchant.isNull("tagline")?" ":jMerchant.getString("tagline");
                String url = jMerchant.isNull("logo_url")?" ":jMerchant.getString("logo_url");
                String category = jMerchant.isNull("category")?" ":jMerchant.getString("category");

                perRewards.setMerchant_name(mer_name);
                perRewards.setTagline(tagline);
                perRewards.setUrl(url);
                perRewards.setId(mer_id);
                perRewards.setCategory(category);

                allRewards.add(perRewards);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return allRewards;
    }
    /**
     * The list starts with "All" and adds each category once, in the order first seen, using a
     * case-sensitive contains check: merchants in Food, Tech, Food give [All, Food, Tech]. A
     * merchant with no category contributes " ", and an empty array gives just [All].
     */
    public static ArrayList<String> getCategories(JSONObject jO){
        ArrayList<String> category = new ArrayList<>();
        category.add("All");
        // An answer without the array (such as an error reply) gives an empty list.
        JSONArray jArray = new JSONArray();
        try{
            jArray = jO.getJSONArray("DATA");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<RewardsListModel> temp = getRewards(jArray);

        for(int l=0; l<temp.size(); l++){
            RewardsListModel Rew;
            Rew = temp.get(l);
            if(!category.contains(Rew.getCategory())) {
                category.add(Rew.getCategory());
            }
        }
        return category;
    }
}
