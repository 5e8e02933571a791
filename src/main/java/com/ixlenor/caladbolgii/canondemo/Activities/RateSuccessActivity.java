/*
 * Confirms that store rating has finished. It offers the signed-in navigation drawer, a store
 * locator shortcut and a done button that returns to the main screen. onCreate wires up the
 * toolbar, drawer toggle and navigation listener, styles the title and hooks up both buttons.
 * onNavigationItemSelected starts the screen for the chosen drawer item, clears the saved sign-in
 * on logout, or shows a version popup for About. The drawer is closed after every selection, and
 * onDestroy dismisses the popup if one was created.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.CanonApplication;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

import java.util.Objects;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RateSuccessActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    CanonApplication mApp;
    private View content;
    /**
     * Kept in a field so the close button and onDestroy can reach the popup that About shows. It
     * stays null until About is chosen.
     */
    private PopupWindow mPopupWindow;
    private SharedPreferences sharedPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_signed);
        mApp = ((CanonApplication) getApplicationContext());
        // The same preference file that logout clears and that the profile item reads user_type
        // from.
        sharedPref  = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        content = findViewById(R.id.rate_end);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is registered as the drawer listener and then synced, so the toolbar icon
        // matches the drawer's state from the start.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Marks the first drawer item as current on entry; closing the About popup restores this
        // same mark.
        navigationView.getMenu().getItem(0).setChecked(true);


        //modify title typeface
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/sanfrancisco.otf");
        Spannable myTitle = new SpannableString("RATE STORE");
        myTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, myTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        myTitle.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0, myTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView canonCustomTitle = findViewById(R.id.title_signed);
        canonCustomTitle.setText(myTitle);


        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/sanfrancisco.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );

        ImageButton iButton = findViewById(R.id.store_locator);
        // Opens the store finder on top of this screen.
        iButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FindStoresActivity.class);
                startActivity(intent);
            }
        });

        Button bButton = findViewById(R.id.done_button);
        bButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the main screen without finishing this one.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch starts its screen from the application context. The drawer-closing code
        // after the chain runs for every item.
        if (id == R.id.nav_promo) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_reg_purchase) {

            Intent intent = new Intent(getApplicationContext(), RegisterPurchaseActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_reg_hist) {

            Intent intent = new Intent(getApplicationContext(), RegistrationHistoryActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_credit) {

            Intent intent = new Intent(getApplicationContext(), CreditsRewardsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_stores) {

            Intent intent = new Intent(getApplicationContext(), FindStoresActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_logout) {
            // Logout resets the saved sign-in: putString with null removes user_name and pass,
            // sign_in becomes false and user_id becomes 0. commit writes synchronously, so the
            // values are saved before the main screen starts. The application object's sign-in
            // flag is also cleared.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("sign_in", false);
            editor.putString("user_name", null);
            editor.putString("pass", null);
            editor.putInt("user_id", 0);
            editor.commit();
            mApp.setSignin_state(false);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_stores) {

            Intent intent = new Intent(getApplicationContext(), FindStoresActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_profile) {

            // A missing user_type falls back to client-c, so only an explicit client-i opens the
            // individual profile editor. Any other value opens the corporate editor.
            if (Objects.equals(sharedPref.getString("user_type", "client-c"), "client-i")) {
                Intent intent2 = new Intent(getApplicationContext(), UpdateIndividualActivity.class);
                startActivity(intent2);
            } else {
                Intent intent2 = new Intent(getApplicationContext(), UpdateCorporateActivity.class);
                startActivity(intent2);
            }

        } else if (id == R.id.nav_changepass){

            Intent intent3 = new Intent(getApplicationContext(), ChangePasswordActivity.class);
            startActivity(intent3);

        } else if (id == R.id.nav_about){
            LayoutInflater layoutInflater
                    = (LayoutInflater)getApplicationContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.version_popup, null);

            // Get app version name.
            String versionNumber = "Unknown version. Please reinstall the app.";
            try {
                versionNumber = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (Exception ignored) {

            }

            TextView myText_version = popupView.findViewById(R.id.textView7);

            // Load San Francisco font
            Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/sanfrancisco.otf");
            myText_version.setTypeface(mTypeface);

            myText_version = popupView.findViewById(R.id.textView8);
            myText_version.setTypeface(mTypeface);
            myText_version.setText("Version " + versionNumber);

            // Creating the PopupWindow
            mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // Clicking on the login button inside the popup will close the popup
            View myCloseButton = popupView.findViewById(R.id.login_pop);

            myCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returning true below leaves About as the checked item, so closing the popup
                    // moves the check back to the first item.
                    mPopupWindow.dismiss();
                    // Set the first nav drawer item as the checked item
                    NavigationView navigationView = findViewById(R.id.nav_view);
                    navigationView.getMenu().getItem(0).setChecked(true);
                }
            });


            mPopupWindow.showAtLocation(content, Gravity.CENTER, 0, 0);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the chosen item as selected in the drawer.
        return true;
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when its activity is destroyed leaks its window, so it is
        // dismissed first. The null check covers the case where About was never chosen.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Lets Calligraphy apply the configured font to views inflated in this screen.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
