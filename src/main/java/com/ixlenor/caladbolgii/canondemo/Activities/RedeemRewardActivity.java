/*
 * Shows one reward passed in through the launching intent, lets the user pick a quantity up to
 * what their points can buy, and submits the redemption. onCreate parses the extras and fills the
 * views and the red title. It then builds the quantity spinner and a reusable loading dialog, and
 * wires the redeem button. The button checks that a quantity exists, shows the dialog and calls
 * redeemReward. Its response and error listeners dismiss the dialog and either open the credits
 * screen or show a toast.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reward details are kept in fields by onCreate so that the click handler and redeemReward can
 * read them later.
 */
public class RedeemRewardActivity extends BaseActivity {

    private String reward;
    private Integer merchant_id;
    private String merchant;
    private Integer denomination_id;
    private Double value;
    private Double points;
    private Double price;
    private TextView pricetxt;
    private TextView valuetxt;
    private ImageView reward_img;
    private String url;
    private Float value2;
    private AlertDialog dialogBuilder;
    private Spinner spinner;
    private String[] amt_array;
    private String fine_print_str;
    private TextView fine_print;
    private String name;
    // loading dialog view
    private View dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_redeem_reward);

        Intent intent = getIntent();
        // merchant_id arrives as an int extra and falls back to 0 when absent, while the numeric
        // values below arrive as strings and are parsed.
        merchant_id = intent.getIntExtra("merchant_id", 0);
        merchant = intent.getStringExtra("merchant_name");
        fine_print_str = intent.getStringExtra("fine_print");

        // Integer.valueOf and Double.valueOf throw NumberFormatException when these string extras
        // are missing or not numeric, so the caller must supply all of them as number strings.
        denomination_id = Integer.valueOf(intent.getStringExtra("denomination_id"));
        value = Double.valueOf(intent.getStringExtra("value"));
        price = Double.valueOf(intent.getStringExtra("price"));
        reward = intent.getStringExtra("name");
        url = intent.getStringExtra("url");
        points = Double.valueOf(intent.getStringExtra("points"));

        // txt views for the reward details
        pricetxt = findViewById(R.id.redeem_price);
        valuetxt = findViewById(R.id.redeem_name);
        fine_print = findViewById(R.id.fine_print);

        valuetxt.setText(reward);
        // The price is shown through Double.toString, so a price of 100 appears as 100.0.
        pricetxt.setText(price.toString());
        fine_print.setText(fine_print_str);

        reward_img = findViewById(R.id.redeem_img);


        ActionBar ab= getSupportActionBar();

        Typeface.createFromAsset(getAssets(), "fonts/sanfrancisco.otf");
        Spannable spannablea = new SpannableString("REDEEM REWARD");
        spannablea.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0,  spannablea.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannablea.setSpan (new TypefaceSpan(this, "sanfrancisco.otf"), 0 , spannablea.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setHomeAsUpIndicator (R.drawable.back);
        ab.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces all display flags with just the custom-view flag, which is
        // why home-as-up is enabled again after the custom view is set.
        ab.setDisplayOptions(ab.DISPLAY_SHOW_CUSTOM);
        View v = getLayoutInflater().inflate(R.layout.actionbar_title_only, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ab.setCustomView(v,layout);
        ab.setDisplayHomeAsUpEnabled(true);
        TextView textTitle = findViewById(R.id.act_title);
        textTitle.setText(spannablea);

        // Picasso loads the image from url asynchronously, and fit() scales it to the ImageView's
        // measured size.
        Picasso.with(getApplicationContext()).load(url).fit().into(reward_img);

        spinner = findViewById(R.id.redeem_quantity);

        // Both values are truncated to int before dividing, so the quotient rounds down: 250
        // points at price 100 gives 2, and 99 points gives 0, an empty spinner.
        Integer item_count = Integer.valueOf(points.intValue()/price.intValue());

        // The options are the strings 1 to item_count. The selected string itself is sent as the
        // quantity, so the labels must stay plain numbers.
        amt_array = new String[item_count];
        for (int j = 0; j < item_count; j++){
            amt_array[j] = String.valueOf(j+1);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_custom, amt_array);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_custom);
        spinner.setAdapter(adapter);
        spinner.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Quantity 1 is preselected whenever at least one option exists.
        spinner.setSelection(0);

        dialogView = getLayoutInflater().inflate(R.layout.loading_dialog, null);
        // The dialog is built once and reused on each click, since every listener path in
        // redeemReward dismisses it after the request ends.
        dialogBuilder = new AlertDialog.Builder(RedeemRewardActivity.this).create();
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);

        Button button = findViewById(R.id.redeem_reward);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points below the price leave no quantity to pick, so nothing is sent.
                if (spinner.getSelectedItem() == null) {
                    Toast.makeText(getApplicationContext(), "Not enough points. Please select a different reward", Toast.LENGTH_LONG).show();
                    return;
                }
                dialogBuilder.show();
                TextView lt = dialogView.findViewById(R.id.loading_text);
                lt.setText("Redeeming your reward...");
                redeemReward();
            }
        });

    }

    /**
     * Sends the redemption with every id and amount converted to a string, using the inherited
     * requestManager and userID. It is called only from the click handler after its null check, so
     * the spinner has a selected item here.
     */
    private void redeemReward(){

        requestManager.doRequest().redeemRewards(
                userID.toString(),
                merchant_id.toString(),
                denomination_id.toString(),
                price.toString(),
                spinner.getSelectedItem().toString(),
                merchant,
                value.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // A body that is not JSON leaves this empty, so the read below throws
                        // into the JSONException handler.
                        JSONObject result = new JSONObject();
                        try {
                            result = new JSONObject(response);
                        } catch (Exception e) {
                            Log.d("JSON Exception1", e.toString());
                        }
                        //Handle the response you recieve.
                        try {
                            // Only the exact RESULT string SUCCESS counts as redeemed, and any
                            // other value shows the server's MESSAGE text instead.
                            if(Objects.equals(result.getString("RESULT"), "SUCCESS")){
                                Log.e("Success", "redeemed");
                                dialogBuilder.dismiss();
                                Toast.makeText(getApplicationContext(), "You have successfully redeemed your reward. Please wait for the text message for further instruction", Toast.LENGTH_LONG).show();
                                // Opens the credits and rewards screen without finishing this
                                // activity.
                                Intent intent = new Intent(getApplicationContext(), CreditsRewardsActivity.class);
                                startActivity(intent);

                            }else{
                                dialogBuilder.dismiss();
                                Toast.makeText(getApplicationContext(),result.getString("MESSAGE"), Toast.LENGTH_LONG).show();
                            }


                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks RESULT or MESSAGE closes the
                            // dialog and tells the user, as a network error does.
                            e.printStackTrace();
                            dialogBuilder.dismiss();
                            Toast.makeText(getApplicationContext(), "Network Error. Please check your data/WiFi and try again", Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //This code is executed if there is an error.
                        Log.e("Error.Response", error.toString());
                        dialogBuilder.dismiss();
                        Toast.makeText(getApplicationContext(), "Network Error. Please check your data/WiFi and try again", Toast.LENGTH_LONG).show();
                    }
                }
        );
    }
}
