/*
 * Shows the terms and conditions from a bundled HTML asset in a WebView, under an action bar with
 * a centred custom title and a back arrow. Calligraphy is configured so text uses the bundled font
 * by default.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TermsActivity extends AppCompatActivity {

    WebView terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_terms);

        terms = findViewById(R.id.web_terms);
        terms.loadUrl("file:///android_asset/terms.html");


        // Sets Calligraphy's process-wide default font path and the fontPath attribute it reads
        // from views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/sanfrancisco.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View customNav = getLayoutInflater().inflate(R.layout.actionbar_title_only, null);
        actionBar.setCustomView(customNav,
                new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER));
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextView act_title = findViewById(R.id.act_title);
        act_title.setText("TERMS AND CONDITIONS");
    }

    /**
     * Wrapping the base context lets Calligraphy take part in view inflation and apply the
     * configured fonts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Home finishes the activity; any other item is also reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; close this screen
                finish();
                return true;
            default:
                return true;
        }
    }
}
