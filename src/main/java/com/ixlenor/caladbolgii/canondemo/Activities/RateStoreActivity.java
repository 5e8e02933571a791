/*
 * Shows the store at the end of the dealer id list held by the application object, lets the user
 * give it a star rating and a comment, and posts both. onCreate shows a loading dialog, builds a
 * Volley queue and sends a store request whose reply fills in the name and address. It also builds
 * the rating request but does not send it; the submit button queues it. After a successful rating
 * the last id is removed and written back. The screen then either starts itself again for the new
 * last id or opens the success screen, so the list is worked through from its end to its start,
 * one activity instance per id.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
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
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixlenor.caladbolgii.canondemo.CanonApplication;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RateStoreActivity extends AppCompatActivity {
    Button submit;
    private RatingBar ratingbar;
    private CanonApplication mApp;
    private TextView comment,storename,storeloc;
    private AlertDialog dialogBuilder;
    private View dialogView;
    /**
     * Built once in onCreate and only queued from the submit button. Its getParams reads the
     * widgets at the moment Volley builds the body.
     */
    private StringRequest stringRequest;

    private RequestQueue queue;
    /**
     * Dealer ids still to rate. Both requests use the last element, so the list must hold at least
     * one id while this screen runs.
     */
    private ArrayList<Integer> storeIDs ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_store);
        mApp = ((CanonApplication) getApplicationContext());
        // The rating success handler removes entries from this same reference and then hands it
        // back through setDealer_id.
        storeIDs=mApp.getDealer_id();
        Log.e("id"+storeIDs.size(),""+storeIDs);

        submit = findViewById(R.id.rate_submit);
        // The listener uses dialogBuilder, queue and stringRequest, which are only assigned
        // further down in onCreate. This works because a click can only arrive after onCreate has
        // returned.
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogBuilder.show();
                ((TextView)dialogView.findViewById(R.id.loading_text)).setText("Submitting your evaluations...");
                queue.add(stringRequest);
            }

        });

        // One loading dialog serves both requests; only its text changes between the store lookup
        // and the submit.
        dialogView = getLayoutInflater().inflate(R.layout.loading_dialog, null);
        dialogBuilder = new AlertDialog.Builder(this).create();

        dialogBuilder.setView(dialogView,0,0,0,0);

        dialogBuilder.show();
        ((TextView)dialogView.findViewById(R.id.loading_text)).setText("Retrieving store details...");

        queue = Volley.newRequestQueue(this);


        // Sets the default font for text that Calligraphy styles, and the attribute it reads for a
        // font chosen per view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/sanfrancisco.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );


        //Set custom font in actionbar
        ActionBar actionbar = getSupportActionBar();
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/sanfrancisco.otf");

        Spannable myTitle = new SpannableString("RATE STORE");
        myTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, myTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        myTitle.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0, myTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionbar.setDisplayShowCustomEnabled(true); //enable it to display a
        // custom view in the action bar.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Replaces the title with a custom layout. act_title is looked up after this call, so the
        // view it finds comes from this inflated layout.
        actionbar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar_title_only, null),
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        //Set items per title and font style
        TextView abcustomtitle = findViewById(R.id.act_title);
        abcustomtitle.setText(myTitle);


        comment = findViewById(R.id.comment);

        ratingbar = findViewById(R.id.ratingbar);
        // Reset before the listener below is attached, so this call does not run the enable or
        // disable logic.
        ratingbar.setRating(0);


        // In the standard RatingBar layer order, index 0 is the background, 1 the secondary
        // progress and 2 the filled stars. SRC_IN keeps each star's shape and replaces its colour.
        LayerDrawable stars = (LayerDrawable) ratingbar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#ffca5b"), PorterDuff.Mode.SRC_IN);
        stars.getDrawable(1).setColorFilter(Color.parseColor("#fefefe"), PorterDuff.Mode.SRC_IN);
        stars.getDrawable(0).setColorFilter(Color.parseColor("#f3f3f3"), PorterDuff.Mode.SRC_IN);

        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // A rating of 0 means nothing was chosen, so submit is disabled with the grey
                // background. Any value above it, for example 0.5, enables submit and switches to
                // the active background.
                if(rating > 0) {
                    submit.setBackgroundResource(R.drawable.rounded_button);
                    submit.setEnabled(true);
                } else {
                    submit.setBackgroundResource(R.drawable.rounded_button_gray);
                    submit.setEnabled(false);
                }
            }
        });

        storeloc = findViewById(R.id.store_location);
        storename = findViewById(R.id.store_name);

        String url = getString(R.string.domain)+"/ws/store";

        StringRequest storeRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response:store", response);
                // Starts empty so that, if parsing fails, getString("RESULT") below throws
                // JSONException. The catch then shows the failure toast and closes the dialog.
                JSONObject result = new JSONObject();
                JSONObject profile = null;
                try {

                    result = new JSONObject(response);

                } catch (Exception e) {
                    Log.e("JSON Exception1", e.toString());
                }

                try {

                    // Only the exact value SUCCESS fills the name and address from DATA. Any other
                    // value, or a missing RESULT, dealer or address key, ends in the failure
                    // toast.
                    if (Objects.equals(result.getString("RESULT"), "SUCCESS")) {
                        Log.e("Success", "storedata");

                        profile = result.getJSONObject("DATA");
                        storename.setText(profile.getString("dealer"));
                        storeloc.setText(profile.getString("address"));
                        dialogBuilder.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(),"failed to post",Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"failed to post",Toast.LENGTH_SHORT).show();
                    dialogBuilder.dismiss();
                }

            }


        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("Error.Response", "Didn't work");
                // Network errors and timeouts only close the dialog; the store name and address
                // are left as they were.
                dialogBuilder.dismiss();
            }
        }

        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postParam = new HashMap<String, String>();
                // Posts the last id in the list; with ids [12, 7, 30] this sends dealer_id 30. On
                // an empty list, get(-1) throws IndexOutOfBoundsException.
                postParam.put("dealer_id", storeIDs.get(storeIDs.size()-1).toString());
                Log.e(storeIDs.get(storeIDs.size()-1).toString(), Integer.toString(storeIDs.size()));

                return postParam;
            }
        };


        // The first attempt gets a 60-second timeout and at most one retry follows. With a
        // multiplier of 1.0, Volley doubles the timeout for that retry to 120 seconds.
        storeRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        queue.add(storeRequest);

        String url2 = getString(R.string.domain)+"/ws/rd";

        stringRequest = new StringRequest(Request.Method.POST, url2, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response:store", response);
                // Same fallback as the store reply: if parsing fails this stays empty, getString
                // below throws, and the catch reports the failure.
                JSONObject result = new JSONObject();
                try {

                    result = new JSONObject(response);

                } catch (Exception e) {
                    dialogBuilder.dismiss();
                    Log.e("JSON Exception1", e.toString());
                }

                try {

                    if (Objects.equals(result.getString("RESULT"), "SUCCESS")) {

                        Log.e("Success", "rate_store");

                        Log.e("Strings",storeIDs.toString() );
                        // Drops the store just rated and stores the shorter list on the
                        // application object, where the next instance of this screen reads it.
                        // With [12, 7, 30] the list becomes [12, 7], and the next screen loads
                        // store 7.
                        storeIDs.remove(storeIDs.size()-1);
                        Log.e("Strings",storeIDs.toString() );
                        mApp.setDealer_id(storeIDs);

                        if(storeIDs.size()>0){
                            Toast.makeText(getApplicationContext(),"Store has been Rated Please rate the next one",Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(),"Store has been Rated",Toast.LENGTH_SHORT).show();
                        }


                        // An empty list ends the flow on the success screen. Otherwise this screen
                        // is started again for the new last entry, and this one closes.
                        if(storeIDs.size()<1) {
                            Intent intent2 = new Intent(getApplicationContext(),RateSuccessActivity.class);
                            startActivity(intent2);
                        } else{
                            Intent intent3 = new Intent(getApplicationContext(),RateStoreActivity.class);
                            startActivity(intent3);
                            finish();
                        }

                        dialogBuilder.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(),"failed to post",Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"failed to post",Toast.LENGTH_SHORT).show();
                    dialogBuilder.dismiss();
                }

            }


        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed submit only closes the dialog. The id list is not changed, so the same
                // store stays on screen.
                dialogBuilder.dismiss();
                Log.d("Error.Response", "Didn't work");
            }
        }

        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postParam = new HashMap<String, String>();
                // These values are read when Volley builds the body, so they match the widgets at
                // send time. The rating goes out through Float.toString: 3.5 stars becomes "3.5"
                // and 4 stars "4.0". store_id is the same last list entry the store request used.
                postParam.put("user_id", Integer.toString(mApp.getUser_id()));
                postParam.put("store_id", storeIDs.get(storeIDs.size()-1).toString());
                postParam.put("rating", Float.toString(ratingbar.getRating()));
                postParam.put("comments", comment.getText().toString());;
                return postParam;
            }
        };


    }

    /**
     * Wraps the base context with Calligraphy so the configured font and the fontPath attribute
     * are applied to inflated views.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no further requests from this queue are processed once
        // the screen is gone.
        queue.stop();
        super.onDestroy();
    }

}
