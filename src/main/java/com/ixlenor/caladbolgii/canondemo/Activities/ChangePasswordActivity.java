/*
 * Builds the shared signed-in frame with the password form in it, then sends the change. The
 * button shows the loading dialog and calls changePassword, whose listeners dismiss the dialog on
 * either outcome. A SUCCESS answer rewrites the saved password, clears sign_in and restarts
 * LoginActivity as a new task with the "creds" extra. onResume attaches the drawer listener from
 * BaseNavigationActivity and checks this screen's menu entry.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.PrefUtils;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Change password, from the drawer's account submenu: the old password and the new one twice go
 * to the server, whose message is shown. On success the saved credentials take the new password
 * and the app logs in again with them.
 */
public class ChangePasswordActivity extends BaseNavigationActivity {
    /**
     * Read only when the request is sent, not on each keystroke.
     */
    private TextView oldView, newView, confirmView;
    private View dialogView;
    private AlertDialog dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_signed);
        LinearLayout li = findViewById(R.id.content_navbar);
        // The frame's default content is dropped, so this form is its only child.
        li.removeAllViews();
        li.addView(getLayoutInflater().inflate(R.layout.content_change_password, null));
        li.setGravity(Gravity.TOP);

        Toolbar toolbar = findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the toolbar's drawer button to the drawer; syncState makes the icon match whether
        // the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        Spannable wordtoSpan = new SpannableString("CHANGE PASSWORD");
        // Both spans cover the whole title, so all of it is red and in the app font.
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, wordtoSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        wordtoSpan.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.title_signed)).setText(wordtoSpan);

        findViewById(R.id.store_locator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegular(FindStoresActivity.class);
            }
        });

        oldView = findViewById(R.id.old_password);
        newView = findViewById(R.id.new_password);
        confirmView = findViewById(R.id.confirm_password);

        dialogView = getLayoutInflater().inflate(R.layout.loading_dialog, null);
        // One dialog, built once and shown for each attempt; touches outside it do not close it,
        // only the answer or the error does.
        dialogBuilder = new AlertDialog.Builder(this).create();
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);
        dialogBuilder.setCanceledOnTouchOutside(false);

        findViewById(R.id.change_pass_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.show();
                ((TextView) dialogView.findViewById(R.id.loading_text)).setText("Changing your password...");
                changePassword();
            }
        });
    }

    public void changePassword() {
        // Captured at send time, so the password saved on success is the one that was sent, even
        // if the field changes meanwhile.
        final String newPass = newView.getText().toString();
        // All three fields go to the server as typed; nothing on this side checks that the new
        // password and its confirmation match.
        requestManager.doRequest().changePassword(userID.toString(), oldView.getText().toString(), newPass,
                confirmView.getText().toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first, so the dialog closes on every answer, whether it parses or not.
                dialogBuilder.dismiss();
                try {
                    JSONObject main = new JSONObject(response);
                    // The server's MESSAGE is shown on failure as well as on success; a missing
                    // key throws and ends in the catch.
                    Toast.makeText(getApplicationContext(), main.getString("MESSAGE"), Toast.LENGTH_LONG).show();
                    // Only the exact string SUCCESS counts.
                    if (Objects.equals(main.getString("RESULT"), "SUCCESS")) {
                        // The saved credentials follow the new password, and log in again with it.
                        PrefUtils.setStringPreference(act, "pass", newPass);
                        PrefUtils.setBooleanPreference(act, "sign_in", false);
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.putExtra("creds", true);
                        // Clears the task, so back cannot return to a screen of the old session.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    Log.d("JSON Exception1", e.toString());
                    // A body that is not the expected JSON is reported as a connection error.
                    Toast.makeText(getApplicationContext(), "Error connecting. Please try again", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogBuilder.dismiss();
                Toast.makeText(getApplicationContext(), "Failed to connect to server please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Set on each resume, so the listener is in place whenever the screen is shown.
        navigationView.setNavigationItemSelectedListener(this);
        // The positions are fixed: item 1 of the submenu of drawer item 9. Reordering the drawer
        // menu changes which entry is checked, and a shorter menu would throw.
        navigationView.getMenu().getItem(9).getSubMenu().getItem(1).setChecked(true);
    }
}
