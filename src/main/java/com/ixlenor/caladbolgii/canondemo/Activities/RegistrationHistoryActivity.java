/*
 * Shows the signed-in member's product registrations for a chosen date range inside the shared
 * navigation-drawer screen. onCreate puts this screen's layout into the drawer frame and then
 * calls initListeners. initListeners fills the member header, wires two date pickers and pre-fills
 * the range with the current month. refresh_history posts the user id and both period texts,
 * parses the reply into parallel static arrays and binds them to the history list through
 * RegisterHistoryAdapter. It runs on every onResume, and again whenever a picked date leaves both
 * period fields holding a full yyyy-MM-dd value.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlenor.caladbolgii.canondemo.Adapters.RegisterHistoryAdapter;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.PrefUtils;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationHistoryActivity extends BaseNavigationActivity {


    /**
     * Parallel arrays indexed by row position, so entry i of each describes the same registration.
     * Being static, they are replaced wholesale on each successful reply and are not tied to any
     * one instance of the screen.
     */
    public static String dateList[];
    public static String dealerList[];
    public static String categoryList[];
    public static String modelList[];
    public static Integer pointList[];
    public static String itemList[];

    /**
     * Loading dialog of the latest refresh_history call. Each call creates a new one and
     * overwrites this reference, and the response handlers close whichever dialog it points to at
     * that moment.
     */
    private AlertDialog dialogBuilder;
    private View dialogView;

    /**
     * date writes the start field and date2 the end field, and both write through the one shared
     * myCalendar.
     */
    DatePickerDialog.OnDateSetListener date, date2;
    TextView period_from, period_to;
    /**
     * Shared scratch calendar for both pickers; after a pick it holds that picked day, not either
     * end of the range.
     */
    Calendar myCalendar;

    @Override
    @SuppressWarnings("unused")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_signed);

        // The drawer layout's content container is emptied and this screen's layout is inflated
        // into it, so later lookups by id find views in that layout or in the drawer shell.
        LinearLayout frame = findViewById(R.id.content_navbar);
        frame.removeAllViews();
        frame.removeAllViewsInLayout();
        frame.addView(getLayoutInflater().inflate(R.layout.activity_registration_history, null));
        frame.setGravity(Gravity.TOP);

        Toolbar toolbar = findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Marks the third drawer entry as checked; onResume and onRestart set it again.
        navigationView.getMenu().getItem(2).setChecked(true);

        Typeface mTypeface = Typeface.createFromAsset(getAssets(),"fonts/sanfrancisco.otf");

        Spannable word = new SpannableString("REGISTRATION HISTORY");

        // The title is coloured red and set in the bundled font across its whole length.
        word.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0 , word.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        word.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0 , word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView title = findViewById(R.id.title_signed);

        title.setText(word);

        myCalendar = Calendar.getInstance();

        period_from = findViewById(R.id.text_from);
        period_to = findViewById(R.id.text_until);

        // Runs after period_from and period_to are found, because initListeners attaches click
        // handlers to both and writes the default range into them.
        initListeners();
    }

    /**
     * Both pickers are built once, in initListeners, from the calendar's date at that moment. Each
     * therefore opens on the day the screen was created, not on the text currently shown in its
     * field.
     */
    private DatePickerDialog fromPicker, toPicker;

    public void initListeners() {

        Typeface myCustomFont = Typeface.defaultFromStyle(Typeface.BOLD);

        TextView head1 = findViewById(R.id.membertxt);
        head1.setTypeface(myCustomFont);
        TextView head2 = findViewById(R.id.accounttxt);
        head2.setTypeface(myCustomFont);
        TextView head3 = findViewById(R.id.periodtxt);
        head3.setTypeface(myCustomFont);

        ImageButton store_locator = findViewById(R.id.store_locator);

        store_locator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FindStoresActivity.class);
                startActivity(intent);
            }
        });

        TextView name = findViewById(R.id.member_name);

        // An absent preference comes back as null, and the concatenation below renders it as the
        // text null.
        String first_name = PrefUtils.getStringPreference(context, "first_name", null);
        String last_name = PrefUtils.getStringPreference(context, "last_name", null);

        name.setText(first_name + " " + last_name);

        TextView account_type = findViewById(R.id.account_type);
        String user_type = PrefUtils.getStringPreference(context, "user_type", null);

        // Objects.equals accepts null, so a missing user_type falls to Individual; only the exact
        // value client-c shows Corporate.
        if(Objects.equals(user_type, "client-c")) {
            account_type.setText("Corporate");
        } else {
            account_type.setText("Individual");
        }

        date2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Picker months are zero-based, like Calendar.MONTH, so they are stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                period_to.setText(sdf.format(myCalendar.getTime()));

                // yyyy-MM-dd always yields ten characters (four, two and two digits plus two
                // dashes). The list therefore reloads only once both ends hold a full date.
                if(period_from.getText().toString().length() == 10 && period_to.getText().toString().length() == 10) {
                    refresh_history();
                }
            }

        };

        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                period_from.setText(sdf.format(myCalendar.getTime()));

                // Same completeness check as in date2, so picking the start date also reloads when
                // both fields are filled.
                if(period_from.getText().toString().length() == 10 && period_to.getText().toString().length() == 10) {
                    refresh_history();
                }
            }

        };

        // Each dialog captures its listener and the calendar's fields as they are now, when
        // myCalendar still holds the time it was created with in onCreate.
        fromPicker = new DatePickerDialog(RegistrationHistoryActivity.this, date , myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        toPicker = new DatePickerDialog(RegistrationHistoryActivity.this, date2 , myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));

        period_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromPicker.show();
            }
        });

        period_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPicker.show();
            }
        });

        // Default period: first to last day of the current month
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Calendar.MONTH is zero-based. getActualMaximum gives this month's real length, for
        // example 30 for a 30-day month.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int max_date = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The log tag carries the month's day count, and the message is the year followed directly
        // by the zero-based month.
        Log.e("max" + max_date, year + "" + month);

        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // Setting day 1 and formatting gives the month's first day. The same calendar then moves
        // to max_date for the last day, so a 30-day month runs from day 01 to day 30.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // setText does not fire the date-set callbacks, so writing the defaults starts no request;
        // onResume loads them.
        period_from.setText(sdf.format(calendar.getTime()));

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, max_date);

        period_to.setText(sdf.format(calendar.getTime()));
    }

    public void refresh_history() {

        // A fresh loading dialog is shown before the request. Taps outside it do not close it, so
        // it stays up until a handler below dismisses it.
        dialogView = getLayoutInflater().inflate(R.layout.loading_dialog, null);
        AlertDialog.Builder dialogBuilder_success = new AlertDialog.Builder(this);
        dialogBuilder = dialogBuilder_success.create();
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);
        dialogBuilder.show();
        dialogBuilder.setCanceledOnTouchOutside(false);

        TextView loading_text = dialogView.findViewById(R.id.loading_text);
        loading_text.setText("Retrieving product registration history...");

        // The period texts are sent exactly as displayed, in yyyy-MM-dd form.
        requestManager.doRequest().getRegistrationHistory(userID.toString(), period_from.getText().toString(), period_to.getText().toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // If the body is not JSON this object stays empty, so getString("RESULT") below
                // throws JSONException and the error-toast path runs.
                JSONObject jsonMainNode = new JSONObject();
                try {
                    jsonMainNode = new JSONObject(response);
                } catch (Exception e) {
                    Log.d("JSON Exception1", e.toString());
                }

                try {

                    if(Objects.equals(jsonMainNode.getString("RESULT"), "SUCCESS")) {

                        JSONArray jsonArray = jsonMainNode.getJSONArray("DATA");

                        // All six arrays are sized to the DATA length. An empty DATA array gives
                        // zero rows, and the list then shows its empty view.
                        dateList = new String[jsonArray.length()];
                        dealerList = new String[jsonArray.length()];
                        itemList = new String[jsonArray.length()];
                        categoryList = new String[jsonArray.length()];
                        modelList = new String[jsonArray.length()];
                        pointList = new Integer[jsonArray.length()];

                        for (int i = 0; i < jsonArray.length(); i++) {

                            dateList[i] = jsonArray.getJSONObject(i).getString("date_created");
                            // Row numbers are 1-based, so the third record gets "3".
                            itemList[i] = Integer.toString(i + 1);

                            // When the dealer field reads as the text "null", the other_dealer
                            // value is shown instead.
                            if(Objects.equals(jsonArray.getJSONObject(i).getString("dealer"), "null")) {
                                dealerList[i] = jsonArray.getJSONObject(i).getString("other_dealer");
                            } else {
                                dealerList[i] = jsonArray.getJSONObject(i).getString("dealer");
                            }

                            modelList[i] = jsonArray.getJSONObject(i).getString("model");
                            categoryList[i] = jsonArray.getJSONObject(i).getString("category");
                            // points_earned arrives as text and must be an integer string.
                            // Integer.valueOf throws NumberFormatException for anything else,
                            // which is handled with the JSONException below.
                            pointList[i] = Integer.valueOf(jsonArray.getJSONObject(i).getString("points_earned"));
                        }

                        ListView list = findViewById(R.id.history_list);

                        list.setFocusable(false);
                        list.setAdapter(new RegisterHistoryAdapter(getApplicationContext(), dateList, modelList, dealerList, categoryList, pointList));
                        list.setEmptyView(findViewById(R.id.empty));

                        dialogBuilder.dismiss();

                    } else {
                        Toast.makeText(getApplicationContext(), "Error retrieving purchase history", Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error retrieving purchase history", Toast.LENGTH_SHORT).show();
                    dialogBuilder.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the dialog and logs; the list keeps whatever rows
                // it already had.
                dialogBuilder.dismiss();
                Log.d("Error.Response", "Retrieve user history failed");
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is shut.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return to the foreground with whatever range the period fields hold; on
        // first start these are the defaults from initListeners.
        refresh_history();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navigationView.getMenu().getItem(2).setChecked(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Restores the drawer listener and checked entry when the screen comes back from the
        // stopped state.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navigationView.getMenu().getItem(2).setChecked(true);
    }
}
