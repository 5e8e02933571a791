/*
 * Shows a loading dialog, sends the store search with the intent's ids and lists what comes back.
 * The listener in searchStores hands the DATA array of a SUCCESS answer to showStores. showStores
 * fills parallel arrays, one index per store, and gives them to NearbyStoresAdapter. The empty
 * view is attached only after an answer has been handled, and the dialog is dismissed on an answer
 * or an error.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlenor.caladbolgii.canondemo.Adapters.NearbyStoresAdapter;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stores FindStoresActivity's search found: extras city_id and category_id (either may be left
 * out; a category of 0 means all categories). Listed like NearbyStoresActivity's stores; a tap on a
 * store opens StoreDetailActivity.
 */
public class FoundStoresActivity extends BaseActivity {

    /**
     * Filled by showStores once the answer arrives.
     */
    private ListView lv;
    private AlertDialog dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_stores);

        ActionBar actionBar = getSupportActionBar();
        Spannable text = new SpannableString("STORES");
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A custom view holds the centered title, and the back drawable replaces the up arrow.
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View view = getLayoutInflater().inflate(R.layout.actionbar_title_only, null);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actionBar.setDisplayHomeAsUpEnabled(true);
        TextView barTitle = findViewById(R.id.act_title);
        barTitle.setText(text);

        lv = findViewById(R.id.found_list);

        View dialogView = getLayoutInflater().inflate(R.layout.loading_dialog, null);
        dialogBuilder = new AlertDialog.Builder(FoundStoresActivity.this).create();
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);
        dialogBuilder.setCanceledOnTouchOutside(false);
        // Shown before the request; both listeners dismiss it.
        dialogBuilder.show();
        TextView loadingText = dialogView.findViewById(R.id.loading_text);
        loadingText.setText("Retrieving stores...");

        Intent intent = getIntent();
        // getIntExtra gives 0 when an extra is missing, so a missing id is sent as 0.
        searchStores(intent.getIntExtra("city_id", 0), intent.getIntExtra("category_id", 0));
    }

    public void searchStores(Integer city, Integer category) {
        requestManager.doRequest().searchStores(city, category, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // Any answer other than SUCCESS leaves the list without an adapter, and the
                    // empty view attached below then shows.
                    if (Objects.equals(res.getString("RESULT"), "SUCCESS")) {
                        showStores(res.getJSONArray("DATA"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON, here or in any row, is only logged; showStores sets the
                    // adapter after its loop, so a bad row leaves no list at all.
                    Log.e("JSON Exception1", e.toString());
                }
                // Until the answer the list shows nothing, not even "no stores found".
                lv.setEmptyView(findViewById(R.id.empty));
                dialogBuilder.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the empty view is never attached, so the list stays blank.
                Toast.makeText(getApplicationContext(), "Unable to retrieve stores from server please try again", Toast.LENGTH_SHORT).show();
                dialogBuilder.dismiss();
            }
        });
    }

    /**
     * Fills the list from the store rows, read as NearbyStoresActivity reads them.
     */
    private void showStores(JSONArray stores) throws JSONException {
        // Every array has one slot per store, and index i is the same store in each of them.
        int n = stores.length();
        String[] storeList = new String[n], storeidList = new String[n], productList = new String[n],
                contactList = new String[n], emailList = new String[n], imageList = new String[n],
                locationList = new String[n];
        Float[] rateList = new Float[n], distanceList = new Float[n], latList = new Float[n], longList = new Float[n];
        for (int i = 0; i < n; i++) {
            JSONObject store = stores.getJSONObject(i);
            // Dealer and outlet joined by a hyphen: dealer "X" and outlet "Y" show as "X-Y".
            storeList[i] = store.getString("dealer") + "-" + store.getString("outlet");
            storeidList[i] = store.getString("id");
            productList[i] = store.getString("type");
            contactList[i] = store.getString("contact");
            emailList[i] = store.getString("email");
            imageList[i] = store.getString("store_image");
            // The rating and the coordinates arrive as strings and are parsed to Float.
            rateList[i] = Float.valueOf(store.getString("ave_rating"));
            locationList[i] = store.getString("address");
            // No position is searched from, so there is no distance to show.
            distanceList[i] = 0f;
            latList[i] = Float.valueOf(store.getString("latitude"));
            longList[i] = Float.valueOf(store.getString("longitude"));
        }
        // The list itself does not take focus.
        lv.setFocusable(false);
        // badgeList is the static array of NearbyStoresActivity, shared rather than built from
        // this answer.
        lv.setAdapter(new NearbyStoresAdapter(getApplicationContext(), storeList, productList, rateList,
                NearbyStoresActivity.badgeList, locationList, distanceList, latList, longList, contactList,
                emailList, imageList, storeidList));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen like back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
