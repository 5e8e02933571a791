/*
 * Shows one promotion passed in through intent extras: its image, title, description, period and
 * mechanics. Tapping the image opens the promotion link in a browser. Text uses a default font set
 * through Calligraphy, and the activity's context is wrapped in attachBaseContext so that font
 * applies as views inflate.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlenor.caladbolgii.canondemo.R;

import java.util.Objects;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PromoActivity extends AppCompatActivity {

    /**
     * Kept as a field so the click listener can read the "url" extra.
     */
    String promourl;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_promo);

        // Calligraphy's default is global, so it also applies to other activities whose context is
        // wrapped.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/sanfrancisco.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        Intent intent = getIntent();

        String promo_desc = intent.getStringExtra("description");
        String promo_title = intent.getStringExtra("title");
        String promo_img = intent.getStringExtra("imageurl");
        String feature = intent.getStringExtra("feature");
        String promo_dur = intent.getStringExtra("period");
        String promo_mech = intent.getStringExtra("mechanics");
        promourl = intent.getStringExtra("url");

        Log.e("promourl",promourl);

        ImageView imageView = findViewById(R.id.promo_img);
        TextView title = findViewById(R.id.promo_title);
        TextView description = findViewById(R.id.promo_desc);
        TextView mechanics = findViewById(R.id.promo_mechanics);
        TextView duration = findViewById(R.id.promo_duration);

        ActionBar actionBar = getSupportActionBar();
        //Set Back button
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        //Set custom bar view
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.app_bar_default, null));
        actionBar.setDisplayShowCustomEnabled(true);

        // Glide loads the URL asynchronously. Because it is tied to the application context, the
        // load follows the app's lifetime rather than this activity's.
        Glide.with(getApplicationContext()).load(promo_img).into(imageView);
        title.setText(promo_title);
        description.setText(promo_desc);
        duration.setText(promo_dur);
        mechanics.setText(promo_mech);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(promourl.length() > 4 && !Objects.equals(promourl, "null")){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(promourl));
                    startActivity(browserIntent);
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings while views are
        // inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
