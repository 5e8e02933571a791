/*
 * Shows the account-created screen. It builds a red title in a bundled font and places it in a
 * custom action bar view. It then fills in the e-mail address passed in the starting intent and
 * wires the button that leads to the login screen. All of this runs in onCreate, after
 * setContentView, because the findViewById calls need the inflated layout.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

/**
 * Shown after an account is created: tells the user where the confirmation e-mail (extra "email")
 * went and leads to the login screen.
 */
public class SignedUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signed_up);

        Spannable title = new SpannableString("ACCOUNT CREATED");
        // The color covers the whole title, and INCLUSIVE_INCLUSIVE also lets the span grow over
        // text inserted at either end.
        title.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // TypefaceSpan keeps loaded fonts in a static map by name, so opening this screen again
        // reuses the same Typeface.
        title.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // Setting the options to DISPLAY_SHOW_CUSTOM alone clears the other display flags, so only
        // the custom title view is drawn.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar_title_only, null), new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ((TextView) findViewById(R.id.act_title)).setText(title);

        ((TextView) findViewById(R.id.signed_up_email)).setText(getIntent().getStringExtra("email"));

        Button login = findViewById(R.id.signed_up_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-up tests click this button and expect LoginActivity as the next started
                // screen.
                startClearStack(LoginActivity.class);
            }
        });
    }
}
