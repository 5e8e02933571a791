/*
 * Confirms a reward redemption by showing the reward name passed in the starting intent, under a
 * custom CART action bar title. Its one button opens the credits and rewards screen with
 * goto_rewards set to true.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RedeemItemSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_redeemed);

        Intent i = getIntent();
        // Null when the caller added no reward_name; setText(null) then leaves the item line
        // empty.
        String reward_name = i.getStringExtra("reward_name");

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

        Spannable myTitle = new SpannableString("CART");
        myTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, myTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        myTitle.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0, myTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionbar.setDisplayShowCustomEnabled(true); //enable it to display a
        // custom view in the action bar.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Replaces the title with a custom layout. act_title is looked up after this call, so the
        // view it finds comes from this inflated layout.
        actionbar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar_title_only, null),
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,Gravity.CENTER));

        actionbar.setDisplayHomeAsUpEnabled(true);
        //Set items per title and font style
        TextView abcustomtitle = findViewById(R.id.act_title);
        abcustomtitle.setText(myTitle);

        TextView myText_item = findViewById(R.id.redeemed_item);
        // The only use of the intent extra; the name is shown exactly as passed.
        myText_item.setText(reward_name);

        Button redeem_button = findViewById(R.id.rewards_button);
        redeem_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(getApplicationContext(), CreditsRewardsActivity.class);
                // Passes goto_rewards as true for the credits screen to read. This screen is not
                // finished, so it stays on the back stack.
                intent2.putExtra("goto_rewards", true);
                startActivity(intent2);
            }
        });

    }


    /**
     * Wraps the base context so Calligraphy can apply its configured font when views are inflated.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
