/*
 * Runs the sign-in screen. The typed username and password go to the request manager, and a
 * SUCCESS reply is stored in preferences, push topics are renewed, and the user moves on to the
 * next screen. Three intent extras steer the flow: "creds" starts an automatic login with saved
 * credentials, "register" picks the screen opened after login, and "code" is passed on to that
 * screen. The loading dialog is built in onCreate before any login can start, because both login
 * callbacks dismiss it. onResume and onRestart leave this screen at once when the "sign_in"
 * preference is already true.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.PrefUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseNavigationActivity {

    private TextView user, pass, reg, forgot;
    private Button loginButton;
    private View content;
    /**
     * Read from the "code" extra, 0 when absent, and only forwarded unchanged to
     * RegisterPurchaseActivity after a successful login.
     */
    private Integer code;
    /**
     * When true, a successful login opens RegisterPurchaseActivity with code instead of
     * MainActivity.
     */
    private boolean register = false;
    /**
     * When true, onCreate ends by logging in with the stored "user_name" and "pass" preferences.
     */
    private boolean creds;
    private ImageButton storeButton;
    /**
     * The loading dialog's view and the dialog are created once in onCreate and reused for every
     * login attempt.
     */
    private View dialogView;
    private AlertDialog dialogBuilder;
    /**
     * Replaced with a new popup on every tap of the register link, so the login-pop listener
     * dismisses whichever popup was shown last.
     */
    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_login);
        user = findViewById(R.id.username);
        pass = findViewById(R.id.password);
        content = findViewById(R.id.content_main);
        loginButton = findViewById(R.id.login_button);
        storeButton = findViewById(R.id.store_locator);
        reg = findViewById(R.id.register);
        forgot = findViewById(R.id.forgotpass);
        Intent intent = getIntent();
        code = intent.getIntExtra("code", 0);
        register = intent.getBooleanExtra("register", false);
        creds = intent.getBooleanExtra("creds", false);

        //Setup the Toolbar for this activity
        Toolbar toolbar = findViewById(R.id.login_toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        // Each tap inflates a fresh sign-up popup that offers individual or corporate
        // registration, or a way back to login.
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //inflate the sign-up popup layout
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                View container = inflater.inflate(R.layout.signup_popup, null);

                Button individual = container.findViewById(R.id.individual_reg);
                Button corporate = container.findViewById(R.id.corporate_reg);
                View loginPop = container.findViewById(R.id.login_pop);

                // The popup fills the whole screen, so it covers the login form until it is
                // dismissed.
                mPopupWindow = new PopupWindow(container, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                individual.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), CreateIndividualActivity.class);
                        startActivity(intent);
                    }
                });

                corporate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), CreateCorporateActivity.class);
                        startActivity(intent);
                    }
                });

                loginPop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the popup returns to the login form, and the second drawer item
                        // is checked again, the same one onResume and onRestart check.
                        mPopupWindow.dismiss();
                        NavigationView navView = findViewById(R.id.nav_view);
                        navView.getMenu().getItem(1).setChecked(true);
                    }
                });
                // Anchored to the main content view and centred with no offset.
                mPopupWindow.showAtLocation(content, Gravity.CENTER, 0, 0);

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request starts, and both the success and error
                // listeners dismiss it.
                dialogBuilder.show();
                TextView msg = dialogView.findViewById(R.id.loading_text);
                msg.setText("Logging in, please wait...");

                login();
            }
        });

        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FindStoresActivity.class);
                startActivity(intent);
            }
        });

        // This is built after the listeners are set but before the creds auto-login below, so the
        // performClick there finds a ready dialog.
        dialogView = getLayoutInflater().inflate(R.layout.loading_dialog, null);
        dialogBuilder = new AlertDialog.Builder(this).create();
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);
        dialogBuilder.setCanceledOnTouchOutside(false);

        //logs in with the saved credentials
        if (creds) {
            // Fills the fields from the saved values, and performClick then follows the same path
            // as a user tap: show the dialog, then login().
            user.setText(PrefUtils.getStringPreference(context, "user_name", null));
            pass.setText(PrefUtils.getStringPreference(context, "pass", null));
            loginButton.performClick();
        }
    }

    /**
     * Reads both fields when called, sends them through the request manager, and handles the reply
     * in the two listeners below.
     */
    public void login() {
        String username = user.getText().toString();
        String password = pass.getText().toString();

        requestManager.doRequest().login(username, password, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first so that every later exit path, including the early return,
                // leaves no dialog on screen.
                dialogBuilder.dismiss();
                JSONObject objResponse = null;
                try{
                    objResponse = new JSONObject(response);
                } catch (Exception e){
                    Log.d("JSON Exception1", e.toString());
                }
                // A reply that does not parse as JSON ends handling here silently, and the typed
                // fields are kept.
                if (objResponse == null) {
                    return;
                }
                try {
                    // Only a RESULT of exactly "SUCCESS" counts as a login, and any other value is
                    // treated as wrong credentials. A missing key makes getString throw, and the
                    // catch below handles it.
                    if (Objects.equals(objResponse.getString("RESULT"), "SUCCESS")) {
                        Log.e("Success", "Login");
                        final JSONObject jsonData = objResponse.getJSONObject("DATA");
                        // The credentials are saved from the text fields before the fields are
                        // cleared further down. The "creds" auto-login later reads these two keys.
                        PrefUtils.setStringPreference(act, "user_name", user.getText().toString());
                        PrefUtils.setStringPreference(act, "pass", pass.getText().toString());
                        PrefUtils.setStringPreference(act, "user_type", jsonData.getString("user_type"));
                        PrefUtils.setStringPreference(act, "first_name", jsonData.getString("first_name"));
                        PrefUtils.setStringPreference(act, "last_name", jsonData.getString("last_name"));
                        PrefUtils.setBooleanPreference(act, "sign_in", true);
                        // If DATA lacks any of these keys, a JSONException skips to the catch, so
                        // preferences written before it stay set and no navigation happens.
                        PrefUtils.setIntPreference(act, "user_id", jsonData.getInt("id"));

                        //unsubscribing from previous topics by deleting the instance ID
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String iid = FirebaseInstanceId.getInstance().getId();
                                try {
                                    FirebaseInstanceId.getInstance().deleteInstanceId();
                                } catch (Exception e){
                                    e.printStackTrace();
                                    Log.e(iid, "unsubscribe error");
                                }

                                //subscribing to new topics, after the deletion so that it can't wipe them
                                try {
                                    // Topic names are built from DATA values. For example, a
                                    // "gender" of "F" gives the topic "gender-F". If one getString
                                    // fails, the later subscriptions in this block are skipped.
                                    FirebaseMessaging.getInstance().subscribeToTopic("gender-" + jsonData.getString("gender"));
                                    FirebaseMessaging.getInstance().subscribeToTopic("age-" + jsonData.getString("age_group"));
                                    FirebaseMessaging.getInstance().subscribeToTopic("location-" + jsonData.getString("location"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // The fields are cleared only after their values are saved and jsonData is
                        // read, so the thread above does not depend on them.
                        user.setText("");
                        pass.setText("");

                        // The register extra picks the destination, and both branches mark it with
                        // "sign_in" set to true.
                        if (!register) {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("sign_in", true);
                            // These flags clear the task, so pressing back from the new screen
                            // does not return to this login screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(getApplicationContext(), RegisterPurchaseActivity.class);
                            intent.putExtra("code", code);
                            intent.putExtra("sign_in", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // A wrong login clears both fields and shows a toast, and the user stays
                        // on this screen.
                        Toast.makeText(getApplicationContext(), "Wrong Username/Password. Please reenter your credentials and try again", Toast.LENGTH_SHORT).show();
                        user.setText("");
                        pass.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error.Response", "Didn't work");
                // On a network failure the typed credentials are kept, so the user can simply tap
                // login again.
                Toast.makeText(getApplicationContext(), "Connection Error. Please try again.", Toast.LENGTH_SHORT).show();
                dialogBuilder.dismiss();
            }
        });
    }

    @Override
    public void onResume () {
        super.onResume();

        // A login stored in preferences sends the user straight to MainActivity. The drawer setup
        // below still runs either way.
        if (PrefUtils.getBooleanPreference(context, "sign_in", false)) {
            startClearStack(MainActivity.class);
        }

        NavigationView navView = findViewById(R.id.nav_view);
        // The activity itself handles drawer item selection, and index 1 is marked as the current
        // entry.
        navView.setNavigationItemSelectedListener(this);
        navView.getMenu().getItem(1).setChecked(true);
    }

    @Override
    public void onRestart () {
        // Repeats the onResume checks when the activity comes back from the stopped state.
        super.onRestart();

        if (PrefUtils.getBooleanPreference(context, "sign_in", false)) {
            //Go to MainActivity when already signed in
            startClearStack(MainActivity.class);
        }

        NavigationView navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        navView.getMenu().getItem(1).setChecked(true);
    }
}
