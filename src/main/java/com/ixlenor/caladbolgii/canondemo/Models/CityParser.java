/*
 * Turns a JSON response into a list of CityItemModel. `parse` pulls the "DATA" array and hands it
 * to `getCities`, which builds one model per array entry.
 */
package com.ixlenor.caladbolgii.canondemo.Models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityParser {

    /**
     * The cities must be an array under the top-level "DATA" key; without one the list is empty.
     */
    public static ArrayList<CityItemModel> parse(JSONObject jsonObject)
    {
        // The empty array is kept if "DATA" is missing or not an array, so `getCities` loops zero
        // times.
        JSONArray jarray = new JSONArray();
        try {
            jarray = jsonObject.getJSONArray("DATA");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getCities(jarray);
    }

    private static ArrayList<CityItemModel> getCities(JSONArray jsonArray)
    {
        int jlen = jsonArray.length();
        ArrayList<CityItemModel> cityList = new ArrayList<CityItemModel>();
        CityItemModel cityItemModel = null;

        for(int i =0;i<jlen;i++)
        {
            try
            {
                // A fresh model is made on each pass, so no two list entries share one object.
                cityItemModel = new CityItemModel();
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);

                String city = jsonObject.getString("city_name");
                String province = jsonObject.getString("province_name");
                // The code is read as a string and converted, so a value like "1001" becomes 1001.
                Integer citycode = Integer.parseInt(jsonObject.getString("city_code"));

                cityItemModel.setCity(city);
                cityItemModel.setCitycode(citycode);
                cityItemModel.setProvince(province);

                // The model is added only after all three keys are read. An entry that throws
                // JSONException is therefore skipped rather than added half-filled.
                cityList.add(cityItemModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return cityList;
    }
}
