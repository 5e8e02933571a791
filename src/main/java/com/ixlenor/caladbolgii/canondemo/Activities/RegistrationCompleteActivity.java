/*
 * Shows a swipeable run of completion pages after a registration, chosen by the qr_valid and
 * consume extras. onCreate reads the extras and builds the fragment list with getFragments. It
 * hands that list to MyPageAdapter behind a ViewPager with a circle indicator, then sets the
 * default font and a centred red title. Both the action bar home button and the back key start
 * MainActivity rather than returning to the previous screen.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.CanonApplication;
import com.ixlenor.caladbolgii.canondemo.Fragments.RegCompleteFrag1;
import com.ixlenor.caladbolgii.canondemo.Fragments.RegCompleteFrag2;
import com.ixlenor.caladbolgii.canondemo.Fragments.RegCompleteFrag3;
import com.ixlenor.caladbolgii.canondemo.Fragments.RegCompleteFrag4;
import com.ixlenor.caladbolgii.canondemo.Fragments.RegCompleteFrag5;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegistrationCompleteActivity extends AppCompatActivity {

    MyPageAdapter pageAdapter;
    TextView text;
    Integer warrantyCount;
    String validity;
    /**
     * The application object to access global data easily
     */
    private CanonApplication mApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_regcomplete_invalid);

        Intent intent = getIntent();
        validity = intent.getStringExtra("qr_valid");
        // consume defaults to 0 when absent, which drops the page 3 fragment from the valid set.
        warrantyCount = intent.getIntExtra("consume",0);

        // The page list depends on validity and warrantyCount, so the extras must be read before this call.
        List<Fragment> fragments = getFragments();

        pageAdapter = new RegistrationCompleteActivity.MyPageAdapter(getSupportFragmentManager(), fragments);

        ViewPager pager = findViewById(R.id.viewpager);
        // The pager gets its adapter before the indicator is attached, because the indicator reads
        // its pages from the pager's adapter.
        pager.setAdapter(pageAdapter);

        CirclePageIndicator indicator = findViewById(R.id.titles);
        indicator.setViewPager(pager);

        // density converts dp to pixels, so at density 2.0 the six-unit radius becomes 12 pixels.
        final float density = getResources().getDisplayMetrics().density;

        //Set circle indicator radius
        indicator.setRadius(6 * density);

        text = findViewById(R.id.text);

        mApp = (CanonApplication) getApplicationContext();
        mApp.getJSONconfirmed();

        // Sets the default font path for Calligraphy. attachBaseContext wraps each context so that
        // this font is applied to inflated views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/sanfrancisco.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        ActionBar ab= getSupportActionBar();

        Typeface.createFromAsset(getAssets(), "fonts/sanfrancisco.otf");
        Spannable spannablea = new SpannableString("REGISTRATION COMPLETE");
        // The red colour and the custom typeface both span the whole title text.
        spannablea.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0,  spannablea.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannablea.setSpan (new TypefaceSpan(this, "sanfrancisco.otf"), 0 , spannablea.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setDisplayShowCustomEnabled(true);
        // Only the custom-view flag remains set, so the bar shows just the inflated title view,
        // with no up arrow.
        ab.setDisplayOptions(ab.DISPLAY_SHOW_CUSTOM);
        View v = getLayoutInflater().inflate(R.layout.actionbar_title_only, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ab.setCustomView(v,layout);
        TextView textTitle = findViewById(R.id.act_title);
        textTitle.setText(spannablea);
    }

    private List<Fragment> getFragments(){
        List<Fragment> fList = new ArrayList<Fragment>();

        Log.e("validity", "" + validity);
        // The literal comes first, so a missing qr_valid extra goes to the invalid branch. Valid
        // gives pages 2, 3 (only when warrantyCount > 0), 4 and 5. Invalid gives pages 1 and 5. Page 5 is
        // always last.
        if(Objects.equals("valid", validity)){
            //only if the qr is valid
            fList.add(RegCompleteFrag2.newInstance("Fragment 2"));
            if(warrantyCount>0){
                fList.add(RegCompleteFrag3.newInstance("Fragment 3"));
            }
            fList.add(RegCompleteFrag4.newInstance("Fragment 4"));
            fList.add(RegCompleteFrag5.newInstance("Fragment 5"));
        }else{
            //only if the qr is not valid
            fList.add(RegCompleteFrag1.newInstance("Fragment 1"));
            fList.add(RegCompleteFrag5.newInstance("Fragment 5"));
        }


        return fList;
    }


    /**
     * Serves the fixed list built once in onCreate, so page order and count are exactly the
     * list's. A valid code with consume 2 gives four pages, a valid code with consume 0 gives
     * three, and an invalid code gives two.
     */
    private class MyPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions from 0 to getCount() minus 1.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // The home item opens MainActivity and returns true to mark the event handled.
            case android.R.id.home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed(){
        // super is not called, so back does not finish this activity. It starts MainActivity on
        // top of it instead.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context lets Calligraphy apply the default font set in onCreate to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
