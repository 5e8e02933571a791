/*
 * Shows one reward's name, code and point cost, which arrive as intent extras. It styles the
 * action bar title with a custom font and color and offers a quantity spinner and a redeem button.
 * The redeem button opens RedeemItemSuccessActivity and passes only the reward name. Calligraphy's
 * context wrapper, applied in attachBaseContext, lets fontPath attributes take effect on inflated
 * views.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CreditItemActivity extends AppCompatActivity {

    /**
     * Kept as a field so the redeem click listener can forward it.
     */
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_item);

        Intent intent = getIntent();
        name = intent.getStringExtra("reward_name");
        String code = intent.getStringExtra("reward_code");
        // A missing cost extra defaults to 0 and shows as "Points: 0". A missing code extra is
        // null, and the concatenation prints "Reward Code: null".
        Integer cost = intent.getIntExtra("reward_cost",0);
        TextView rewardDesc = findViewById(R.id.reward_desc);
        rewardDesc.setText(name);
        TextView rewardCode = findViewById(R.id.reward_code);
        rewardCode.setText("Reward Code: "+code);
        TextView rewardCost = findViewById(R.id.reward_points);
        rewardCost.setText("Points: "+cost);
        // Sets Calligraphy's process-wide default font, which applies to views inflated through
        // the wrapped context.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/sanfrancisco.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        String fontPath = "fonts/sanfrancisco.otf";

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), fontPath);
        Spannable spannableName = new SpannableString("CREDITS AND REWARDS");
        // The first span colors the whole title red, and the second applies the asset font through
        // the project's TypefaceSpan. Both cover 0 to the full length.
        spannableName.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, spannableName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableName.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0, spannableName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(getLayoutInflater().inflate(R.layout.actionbar_title_only, null), new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ab.setDisplayHomeAsUpEnabled(true);
        TextView act_title = findViewById(R.id.act_title);
        act_title.setText(spannableName);
        Spinner mySpinner = findViewById(R.id.quantity_spinner);
        ArrayAdapter<CharSequence> spinnerAdapter;
        // The quantity choices come from the quantity_redeem array resource, shown with a custom
        // item and dropdown layout.
        spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.quantity_redeem, R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_custom);
        mySpinner.setAdapter(spinnerAdapter);
        mySpinner.setTextAlignment(android.view.View.TEXT_ALIGNMENT_CENTER);




        Button redeem = findViewById(R.id.redeem_button);
        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent success = new Intent(getApplicationContext(),RedeemItemSuccessActivity.class);
                success.putExtra("reward_name",name);
                startActivity(success);
            }
        });
    }
    /**
     * Up/home closes this screen. Every other item is reported as handled without any action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return true;
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
