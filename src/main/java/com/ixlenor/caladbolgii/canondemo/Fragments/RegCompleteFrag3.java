/*
 * Lists the products from the confirmed registration that carry an extra warranty. onCreateView
 * inflates the layout and keeps the view and context in fields. onActivityCreated then reads the
 * confirmed JSON string from the application object and counts the qualifying products. It sizes
 * three parallel arrays to that count and fills them in a second pass, then hands them to a list
 * adapter as row number, brand name and warranty text.
 */
package com.ixlenor.caladbolgii.canondemo.Fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.Adapters.PurchaseCompleteAdapter;
import com.ixlenor.caladbolgii.canondemo.CanonApplication;
import com.ixlenor.caladbolgii.canondemo.R;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegCompleteFrag3 extends Fragment {


    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    /**
     * Parallel arrays with one slot per product that has a warranty, filled in onActivityCreated;
     * index j refers to the same product in all three.
     */
    public String[] itemList;
    public String[] productList;
    public String[] warrantList;
    View view;
    Context context;
    private CanonApplication mApp;

    // newInstance constructor for creating fragment with arguments
    public static final RegCompleteFrag3 newInstance(String message) {
        RegCompleteFrag3 frag = new RegCompleteFrag3();
        Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_MESSAGE, message);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String title;
        title = getArguments().getString(EXTRA_MESSAGE);

        View view = inflater.inflate(R.layout.reg_complete3, container, false);

        TextView title_alert = view.findViewById(R.id.textView15);
        title_alert.setTypeface(null, Typeface.BOLD);

        ImageView inval_img = view.findViewById(R.id.inval_img);
        inval_img.setImageResource(R.drawable.add_warranty);

        // Stored for onActivityCreated, which looks up the list in it. Until here the local of the
        // same name shadows this field.
        this.view = view;
        context = getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mApp = (CanonApplication) getActivity().getApplicationContext();


        String confirmedjson = mApp.getJSONconfirmed();

        // Stays null if the string cannot be parsed. The next block then throws on json, and its
        // catch logs it.
        JSONObject json = null;

        try {
            json = new JSONObject(confirmedjson);
        } catch (Exception e) {
            // failed
            Log.e("JSON Exception1", e.toString());
        }

        try {
            JSONObject data = json.getJSONObject("DATA");

            JSONArray productRegistered = data.getJSONArray("products_registered");

            // Number of products that have a plus warranty.
            Integer warrantyCount = 0;
            // Loop over products_registered.
            for (int i = 0; i < productRegistered.length(); i++) {
                // Create json object for products list
                JSONObject prod = productRegistered.getJSONObject(i);
                // Increment unless 0 or none.
                if (Objects.equals(prod.getString("plus_warranty_months"), "0") || Objects.equals(prod.getString("plus_warranty_months").toLowerCase(), "none")) {

                } else {
                    // "none" is matched in any letter case, while "0" must match exactly, so a
                    // value such as "00" still counts.
                    warrantyCount++;
                }
            }
            // instantiate arrays with 0 values removed.
            itemList = new String[warrantyCount];
            productList = new String[warrantyCount];
            warrantList = new String[warrantyCount];

            // Populate arrays.
            int index = 0;
            // This pass must apply the same test as the first, or index would run past or fall
            // short of warrantyCount.
            for (int i = 0; i < productRegistered.length(); i++) {
                // Create json object for products list
                JSONObject prod = productRegistered.getJSONObject(i);
                // If 0 or none, data will not show.
                if (Objects.equals(prod.getString("plus_warranty_months"), "0") || Objects.equals(prod.getString("plus_warranty_months").toLowerCase(), "none")) {

                } else {
                    // The row number is the product's 1-based position in products_registered, not
                    // in the filtered list. With months "0", "12", "none", "6" the rows are "2"
                    // with "+ 12" and "4" with "+ 6".
                    itemList[index] = Integer.toString((i + 1));
                    productList[index] = prod.getString("brand_name");
                    warrantList[index] = "+ " + prod.getString("plus_warranty_months");
                    index++;
                }
            }

            // Uses the view field stored in onCreateView.
            ListView warrantylist3 = view.findViewById(R.id.warrantyview);

            warrantylist3.setFocusable(false);
            // Any JSON failure is logged by the catch below, and the list then gets no adapter.
            warrantylist3.setAdapter(new PurchaseCompleteAdapter(context, itemList, productList, warrantList));
        } catch (Exception e) {
            Log.e("JSON Exception2", e.toString());
        }
    }
}
