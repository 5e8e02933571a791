package com.ixlenor.caladbolgii.canondemo.Fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.Activities.RateStoreActivity;
import com.ixlenor.caladbolgii.canondemo.CanonApplication;
import com.ixlenor.caladbolgii.canondemo.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Final registration screen. Once its activity exists, it copies the dealer ids of the registered
 * products into CanonApplication.
 */
public class RegCompleteFrag5 extends Fragment {

    private CanonApplication mApp;

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * The message goes in the arguments bundle rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static final RegCompleteFrag5 newInstance(String message)
    {
        RegCompleteFrag5 f = new RegCompleteFrag5();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String message = getArguments().getString(EXTRA_MESSAGE);
        View v = inflater.inflate(R.layout.reg_complete5, container, false);

        TextView complete = v.findViewById(R.id.textView15);
        complete.setTypeface(null, Typeface.BOLD);

        ImageView imageView = v.findViewById(R.id.inval_img);

        Button btn = v.findViewById(R.id.rate_dealer);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),RateStoreActivity.class);
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application object must be a CanonApplication, or this cast throws
        // ClassCastException.
        mApp = (CanonApplication) getActivity().getApplicationContext();

        String confirmed = mApp.getJSONconfirmed();

        JSONObject jsonObject;

        // If parsing fails, jsonObject stays null. The next block then throws at its first call,
        // and its catch clears the stored dealer ids, so no earlier registration's stores are rated.
        try {
            jsonObject = new JSONObject(confirmed);
        } catch (Exception e) {
            jsonObject = null;
            Log.e("JSON Exception1", e.toString());
        }

        try {
            jsonObject = jsonObject.getJSONObject("DATA");
            JSONArray jsonArray = jsonObject.getJSONArray("products_registered");

            ArrayList<Integer> dealer_list = new ArrayList<Integer>();

            // Every entry needs an integer "dealer". One missing or non-numeric value ends the
            // loop, and no store is left to rate. Dealer 0 is "Others", a store the member typed
            // in, which can't be rated: only listed stores are kept.
            for(int j =0; j<jsonArray.length();j++)
            {
                JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                int dealer_id = jsonObject1.getInt("dealer");
                if (dealer_id != 0) {
                    dealer_list.add(dealer_id);
                }
            }

            // drop duplicate dealers, keeping first-seen order
            ArrayList<Integer> dealer_list_set = new ArrayList<Integer>(new LinkedHashSet<Integer>(dealer_list));
            // Example: dealers 4, 7, 4 are stored as [4, 7].
            mApp.setDealer_id(dealer_list_set);

        }
        catch(Exception e)
        {
            Log.e("JSON Exception2", e.toString());
            mApp.setDealer_id(new ArrayList<Integer>());
        }
    }

}
