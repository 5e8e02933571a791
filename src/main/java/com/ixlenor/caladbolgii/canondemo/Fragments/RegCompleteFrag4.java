/*
 * Shows the points result of a confirmed registration: previous, acquired and current balances,
 * plus one list row per registered product. onCreateView binds the three balance text views and
 * keeps the view and context. onActivityCreated reads the confirmed JSON from the application
 * object, fills the texts from DATA and rebuilds three parallel arrays for the list adapter.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class RegCompleteFrag4 extends Fragment {

     private CanonApplication mApp;
     View view;
     Context context;

     /**
      * Static, so all instances share these arrays and each load replaces them. The list only
      * receives them after a load succeeds.
      */
     public static String[] itemList = {"1","2", "3","4"};
     public static String[] productList = {"EOS 760D", "PIXMA G3000","Canonball","Canononical"};
     public static String[] pointList = {"+5 points", "+2 points", "+1 trillion points","-300M points"};

     /**
      * Bound in onCreateView, which must run before onActivityCreated sets their text.
      */
     private TextView curr;
     private TextView acq;
     private TextView prev;


     public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    // newInstance constructor for creating fragment with arguments
    public static final RegCompleteFrag4 newInstance(String message) {
        RegCompleteFrag4 frag = new RegCompleteFrag4();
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

        View view = inflater.inflate(R.layout.reg_complete4, container, false);

        TextView title_alert = view.findViewById(R.id.textView15);
        title_alert.setTypeface(null, Typeface.BOLD);

        ImageView inval_img= view.findViewById(R.id.inval_img);
        inval_img.setImageResource(R.drawable.points);

        prev = view.findViewById(R.id.prev_bal);
        acq = view.findViewById(R.id.acquire_bal);
        curr = view.findViewById(R.id.curr_bal);


        this.view = view;
        context = getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mApp= (CanonApplication)getActivity().getApplicationContext();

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
        try{
            JSONObject data = json.getJSONObject("DATA");

            JSONArray productRegistered = data.getJSONArray("products_registered");

            // The three texts are set in this order. A missing key throws, leaving that text and
            // the later ones as the layout defines them, and no list is shown. For example, if
            // previous_balance is missing, only the acquired text changes.
            acq.setText("You acquired a total of " + data.getString("total_points") + " points");
            prev.setText("Previous Balance: " + data.getString("previous_balance") + " points");
            curr.setText("Current Balance: " + data.getString("new_balance") + " points");

            Log.e("length", Integer.toString(productRegistered.length()));

            // Unlike RegCompleteFrag3, every registered product gets a row, and points_earned is
            // shown as sent, with no prefix.
            itemList = new String[productRegistered.length()];
            productList = new String[productRegistered.length()];
            pointList = new String[productRegistered.length()];

            for(int i = 0; i < productRegistered.length(); i++) {
                // Row numbers are 1-based positions: the third product gets "3".
                itemList[i] = Integer.toString((i+1));
                JSONObject prod = productRegistered.getJSONObject(i);

                productList[i] = prod.getString("brand_name");
                pointList[i] = prod.getString("points_earned");
            }
            ListView warrantylist3 = view.findViewById(R.id.warrantyview);

            warrantylist3.setFocusable(false);
            warrantylist3.setAdapter(new PurchaseCompleteAdapter(context, itemList, productList, pointList));
        }catch(Exception e){
            Log.e("JSON Exception2", e.toString());
        }
    }
}
