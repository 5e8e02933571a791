/*
 * Turns a merchant's reward response into MerchantRewardsModel entries and reads its fine-print
 * text. parse pulls the "denominations" array and hands it to getRewards, which builds one model
 * per element. getFinePrint reads a separate key of the same kind of object, so a caller can pass
 * one response to both.
 */
package com.ixlenor.caladbolgii.canondemo.Parsers;

import com.ixlenor.caladbolgii.canondemo.Models.MerchantRewardsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantRewardsParser {

    public static ArrayList<MerchantRewardsModel> parse(JSONObject jObject){
        // An answer without the array (such as an error reply) gives an empty list.
        JSONArray jArray = new JSONArray();
        try{
            jArray = jObject.getJSONArray("denominations");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return getRewards(jArray);
    }
    /**
     * Each element must hold name and logo_url plus integer denomination_id, price and value. An
     * element lacking any of these throws JSONException and is skipped after its stack trace is
     * printed, and the loop moves on, so the result keeps the source order minus the bad entries.
     */
    private static ArrayList<MerchantRewardsModel> getRewards(JSONArray jrew){
        int RewLength = jrew.length();
        MerchantRewardsModel perRewards;
        ArrayList<MerchantRewardsModel> allRewards = new ArrayList<>();

        for(int i=0; i<RewLength ; i++){
            try{
                perRewards = new MerchantRewardsModel();
                JSONObject jDenominations = (JSONObject) jrew.get(i);
                String name = jDenominations.getString("name");
                String url = jDenominations.getString("logo_url");
                Integer denomination_id = jDenominations.getInt("denomination_id");
                Integer price = jDenominations.getInt("price");
                Integer value = jDenominations.getInt("value");

                perRewards.setName(name);
                perRewards.setDenomination_id(denomination_id);
                perRewards.setPrice(price);
                perRewards.setValue(value);
                perRewards.setLogo_url(url);

                allRewards.add(perRewards);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return allRewards;
    }
    /**
     * Returns an empty string when fine_print is absent.
     */
    public static String getFinePrint(JSONObject jO){
        String fineprint = "";
        try{
            fineprint = jO.getString("fine_print");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return fineprint;
    }
}
