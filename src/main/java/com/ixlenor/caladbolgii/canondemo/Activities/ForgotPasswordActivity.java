/*
 * Sends a forgot-password request for the email the user typed and reports the outcome in a toast.
 * onCreate sets the default font, a custom action bar with a red title and a back indicator, and a
 * Volley queue. Each tap on the reset button builds a new POST request to the domain's /ws/fp path
 * and adds it to that queue. A response counts as a success when it is JSON containing a MESSAGE
 * key, whatever that message says.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ForgotPasswordActivity extends AppCompatActivity {
    /**
     * Created once in onCreate and reused for every reset request.
     */
    RequestQueue queue;
    /**
     * Holds the most recent request; each click replaces it with a new one.
     */
    StringRequest stringRequest;
    TextView forgot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forgot_password);
        queue = Volley.newRequestQueue(this);
        forgot = findViewById(R.id.user_forgot);
        // Registers the bundled font as Calligraphy's default, tied to the fontPath attribute.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/sanfrancisco.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        ActionBar actionBar = getSupportActionBar();
        Typeface.createFromAsset(getAssets(), "fonts/sanfrancisco.otf");

        Spannable title = new SpannableString("FORGOT PASSWORD");
        title.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        title.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setHomeAsUpIndicator(R.drawable.back);
        actionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces every display flag with custom-view only, so home-as-up has
        // to be enabled after it, as the last call does.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar_title_only, null),new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextView titleText = findViewById(R.id.act_title);
        titleText.setText(title);

        Button reset = findViewById(R.id.reset_pass);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built on each tap from the domain string resource.
                String url = getString(R.string.domain) + "/ws/fp";
                stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The empty object lets a non-JSON response reach getString, which throws
                        // and is caught, so only the connection toast appears.
                        JSONObject res = new JSONObject();

                        try {
                            res = new JSONObject(response);
                        } catch (Exception e) {
                            Log.d("JSON Exception1", e.toString());
                            Toast.makeText(getApplicationContext(), "Failed to connect to server please try again", Toast.LENGTH_SHORT).show();
                        }

                        try {
                            // Throws if the response carries no MESSAGE
                            res.getString("MESSAGE");
                            // The message value itself is never read; any MESSAGE key leads to
                            // this success toast.
                            Toast.makeText(getApplicationContext(),"A reset email has been sent to your email. Please check your email for instructions on resetting your password.",Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", "Didn't work");
                        // Network and HTTP errors reported by Volley end here with the same toast
                        // used for unreadable responses.
                        Toast.makeText(getApplicationContext(), "Failed to connect to server please try again", Toast.LENGTH_SHORT).show();
                    }

                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Posting parameters to the forgot-password url
                        Map<String, String> params = new HashMap<String, String>();
                        // The email field's text is sent as it stands under the key "email", with
                        // no check that it is non-empty.
                        params.put("email", forgot.getText().toString());
                        return params;
                    }
                };
                // Each tap enqueues another request, and the button stays enabled, so repeated
                // taps send repeated requests.
                queue.add(stringRequest);
            }
        });

    }
}
