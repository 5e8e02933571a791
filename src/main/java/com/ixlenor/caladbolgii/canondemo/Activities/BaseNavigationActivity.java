/*
 * Handles each tap in the navigation drawer for the screens that extend this class. Each branch
 * opens a screen with startRegular, clears the saved login, or shows the about popup. After every
 * branch the drawer is closed and the method returns true. The logout and profile branches use the
 * preferences file named by R.string.preference_file_key.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.R;

import java.util.Objects;

/**
 * A screen with the navigation drawer: its items open the app's screens, the about popup, or log out.
 */
public class BaseNavigationActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept as a field so that the popup's close button can dismiss it.
     */
    private PopupWindow mPopupWindow;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opened for every tap, though only the logout and profile branches use it.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        if (id == R.id.nav_promo) {
            startRegular(MainActivity.class);
        } else if (id == R.id.nav_login) {
            startRegular(LoginActivity.class);
        } else if (id == R.id.nav_reg_purchase) {
            startRegular(RegisterPurchaseActivity.class);
        } else if (id == R.id.nav_reg_hist) {
            startRegular(RegistrationHistoryActivity.class);
        } else if (id == R.id.nav_credit) {
            startRegular(CreditsRewardsActivity.class);
        } else if (id == R.id.nav_stores) {
            startRegular(FindStoresActivity.class);
        } else if (id == R.id.nav_terms) {
            startRegular(TermsActivity.class);
        } else if (id == R.id.nav_logout) {
            // The same keys of the same preferences file that login wrote.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("sign_in", false);
            editor.putString("user_name", null);
            editor.putString("pass", null);
            editor.putInt("user_id", 0);
            // commit writes before it returns, so the cleared values are stored before
            // MainActivity starts.
            editor.commit();
            // The application object keeps its own sign-in flag, which is cleared as well.
            canonApplication.setSignin_state(false);
            // No task flags are set here, so the earlier screens stay on the back stack.
            startRegular(MainActivity.class);
        } else if (id == R.id.nav_profile) {
            // Only "client-i" opens the individual form; any other type, or none saved, opens the
            // corporate one.
            if (Objects.equals(sharedPref.getString("user_type", "client-c"), "client-i")) {
                startRegular(UpdateIndividualActivity.class);
            } else {
                startRegular(UpdateCorporateActivity.class);
            }
        } else if (id == R.id.nav_changepass) {
            startRegular(ChangePasswordActivity.class);
        } else if (id == R.id.nav_about) {
            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.version_popup, null);

            // Shown if the package lookup throws.
            String versionNumber = "Unknown version. Please reinstall the app.";
            try {
                versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception ignored) {
            }

            Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/sanfrancisco.otf");
            // textView7 only takes the font; textView8 takes the font and the version text.
            TextView myText_version = popupView.findViewById(R.id.textView7);
            myText_version.setTypeface(mTypeface);
            myText_version = popupView.findViewById(R.id.textView8);
            myText_version.setTypeface(mTypeface);
            myText_version.setText("Version " + versionNumber);

            // The popup fills the window in both directions.
            mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            popupView.findViewById(R.id.login_pop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    NavigationView navigationView = findViewById(R.id.nav_view);
                    // Returning true below marks the about item as selected, so closing the popup
                    // checks item 0 again.
                    navigationView.getMenu().getItem(0).setChecked(true);
                }
            });
            mPopupWindow.showAtLocation((View) findViewById(R.id.drawer_layout), Gravity.CENTER, 0, 0);
        }

        // Runs after every branch, the popup one included, so the drawer closes behind the popup.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
