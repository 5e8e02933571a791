/*
 * Sets up the signed-in frame with a tabbed pager in it. onCreate fills the frame, wires the
 * toolbar and the drawer, checks drawer item 3, and sets the title and the store locator. Only
 * after that does it attach CreditsPageAdapter to the pager, link the tabs to the pager and pick
 * the first page from the intent. Back closes an open drawer before it leaves the screen.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.Fragments.PointsFragment;
import com.ixlenor.caladbolgii.canondemo.Fragments.RedeemedRewardsFragment;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

/**
 * The member's points with the merchants to redeem them at, and the rewards already redeemed, as two
 * pages inside the shared navigation frame. The extra "goto_rewards" opens the redeemed page.
 */
public class CreditsRewardsActivity extends BaseNavigationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_signed);

        LinearLayout frame = findViewById(R.id.content_navbar);
        // Replaces the frame's default content with the pager layout.
        frame.removeAllViews();
        frame.addView(getLayoutInflater().inflate(R.layout.layout_credits_rewards, null));
        frame.setGravity(Gravity.TOP);

        Toolbar toolbar = findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the toolbar button to the drawer; syncState sets the icon to the drawer's current
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer taps go to BaseNavigationActivity.onNavigationItemSelected; the listener is set
        // once here, not on resume.
        navigationView.setNavigationItemSelectedListener(this);
        // The position is fixed, so reordering the drawer menu changes which entry is checked.
        navigationView.getMenu().getItem(3).setChecked(true);

        Spannable word = new SpannableString("CREDITS AND REWARDS");
        word.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, word.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        word.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.title_signed)).setText(word);

        findViewById(R.id.store_locator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegular(FindStoresActivity.class);
            }
        });

        ViewPager pager = findViewById(R.id.credits_pager);
        pager.setAdapter(new CreditsPageAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.credits_tabs)).setupWithViewPager(pager);
        // Without the extra, the default false opens page 0.
        pager.setCurrentItem(getIntent().getBooleanExtra("goto_rewards", false) ? 1 : 0);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press; the screen only goes back when the drawer is
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Page 0 is the points and merchants, page 1 the redeemed rewards.
     */
    private class CreditsPageAdapter extends FragmentPagerAdapter {

        CreditsPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives PointsFragment and any other position gives the redeemed one;
            // FragmentPagerAdapter keeps the fragments it gets and calls this only for a page it
            // has none for.
            return position == 0 ? PointsFragment.newInstance("Points") : RedeemedRewardsFragment.newInstance("Redeemed");
        }

        @Override
        public int getCount() {
            // Must agree with the two branches of getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These are the titles that setupWithViewPager puts on the tabs.
            return position == 0 ? "POINTS" : "REDEEMED";
        }
    }
}
