/*
 * Fetches the current user's redeemed rewards once, when the host activity is created, and lists
 * them. On a SUCCESS response the DATA array is parsed into models. Their fields are copied into
 * seven parallel string arrays, one slot per reward at the same index, and passed to the list
 * adapter. A non-SUCCESS result, a JSON error or a network error is only logged or ignored: the
 * list keeps what it showed and no message appears.
 */
package com.ixlenor.caladbolgii.canondemo.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlenor.caladbolgii.canondemo.Activities.BaseActivity;
import com.ixlenor.caladbolgii.canondemo.Adapters.RedeemedAdapter;
import com.ixlenor.caladbolgii.canondemo.Models.RedeemedRewardsModel;
import com.ixlenor.caladbolgii.canondemo.Parsers.RedeemedRewardsJSONParser;
import com.ixlenor.caladbolgii.canondemo.R;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemedRewardsFragment extends Fragment {

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * Kept from onCreateView so the response callback can find the list in it.
     */
    View view;
    private BaseActivity baseActivity;

    // newInstance constructor for creating fragment with arguments
    public static final RedeemedRewardsFragment newInstance(String message) {
        RedeemedRewardsFragment frag = new RedeemedRewardsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_MESSAGE, message);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.redeemed_fragment_layout, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request starts here and not in onResume, so it runs once per activity creation and
        // not on each return to the screen.
        baseActivity = (BaseActivity) getActivity();
        retrieveRedeemedRewards();
    }

    public void retrieveRedeemedRewards() {

        // userID is sent in its string form.
        baseActivity.requestManager.doRequest().getRedeemedRewards(baseActivity.userID.toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                //Do any extra processing, like casting to JSON etc
                Log.e(" redeen Response",response);
                // A body that is not JSON leaves this empty, so the read below throws into the
                // JSONException handler.
                JSONObject json = new JSONObject();

                try {
                    json = new JSONObject(response);

                } catch (Exception e) {
                    // failed
                    Log.d("JSON Exception1", e.toString());
                }
                //Do something with the response from the server
                try {

                    if(Objects.equals(json.getString("RESULT"), "SUCCESS")) {
                        // DATA must be an array here. A missing key or another type throws into
                        // the JSONException handler, and nothing is shown.
                        JSONArray data = json.getJSONArray("DATA");

                        ArrayList<RedeemedRewardsModel> rewards = RedeemedRewardsJSONParser.parse(data);

                        // All seven arrays are sized to the reward count, so index i refers to the
                        // same reward in each.
                        String[] item_names = new String[rewards.size()];
                        String[] item_codes = new String[rewards.size()];
                        String[] item_price = new String[rewards.size()];
                        String[] item_image = new String[rewards.size()];
                        String[] item_image_detailed = new String[rewards.size()];
                        String[] item_amount = new String[rewards.size()];
                        String[] item_date = new String[rewards.size()];



                        for(int i = 0; i < rewards.size(); i++) {

                            RedeemedRewardsModel current = rewards.get(i);

                            // Name and denomination name are joined by one space: a reward named A
                            // with denomination B reads "A B".
                            item_names[i] = current.getName() + " " + current.getDenomination_name();

                            item_codes[i] = current.getOrder_id();

                            item_price[i] = current.getPrice();

                            item_image[i] = current.getDenomination_logo_url();

                            item_image_detailed[i] = current.getUrls();

                            item_amount[i] = current.getQuantity();

                            item_date[i] = current.getDate_redeemed();
                       }

                        ListView redeemed_rewards = view.findViewById(R.id.redeemed_rewards);
                        redeemed_rewards.setFocusable(false);
                        // With zero rewards the adapter is empty, and the list shows the
                        // R.id.empty view instead.
                        redeemed_rewards.setEmptyView(view.findViewById(R.id.empty));
                        // The adapter takes dates before amounts, the reverse of the order the
                        // arrays are declared and filled above. Keep this order if either side
                        // changes.
                        RedeemedAdapter ra = new RedeemedAdapter(baseActivity, item_names, item_codes,item_price ,item_image, item_image_detailed, item_date, item_amount);
                        redeemed_rewards.setAdapter(ra);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs the failure; the list is left as it was.
                try {
                    Log.e("Error.Response", error.toString());
                } catch (Exception e) {
                    Log.e("Exception .Response", e.toString());
                }
            }
        });
    }
}
