package com.ixlenor.caladbolgii.canondemo.Parsers;

import com.ixlenor.caladbolgii.canondemo.Models.PromoItemModel;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoJSONParser {
    public static ArrayList<PromoItemModel> parse(JSONObject jObject){
        JSONArray jmui = new JSONArray();
        try{
            jmui = jObject.getJSONArray("DATA");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return getPromos(jmui);
    }
    /**
     * Every key read below must be present, or that promo is skipped.
     */
    private static ArrayList<PromoItemModel> getPromos(JSONArray jmui){
        int jmuiLength = jmui.length();
        PromoItemModel permui;
        ArrayList<PromoItemModel> allPromos = new ArrayList<>();

        for(int i=0; i<jmuiLength ; i++){
            try{
                permui = new PromoItemModel();
                JSONObject jout = (JSONObject) jmui.get(i);
                String url = jout.getString("url");
                String tit = jout.getString("title");
                String des = jout.getString("description");
                // Built for display with a leading space: start "S" and end "E" give " From S to
                // E".
                String promoDate = " From " + jout.getString("start_date") + " to " + jout.getString("end_date");
                String url2 = jout.getString("banner_image");
                String featured = jout.getString("is_featured");
                String mechanics = jout.getString("mechanics");



                // Only the exact, case-sensitive string "Y" marks a promo as featured. "y", "N" or
                // any other value gives false.
                if (Objects.equals(featured, "Y")) {
                    permui.setType(true);
                }else{
                    permui.setType(false);
                }

                permui.setpromoUrl(url);
                permui.setMechanics(mechanics);
                permui.setDescription(des);
                // The raw flag text is stored as well as the boolean set above.
                permui.setFeature(featured);
                permui.setTitle(tit);
                permui.setPeriod(promoDate);
                permui.setUrl(url2);



                allPromos.add(permui);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return allPromos;
    }

}
