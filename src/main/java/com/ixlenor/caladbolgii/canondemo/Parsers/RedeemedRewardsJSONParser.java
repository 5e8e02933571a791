/*
 * Maps a list of redeemed rewards into RedeemedRewardsModel entries. Unlike the other parsers
 * here, parse takes the array itself rather than a wrapping response, so the caller must extract
 * it first; parse then delegates to getRewards.
 */
package com.ixlenor.caladbolgii.canondemo.Parsers;

import com.ixlenor.caladbolgii.canondemo.Models.RedeemedRewardsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemedRewardsJSONParser {

    public static ArrayList<RedeemedRewardsModel> parse(JSONArray jArray){
        return getRewards(jArray);
    }
    /**
     * Every field, including price, value and quantity, is read with getString and stored as text.
     * An element missing any of the nine keys, including date_created, throws JSONException and is
     * skipped, while later elements are still read.
     */
    private static ArrayList<RedeemedRewardsModel> getRewards(JSONArray jrew){
        int RewLength = jrew.length();
        RedeemedRewardsModel perRewards;
        ArrayList<RedeemedRewardsModel> allRewards = new ArrayList<>();

        for(int i=0; i<RewLength ; i++){
            try{
                perRewards = new RedeemedRewardsModel();
                JSONObject jDenominations = (JSONObject) jrew.get(i);
                // The reward's own label comes from denomination_name, while the "name" key goes
                // to setName as the product.
                String name = jDenominations.getString("denomination_name");
                String product = jDenominations.getString("name");
                String price = jDenominations.getString("price");
                String value = jDenominations.getString("value");
                String order_id = jDenominations.getString("order_id");
                String denomination_logo_url = jDenominations.getString("denomination_logo_url");
                String urls = jDenominations.getString("urls");
                String quantity = jDenominations.getString("quantity");

                perRewards.setDate_redeemed(jDenominations.getString("date_created"));
                perRewards.setDenomination_name(name);
                perRewards.setName(product);
                perRewards.setPrice(price);
                perRewards.setValue(value);
                perRewards.setOrder_id(order_id);
                perRewards.setDenomination_logo_url(denomination_logo_url);
                perRewards.setUrls(urls);
                perRewards.setQuantity(quantity);

                allRewards.add(perRewards);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return allRewards;
    }
}
