/*
 * Converts a promotions response into PromoItemModel entries. parse extracts the "DATA" array,
 * falling back to an empty one when it is absent, and getPromos maps each element, skipping any
 * that lacks one of the keys it reads.
 */
package com.ixlenor.caladbolgii.canondemo.Parsers;

import com.ixlenor.caladbolgii.canondemo.Models.PromoItemModel;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoJSONParser {
    public static ArrayList<PromoItemModel> parse(JSONObject jObject){
        JSONArray promoArray = new JSONArray();
        try{
            promoArray = jObject.getJSONArray("DATA");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return getPromos(promoArray);
    }
    private static ArrayList<PromoItemModel> getPromos(JSONArray promoArray){
        int promoCount = promoArray.length();
        PromoItemModel promo;
        ArrayList<PromoItemModel> allPromos = new ArrayList<>();

        for(int i=0; i<promoCount ; i++){
            try{
                promo = new PromoItemModel();
                JSONObject jout = (JSONObject) promoArray.get(i);
                String url = jout.getString("url");
                String tit = jout.getString("title");
                String des = jout.getString("description");
                // The period is assembled as display text with a leading space, so start "A" and
                // end "B" give " From A to B".
                String promoDate = " From " + jout.getString("start_date") + " to " + jout.getString("end_date");
                String bannerImage = jout.getString("banner_image");
                String featured = jout.getString("is_featured");
                String mechanics = jout.getString("mechanics");



                // Only the exact, case-sensitive string "Y" marks a promo as featured. "y", "N" or
                // any other value sets the type to false, while the raw flag is still stored
                // through setFeature.
                if (Objects.equals(featured, "Y")) {
                    promo.setType(true);
                }else{
                    promo.setType(false);
                }

                promo.setpromoUrl(url);
                promo.setMechanics(mechanics);
                promo.setDescription(des);
                promo.setFeature(featured);
                promo.setTitle(tit);
                promo.setPeriod(promoDate);
                promo.setUrl(bannerImage);



                allPromos.add(promo);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return allPromos;
    }

}
