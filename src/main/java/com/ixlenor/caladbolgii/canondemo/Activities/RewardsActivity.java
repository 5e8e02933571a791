/*
 * Shows a merchant's rewards together with the member's points, for the merchant whose id and name
 * come in the launching intent. onCreate builds two POST requests on a queue owned by this screen.
 * The first sends the user id and fills the balance header, and its success or error handler then
 * queues the second, which sends the merchant id. The rewards reply is parsed by
 * MerchantRewardsParser and bound through MerchantRewardsAdapter with the merchant details,
 * balance and fine print. setListViewHeightBasedOnChildren then sizes the list to show every row.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixlenor.caladbolgii.canondemo.Adapters.MerchantRewardsAdapter;
import com.ixlenor.caladbolgii.canondemo.CanonApplication;
import com.ixlenor.caladbolgii.canondemo.Models.MerchantRewardsModel;
import com.ixlenor.caladbolgii.canondemo.Parsers.MerchantRewardsParser;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class RewardsActivity extends AppCompatActivity {

    private RequestQueue queue;
    /**
     * stringRequest fetches the points balance and stringRequest2 the merchant's rewards; the
     * second is only ever queued from the first one's handlers.
     */
    private StringRequest stringRequest, stringRequest2;
    /**
     * Balance fields from the points reply. cur_points stays null if that reply failed or was not
     * SUCCESS, and is then passed to the adapter as null.
     */
    private String cur_points, date_r, cur_earned, cur_redeemed;
    TextView date, points, earned, redeemed;

    private CanonApplication mApp;
    private TextView search;
    private ListView lv;
    private String merchant_name, name;
    /**
     * merchant_id arrives from the intent as text and is parsed to an integer only when the
     * adapter is built.
     */
    String merchant_id, fine_print;

    Context context;

    private AlertDialog dialogBuilder;
    private View dialogView;
    NumberFormat nf = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Grouping separators follow the device's default locale, and fractions are rounded away;
        // with an English locale 12345.6 formats as 12,346.
        nf = NumberFormat.getInstance();
        nf.setGroupingUsed(true);
        nf.setMaximumFractionDigits(0);
        mApp = (CanonApplication) getApplicationContext();

        Intent intent = getIntent();

        merchant_id = intent.getStringExtra("merchant_id");
        merchant_name = intent.getStringExtra("merchant_name");

        setContentView(R.layout.layout_rewards_list);

        context = getApplicationContext();
        queue = Volley.newRequestQueue(this);

        // Registers the default font path for the Calligraphy library.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/sanfrancisco.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        ActionBar actionBar = getSupportActionBar();
        Typeface mTypeface = Typeface.createFromAsset(getAssets(),"fonts/sanfrancisco.otf");

        Spannable word = new SpannableString("MERCHANT REWARDS");

        word.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0 , word.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        word.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0 , word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        actionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions keeps only the custom-view flag, so home-as-up is switched back on
        // afterwards to show the back drawable set above.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar_title_only, null), new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actionBar.setDisplayHomeAsUpEnabled(true);
        TextView title = findViewById(R.id.act_title);

        title.setText(word);

        date = findViewById(R.id.date_curr);
        points = findViewById(R.id.points);
        earned = findViewById(R.id.earned);
        redeemed = findViewById(R.id.redeemed);

        // The loading dialog is shown before either request is queued and stays up through both;
        // only the rewards request's handlers close it.
        dialogView = getLayoutInflater().inflate(R.layout.loading_dialog, null);
        AlertDialog.Builder dialogBuilder_success = new AlertDialog.Builder(this);
        dialogBuilder = dialogBuilder_success.create();
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);
        dialogBuilder.show();

        TextView loading_text = dialogView.findViewById(R.id.loading_text);
        loading_text.setText("Retrieving merchant rewards...");

        // The configured domain string plus a fixed path; both requests post form parameters built
        // in getParams.
        String url = getString(R.string.domain) + "/ws/pn";

        Log.e("user id", mApp.getUser_id().toString());

        stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("rewards Response", response);
                        // The rewards are asked for once the balance is known, since their rows
                        // carry it.
                        queue.add(stringRequest2);

                        // A body that is not JSON leaves this empty, so the read below throws
                        // into the JSONException handler.
                        JSONObject jsonMainNode = new JSONObject();
                        try {
                            jsonMainNode = new JSONObject(response);
                        } catch (Exception e) {
                            Log.e("JSON Exception1", e.toString());
                        }

                        try {

                            // A RESULT other than SUCCESS leaves the header as laid out and logs
                            // nothing.
                            String status = jsonMainNode.getString("RESULT");
                            if (Objects.equals(status, "SUCCESS")) {

                                Log.e("Success", "points");

                                JSONObject jsonObject = jsonMainNode.getJSONObject("DATA");

                                // cur_points is also read by the rewards handler, which runs
                                // after this one.
                                cur_points = jsonObject.getString("balance");
                                cur_earned = jsonObject.getString("earned");
                                cur_redeemed = jsonObject.getString("redeemed");
                                date_r = jsonObject.getString("last_update_date");

                                // Each total is read as a double and formatted with nf, so a
                                // balance of 1500 shows as 1,500 POINTS in an English locale.
                                points.setText(nf.format(Double.valueOf(cur_points)) + " POINTS");
                                earned.setText("Earned: " + nf.format(Double.valueOf(cur_earned)) + " points");
                                redeemed.setText("Redeemed: " + nf.format(Double.valueOf(cur_redeemed)) + " points");
                                date.setText("As of " + date_r + " you currently have");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", "Didn't work");
                // A failed balance call still fetches the rewards, so the list can appear without
                // a balance.
                queue.add(stringRequest2);

            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley form-encodes this map as the POST body.
                params.put("user_id", mApp.getUser_id().toString());

                return params;
            }

        };

        final String url2 = getString(R.string.domain) + "/ws/rwrd_dtls";

        // Built after stringRequest yet referenced from its handlers. This works because Volley
        // delivers responses on the main thread, which reaches them only after onCreate has
        // assigned both requests.
        stringRequest2 = new StringRequest(Request.Method.POST, url2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A body that is not JSON leaves this empty, so the read below throws
                        // into the JSONException handler.
                        JSONObject jsonMainNode = new JSONObject();
                        try {
                            jsonMainNode = new JSONObject(response);
                        } catch (Exception e) {
                            Log.d("JSON Exception1", e.toString());
                            // A non-JSON body closes the dialog here and again in the
                            // JSONException handler below.
                            dialogBuilder.dismiss();
                        }

                        try {

                            String status = jsonMainNode.getString("RESULT");
                            if (Objects.equals(status, "SUCCESS")) {

                                Log.e("Success", "rewards2");

                                ArrayList<MerchantRewardsModel> list = new ArrayList<>();

                                try {
                                    // The fine print is read from the same DATA object as the
                                    // list.
                                    list = MerchantRewardsParser.parse(jsonMainNode.getJSONObject("DATA"));
                                    fine_print = MerchantRewardsParser.getFinePrint(jsonMainNode.getJSONObject("DATA"));

                                    // Because the first entry is read here, an empty reward list
                                    // throws at this point and lands in the catch below, and no
                                    // adapter is set.
                                    Log.e("deno", list.get(0).getDenomination_id().toString());

                                    lv = findViewById(R.id.available_rewards);

                                    lv.setFocusable(false);
                                    // A missing or non-numeric merchant_id extra makes
                                    // Integer.valueOf throw, which the catch below handles.
                                    lv.setAdapter(new MerchantRewardsAdapter(getApplicationContext(), list, Integer.valueOf(merchant_id), merchant_name, cur_points, fine_print));
                                    dialogBuilder.dismiss();

                                    // Must run after setAdapter, since the helper measures the
                                    // rows the adapter produces.
                                    setListViewHeightBasedOnChildren(lv);
                                } catch (Exception e) {
                                    Log.d("Exception", e.toString());
                                    dialogBuilder.dismiss();
                                }
                            }
                            // Every RESULT closes the dialog. After a dismiss above, this one has no
                            // further effect.
                            dialogBuilder.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialogBuilder.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "That didn't work!");
                // A network failure closes the dialog without a message and leaves the list empty.
                dialogBuilder.dismiss();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("merchant_id", merchant_id);
                return params;
            }

        };

        // With one retry and multiplier 1.0, DefaultRetryPolicy adds the current timeout to itself
        // on retry. The second attempt therefore waits 120 seconds, so a request can take up to
        // 180 seconds before its error handler runs.
        int socketTimeout = 60000; // 60 seconds

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));
        stringRequest2.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));

        // Add the requests to the queue
        queue.add(stringRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is this screen's own, so its dispatcher threads end with it.
        queue.stop();
    }

    /**
     * Sets the ListView's height to the sum of its rows' measured heights plus dividers, so every
     * row fits without the list scrolling itself. A null adapter leaves the height unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;

        int widthNew = listView.getWidth();

        View mView = null;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthNew, View.MeasureSpec.UNSPECIFIED);

        // One view is reused for every row by passing it back to getView, so only its measured
        // height after each call is kept.
        for (int i = 0; i < listAdapter.getCount(); i++) {

            mView = listAdapter.getView(i, mView, listView);

            if (i == 0)

                mView.setLayoutParams(new ViewGroup.LayoutParams(widthMeasureSpec, ViewGroup.LayoutParams.MATCH_PARENT));

            mView.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);

            totalHeight += mView.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // One divider is counted per row, so three 100-pixel rows with 2-pixel dividers give 300 +
        // 6 = 306, and no rows give 0.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));

        listView.setLayoutParams(params);

        // requestLayout makes the new height take effect on the next layout pass.
        listView.requestLayout();

    }

}
