/*
 * Lists the user's pending registrations and lets each be removed or all of them be submitted. One
 * loading dialog serves the three requests, with its text changed for each. The fetch and each
 * delete answer through PendingListener, so a delete redraws the list from the server's reply, and
 * all three requests share NetworkError. A successful submit opens RegistrationCompleteActivity
 * with qr_valid and the warranty count, and closes this screen.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlenor.caladbolgii.canondemo.Models.PendingItemModel;
import com.ixlenor.caladbolgii.canondemo.Parsers.PendingJSONParser;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The pending registrations of the user: each can be removed, and Submit confirms them all. The
 * server's confirmation is kept in CanonApplication for the registration complete pages.
 */
public class PurchaseSummaryActivity extends BaseActivity {

    private ListView list;
    private TextView empty;
    private Button submitButton;
    /**
     * Built once in onCreate and reused for the fetch, each delete and the submit.
     */
    private AlertDialog dialogBuilder;
    /**
     * Kept so that each request can set its own message on the shared dialog.
     */
    private TextView loadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_purchase_summary);

        Spannable word = new SpannableString("PURCHASE SUMMARY");
        word.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, word.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        word.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0, word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        // The bar shows only the custom view, which holds the centered title; the back drawable
        // stands in for the up arrow.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar_title_only, null), new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.act_title)).setText(word);

        list = findViewById(R.id.pending_list);
        empty = findViewById(R.id.empty);
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        View dialogView = getLayoutInflater().inflate(R.layout.loading_dialog, null);
        // actv is this activity, set in BaseActivity.onCreate, which has already run by this
        // point.
        dialogBuilder = new AlertDialog.Builder(actv).create();
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);
        dialogBuilder.setCanceledOnTouchOutside(false);
        loadingText = dialogView.findViewById(R.id.loading_text);
        loadingText.setText("Retrieving your pending items...");
        dialogBuilder.show();

        // Sent from onCreate; the list is first filled when PendingListener gets the answer.
        requestManager.doRequest().getPendingRegistrations(userID.toString(), new PendingListener(), new NetworkError());
    }

    /**
     * Shows the pending list of a pending_reg or dreg answer, whose DATA is the user's queue.
     */
    private class PendingListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            // Dismissed before parsing, so every answer closes the dialog.
            dialogBuilder.dismiss();
            try {
                JSONObject jsonObj = new JSONObject(response);
                // An answer other than SUCCESS shows its MESSAGE and leaves the list as it was.
                if (Objects.equals(jsonObj.getString("RESULT"), "SUCCESS")) {
                    // The whole answer, not just DATA, goes to PendingJSONParser.
                    showPending(PendingJSONParser.parse(jsonObj, context));
                } else {
                    Toast.makeText(getApplicationContext(), jsonObj.getString("MESSAGE"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, and the list stays unchanged.
                Log.e("JSON Exception1", e.toString());
            }
        }
    }

    private class NetworkError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Closes the dialog for any of the three requests before telling the user.
            dialogBuilder.dismiss();
            Toast.makeText(getApplicationContext(), "Network Error. Check your internet and please try again", Toast.LENGTH_LONG).show();
        }
    }

    private void showPending(ArrayList<PendingItemModel> items) {
        // A new adapter for each answer, so the list shows the server's current queue.
        list.setAdapter(new PendingAdapter(items));
        list.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // With nothing pending, the button is disabled and grayed, so an empty queue cannot be
        // submitted from here.
        submitButton.setEnabled(!items.isEmpty());
        submitButton.setBackgroundResource(items.isEmpty() ? R.drawable.rounded_button_gray : R.drawable.rounded_button);
    }

    private void delete(PendingItemModel item) {
        loadingText.setText("Removing the item...");
        dialogBuilder.show();
        // Answered by PendingListener, like the first fetch.
        requestManager.doRequest().deleteRegisteredItem(userID.toString(), item.getProdID().toString(), new PendingListener(), new NetworkError());
    }

    /**
     * Submits the queue. The confirmation says whether the QR codes were valid and how many
     * products carry an extra warranty, which decide the registration complete pages.
     */
    private void submit() {
        loadingText.setText("Submitting your registration...");
        // Same dialog, with new text.
        dialogBuilder.show();
        requestManager.doRequest().submitRegisteredItems(userID.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogBuilder.dismiss();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (Objects.equals(jsonObj.getString("RESULT"), "SUCCESS")) {
                        JSONObject data = jsonObj.getJSONObject("DATA");
                        // The full response string is stored, not only DATA, for the registration
                        // complete pages.
                        canonApplication.setJSONconfirmed(response);
                        Intent intent = new Intent(getApplicationContext(), RegistrationCompleteActivity.class);
                        intent.putExtra("qr_valid", data.getString("qr_valid"));
                        // warranty_count travels as the int extra "consume"; a missing or
                        // non-integer value throws into the catch before the next screen starts.
                        intent.putExtra("consume", data.getInt("warranty_count"));
                        startActivity(intent);
                        // Closed, so back from the complete pages does not return to a queue that
                        // was already submitted.
                        finish();
                    } else {
                        // A failed submit keeps this screen and its list.
                        Toast.makeText(getApplicationContext(), jsonObj.getString("MESSAGE"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("JSON Exception1", e.toString());
                    Toast.makeText(getApplicationContext(), "Error. Please try again", Toast.LENGTH_LONG).show();
                }
            }
        }, new NetworkError());
    }

    private class PendingAdapter extends ArrayAdapter<PendingItemModel> {

        PendingAdapter(ArrayList<PendingItemModel> items) {
            // getView does not use the layout id given to super; it inflates the row itself.
            super(PurchaseSummaryActivity.this, R.layout.pending_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is reused when one is offered; a new one is inflated against the parent
            // without being attached to it.
            View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.pending_item, parent, false);
            // Final so that the delete listener below can capture it.
            final PendingItemModel item = getItem(position);
            // add_photo shows until Picasso has loaded the product image.
            Picasso.with(context).load(item.getURL()).placeholder(R.drawable.add_photo).into((ImageView) row.findViewById(R.id.pending_img));
            ((TextView) row.findViewById(R.id.product)).setText(item.getBrandname());
            ((TextView) row.findViewById(R.id.store)).setText(item.getStore());
            ((TextView) row.findViewById(R.id.date)).setText(item.getDate());
            ((TextView) row.findViewById(R.id.points)).setText("+" + item.getPoints() + " points");
            // Set on every bind, so a reused row removes the item it shows now, not the one it
            // showed first.
            row.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete(item);
                }
            });
            return row;
        }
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

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
