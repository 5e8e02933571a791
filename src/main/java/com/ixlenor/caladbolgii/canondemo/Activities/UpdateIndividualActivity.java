/*
 * Shows a profile-editing form inside the shared navigation layout, fills it from the server and
 * sends the edited values back. onCreate inflates the form and wires its views, and initListeners
 * attaches one TextWatcher per required field, each keeping a boolean flag that
 * enableButtonChecker combines to enable the update button. On onResume, getCities builds the
 * label-to-code city maps and a searchable city picker, then calls getUserInformation, which needs
 * the reverse map to show the saved city. On a tap of the update button, updateUserInformation
 * turns the chosen city label back into its code and posts every field. One loading dialog is
 * shared by all three requests, and each handled response path dismisses it.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlenor.caladbolgii.canondemo.Adapters.CityListAdapter;
import com.ixlenor.caladbolgii.canondemo.Models.CityItemModel;
import com.ixlenor.caladbolgii.canondemo.Models.CityParser;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests through requestManager and userID, which this class does not declare, so it
 * relies on BaseNavigationActivity for them.
 */
public class UpdateIndividualActivity extends BaseNavigationActivity {
    private Button register;
    private Spinner spinner;
    /**
     * cityView and cityText are both looked up from R.id.reg_citynum, so they refer to the same
     * view.
     */
    private TextView bdayView, mobileView, fView, lview, cityView, mailView, addressTextView, cityText, addressView, birthdayTextView;
    private DatePickerDialog.OnDateSetListener date;
    private Calendar myCalendar;
    /**
     * Maps a "City, Province" label to its numeric city code. getCities rebuilds it, and
     * updateUserInformation reads it to send the code instead of the label.
     */
    private HashMap<String, Integer> cities;
    /**
     * Reverse of cities, from code to label, used to show the city saved on the server.
     */
    private HashMap<Integer, String> cities_rev;
    /**
     * Labels in the order the server returned them, given to the city picker's adapter.
     */
    private ArrayList<String> cityList;
    /**
     * One loading dialog reused for the initial load and for the update; its text is swapped
     * through the loading_text view inside dialogView.
     */
    private AlertDialog dialogBuilder;
    private View dialogView;
    /**
     * One flag per form field, written only by that field's TextWatcher; enableButtonChecker reads
     * every one except gender.
     */
    private boolean fname = false,
            lname = false,
            email = false,
            mnum = false,
            city = false,
            gender = false,
            birthday = false,
            address = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_signed);
        LinearLayout li = findViewById(R.id.content_navbar);
        // Clears the container so that only the inflated update form is shown under the toolbar.
        li.removeAllViews();
        li.removeAllViewsInLayout();
        View sub = getLayoutInflater().inflate(R.layout.content_update_individual, null);
        li.addView(sub);
        li.setGravity(Gravity.TOP);

        // Initialize Toolbar
        Toolbar toolbar = findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);

        // Side Drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Ties the toolbar's drawer icon to the drawer; syncState then sets the icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Setup font
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/sanfrancisco.otf");

        // Setup title font colors
        Spannable wordtoSpan = new SpannableString("UPDATE PROFILE");
        // The colour span and the font span both cover the whole title, from index 0 to its
        // length.
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, wordtoSpan.length(), Spannable
                .SPAN_INCLUSIVE_INCLUSIVE);
        wordtoSpan.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0, wordtoSpan.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView actionTitle = findViewById(R.id.title_signed);
        actionTitle.setText(wordtoSpan);

        register = findViewById(R.id.update_button);
        // Starts disabled; only enableButtonChecker turns it on, once every required field has
        // text.
        register.setEnabled(false);
        // Placeholder map; getCities replaces it with one filled from the server.
        cities = new HashMap<String, Integer>();
        cityText = findViewById(R.id.reg_citynum);
        mobileView = findViewById(R.id.reg_mobile);
        addressTextView = findViewById(R.id.reg_address);
        birthdayTextView = findViewById(R.id.reg_birthday);
        cityView = findViewById(R.id.reg_citynum);
        mailView = findViewById(R.id.reg_email);
        lview = findViewById(R.id.reg_lname);
        fView = findViewById(R.id.reg_fname);
        spinner = findViewById(R.id.reg_gender);

        // initListeners also shows the loading dialog, which is up before onResume starts the city
        // request.
        initListeners();

    }

    public void initListeners() {
        // Shows the loading dialog with the update message before sending; the dismissal happens
        // in updateUserInformation's response handlers.
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer cityCode = cities.get(cityText.getText().toString());
                dialogBuilder.show();
                TextView message = dialogView.findViewById(R.id.loading_text);
                message.setText("Updating Account details...");

                updateUserInformation();
            }
        });

        // Gender

        ArrayAdapter<CharSequence> staticAdapter = ArrayAdapter
                .createFromResource(this, R.array.gender_arrays, R.layout.spinner_custom);

        // Specify the layout to use when the list of choices appears
        staticAdapter.setDropDownViewResource(R.layout.spinner_dropdown_custom);

        // Apply the adapter to the spinner
        spinner.setAdapter(staticAdapter);
        spinner.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        // Opens FindStoresActivity on top of this screen.
        ImageButton storeLocator = findViewById(R.id.store_locator);
        storeLocator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent locate = new Intent(getApplicationContext(), FindStoresActivity.class);
                startActivity(locate);
            }

        });

        // Each field's watcher keeps one flag. The flag turns true whenever characters are
        // inserted (count > 0) and false only when the field becomes empty, so deletions that leave
        // text keep it true.
        fView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                // Example: typing "A" into an empty field gives count 1, so the flag becomes true;
                // deleting it gives count 0 with length 0, so it becomes false.
                if (count > 0) {
                    fname = true;
                } else if (c.length() == 0) {
                    fname = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        lview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                if (count > 0) {
                    lname = true;
                } else if (c.length() == 0) {
                    lname = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        mailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                if (count > 0) {
                    email = true;
                } else if (c.length() == 0) {
                    email = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        // setText from the city picker or from getUserInformation also fires this watcher, so a
        // loaded or picked city sets the flag.
        cityView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                if (count > 0) {
                    city = true;
                } else if (c.length() == 0) {
                    city = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        // Text set by updateLabel or by getUserInformation fires this watcher just like typing.
        birthdayTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                if (count > 0) {
                    birthday = true;
                } else if (c.length() == 0) {
                    birthday = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        addressTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                if (count > 0) {
                    address = true;
                } else if (c.length() == 0) {
                    address = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        mobileView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                if (count > 0) {
                    mnum = true;
                } else if (c.length() == 0) {
                    mnum = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        // Starts at the current date and keeps the last picked date, so the picker reopens there.
        // It is not read back from the loaded birthday text.
        myCalendar = Calendar.getInstance();
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
                // unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };

        birthdayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new picker on each tap, seeded from myCalendar; date writes the result
                // back.
                new DatePickerDialog(UpdateIndividualActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The loading layout is inflated once and reused for every request, set on the dialog with
        // zero padding.
        dialogView = getLayoutInflater().inflate(R.layout.loading_dialog, null);
        dialogBuilder = new AlertDialog.Builder(this).create();
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);
        // Shown as soon as the listeners are set. The getCities and getUserInformation handlers
        // dismiss it.
        dialogBuilder.show();
        TextView loading_message = dialogView.findViewById(R.id.loading_text);
        loading_message.setText("Retrieving account details...");

    }

    /**
     * Example: year 1990, monthOfYear 4 and day 7 are formatted as "1990-05-07". Locale.US keeps
     * the digits ASCII whatever the device locale is.
     */
    private void updateLabel() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        // Setting the text fires the birthday watcher, which sets its flag and rechecks the
        // button.
        birthdayTextView.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * The button is enabled only when all seven field flags are true: first name, last name,
     * email, city, mobile, birthday and address. The gender flag is never read
     * here, and the button's background follows the enabled state.
     */
    private void enableButtonChecker() {
        // The & operator on booleans evaluates every operand and gives the same result as &&.
        // Example: every flag true except mnum makes req false, so the button is grayed and
        // disabled.
        boolean req1 = fname & lname & email & city;
        boolean add = birthday & address;
        boolean req = mnum & birthday & address;

        if ((req1 & add & req & birthday & address)) {
            register.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_button));
            register.setEnabled(true);
        } else {
            register.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_button_gray));
            register.setEnabled(false);
        }
    }

    /**
     * Reads every field at the time of the tap and posts them together. The success handler leaves
     * for MainActivity; the failure handlers keep the form as edited.
     */
    public void updateUserInformation() {
        // The lookup expects the city text to equal one of the "City, Province" labels built in
        // getCities. Example: "Alpha, East" mapped to 12 is sent as "12".
        Integer cityCode = cities.get(cityText.getText().toString());
        String fName = fView.getText().toString();
        String city = cityCode.toString();
        String lName = lview.getText().toString();
        String email = mailView.getText().toString();
        // Gender is sent as the text shown in the spinner, not as its index.
        String gender = spinner.getSelectedItem().toString();
        String mobile = mobileView.getText().toString();
        String address = addressTextView.getText().toString();
        String birthday = birthdayTextView.getText().toString();

        requestManager.doRequest().updateUserInfo(userID.toString(), fName, lName, email, mobile, city, gender, birthday, address, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If the response is not valid JSON, main stays an empty object, so
                // getString("RESULT") below throws JSONException and the generic error toast is
                // shown.
                JSONObject main = new JSONObject();
                try {
                    main = new JSONObject(response);
                } catch (Exception e) {
                    Log.d("JSON Exception1", e.toString());
                }

                try {
                    final String RESULT = main.getString("RESULT");
                    // MESSAGE is read before the branch, so a response without MESSAGE goes to the
                    // JSONException path even when RESULT is SUCCESS.
                    final String MESSAGE = main.getString("MESSAGE");
                    // On SUCCESS, MainActivity is started without calling finish, so this screen
                    // stays on the back stack. Any other RESULT shows the server's MESSAGE and
                    // stays on the form.
                    if (Objects.equals(RESULT, "SUCCESS")) {
                        Log.e("Success", "Boo");
                        Toast.makeText(getApplicationContext(), "Your profile has been updated", Toast.LENGTH_LONG).show();
                        dialogBuilder.dismiss();
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), MESSAGE, Toast.LENGTH_LONG).show();
                        dialogBuilder.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error connecting. Please try again", Toast.LENGTH_LONG).show();
                    dialogBuilder.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only logs and closes the dialog, with no message to the user.
                Log.e("Error.Response", "Didn't work " + error);
                dialogBuilder.dismiss();
            }
        });

    }

    /**
     * Must run after getCities has filled cities_rev, which is why the getCities success handler
     * is what calls it.
     */
    public void getUserInformation() {

        requestManager.doRequest().getUserInfo(userID.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject main = new JSONObject();
                try {
                    main = new JSONObject(response);
                } catch (Exception e) {
                    Log.d("JSON Exception1", e.toString());
                }

                try {
                    final String RESULT = main.getString("RESULT");
                    if (Objects.equals(RESULT, "SUCCESS")) {
                        // Every key is read with a getter that throws when the key is missing. A
                        // missing key jumps to the catch, leaving the fields set before it filled
                        // and the rest unchanged.
                        JSONObject db = main.getJSONObject("DATA");
                        fView.setText(db.getString("first_name"));
                        lview.setText(db.getString("last_name"));
                        mailView.setText(db.getString("email"));
                        mobileView.setText(db.getString("mobile_no"));
                        JSONObject address = db.getJSONObject("address");
                        // A code with no entry in cities_rev gives null, which shows as empty text
                        // and leaves the city flag false.
                        Integer city = address.getInt("city");
                        cityText.setText(cities_rev.get(city));

                        String gender = db.getString("gender");
                        // Only the exact string "Male" selects index 0; any other value, in any
                        // case, selects index 1.
                        if(Objects.equals(gender, "Male")){
                            spinner.setSelection(0);
                        } else {
                            spinner.setSelection(1);
                        }

                        String add = address.getString("address1");
                        // A JSON null comes back from getString as the text "null", so it is
                        // cleared to an empty field and its flag stays false.
                        if (Objects.equals(add, "null")) {
                            addressTextView.setText("");
                        } else {
                            addressTextView.setText(address.getString("address1"));
                        }

                        String birth_date = db.getString("birth_date");
                        if (Objects.equals(birth_date, "null")) {
                            birthdayTextView.setText("");
                        } else {
                            birthdayTextView.setText(db.getString("birth_date"));
                        }
                        // Dismissed only after every field is set, so the form is filled when the
                        // dialog closes.
                        dialogBuilder.dismiss();

                    } else {
                        Toast.makeText(getApplicationContext(), "Error retrieving", Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error retrieving", Toast.LENGTH_SHORT).show();
                    dialogBuilder.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure leaves the form empty and the update button disabled.
                Log.d("Error.Response", "Retrieve user info failed");
                dialogBuilder.dismiss();
            }
        });
    }

    /**
     * Rebuilds the city lookups and the city picker dialog, then loads the user's details. It runs
     * on onResume until a city list has loaded.
     */
    public void getCities() {
        // Runs the request that builds the city maps and picker. On success it goes on to
        // getUserInformation; every handled failure shows a toast and closes the dialog.
        requestManager.doRequest().getCities(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject main = new JSONObject();
                try {
                    main = new JSONObject(response);
                } catch (Exception e) {
                    Log.d("JSON Exception1", e.toString());
                }

                try {
                    final String RESULT = main.getString("RESULT");
                    if (Objects.equals(RESULT, "SUCCESS")) {
                        Log.e("Success", "cities");
                        // This empty list is always replaced by CityParser.parse before use.
                        List<CityItemModel> cities_list = new ArrayList<>();
                        try {
                            cities_list = CityParser.parse(main);
                            cityList = new ArrayList<String>();
                            // New maps on each successful load, so entries from an earlier load
                            // are not kept.
                            cities = new HashMap<String, Integer>();
                            cities_rev = new HashMap<Integer, String>();

                            // Example: city "Alpha", province "East", code 12 gives the label
                            // "Alpha, East". A label seen twice keeps the later code in cities but
                            // appears twice in cityList.
                            for (int i = 0; i < cities_list.size(); i++) {
                                cities.put(cities_list.get(i).getCity() + ", " + cities_list.get(i).getProvince(),
                                        cities_list.get(i).getCitycode());
                                cities_rev.put(cities_list.get(i).getCitycode(),
                                        cities_list.get(i).getCity() + ", " + cities_list.get(i).getProvince());
                                cityList.add(cities_list.get(i).getCity() + ", " + cities_list.get(i).getProvince());
                            }

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogLayout = inflater.inflate(R.layout.dialog_city_list, null);
                            // The picker dialog is built once per successful load and reused on
                            // every tap of the city field.
                            final AlertDialog dialogB = new AlertDialog.Builder(actv).create();
                            dialogB.setView(dialogLayout, 0, 0, 0, 0);

                            final CityListAdapter cityAdapter = new CityListAdapter(getApplicationContext(),
                                    R.layout.custom_item, R.id.store_name, cityList);
                            TextView mSearchText = dialogLayout.findViewById(R.id.search_city);
                            ListView cityLV = dialogLayout.findViewById(R.id.recycle_city);
                            final Filter filter = cityAdapter.getFilter();
                            // Each keystroke filters the adapter with the whole current search
                            // text.
                            mSearchText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    filter.filter(s.toString());
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            cityLV.setAdapter(cityAdapter);
                            // location click
                            cityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                    TextView lblName = view.findViewById(R.id.lbl_name);
                                    cityText.setText(lblName.getText().toString());
                                    dialogB.dismiss();
                                }

                            });

                            // The city field opens the picker only after a successful load,
                            // because this listener is attached here.
                            cityText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogB.show();
                                }
                            });

                            // Called here so that cities_rev exists before getUserInformation maps
                            // the saved city code to a label.
                            getUserInformation();
                            dialogBuilder.dismiss();

                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                            Toast.makeText(getApplicationContext(), "Unable to retrieve cities from server please try again",
                                    Toast.LENGTH_SHORT).show();
                            dialogBuilder.dismiss();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to retrieve cities from server please try again",
                                Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Unable to retrieve cities from server please try again",
                            Toast.LENGTH_SHORT).show();
                    dialogBuilder.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shown on network failure; the form stays empty and the button stays disabled.
                Log.e("Error", "That didn't work!");
                Toast.makeText(getApplicationContext(), "Network Error. Please check your internet connection and try" +
                        " again.", Toast.LENGTH_SHORT).show();
                dialogBuilder.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the city list and the form once; cities_rev stays null until a city list has
        // loaded, so coming back keeps what was typed and only a failed load is tried again.
        if (cities_rev == null) {
            getCities();
        }
        // Set again on each resume; this activity is passed as the navigation listener, so menu
        // selections are handled through it.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Checks the first item in the submenu of the menu item at index 9, so the drawer menu
        // must have at least ten items and that item must have a submenu.
        navigationView.getMenu().getItem(9).getSubMenu().getItem(0).setChecked(true);

    }

}
