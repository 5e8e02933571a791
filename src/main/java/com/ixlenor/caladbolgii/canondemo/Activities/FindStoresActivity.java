/*
 * Lets the user choose either a nearby-store search or a search by city and product category, then
 * starts the matching results screen. onCreate builds the drawer layout and calls initListeners,
 * which shows a shared loading dialog and wires the search button. onResume then fires getProducts
 * and getCities, whose asynchronous responses fill the category spinner, the name-to-code maps and
 * a filterable city picker dialog. The search handler reads whatever state those responses have
 * left in cities, prodcatid and the spinner, so it can pass codes only after the lists have
 * arrived. getCities closes the loading dialog on success or failure, while getProducts closes it
 * only on failure.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlenor.caladbolgii.canondemo.Adapters.CityListAdapter;
import com.ixlenor.caladbolgii.canondemo.Models.CityItemModel;
import com.ixlenor.caladbolgii.canondemo.Models.CityParser;
import com.ixlenor.caladbolgii.canondemo.Models.StoreProductCatModel;
import com.ixlenor.caladbolgii.canondemo.Parsers.StoreProductCatParser;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FindStoresActivity extends BaseNavigationActivity{
    private Boolean nearby = false;
    private Spinner prodspinner,cityspinner;
    /**
     * Single loading dialog shared by initListeners and getCities. It must be created in
     * initListeners before getCities calls show, and the onCreate-then-onResume lifecycle order
     * makes sure of that.
     */
    private AlertDialog dialogBuilder;
    private View dialogView;
    /**
     * products holds the spinner entries, which are the category names followed by a trailing
     * "All"; cityList holds the same "City, Province" strings that key cities.
     */
    private String[] products,cityList;
    private View content;
    /**
     * Categories parsed from the latest products response, replaced on every getProducts call.
     */
    private ArrayList<StoreProductCatModel> prodCatLst;
    /**
     * The checked id of this group picks the search branch: nearby_store, search_store, or
     * neither.
     */
    private RadioGroup search_mode;
    private PopupWindow mPopupWindow;
    /**
     * cities maps "City, Province" display text to a city code, and prodcatid maps category name
     * to category code. cities stays empty and prodcatid null until their server responses are
     * parsed.
     */
    private HashMap<String,Integer> cities = new HashMap<String,Integer>(),prodcatid;
    /**
     * A search by city succeeds only when this field's text exactly equals a key of cities, and
     * the city picker dialog fills in such text.
     */
    private AutoCompleteTextView city;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set content view
        setContentView(R.layout.activity_default_signed);

        LinearLayout frameLayout = findViewById(R.id.content_navbar);

        // Clears the navbar container so only the find-stores layout is shown inside it.
        frameLayout.removeAllViews();

        View contentView = getLayoutInflater().inflate(R.layout.layout_find_stores, null);
        frameLayout.addView(contentView);

        Toolbar toolbar = findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        content = frameLayout.findViewById(R.id.content_main);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(4).setChecked(true);
        // Clearing and reinflating replaces the menu items, so onResume sets the checked item
        // again against the new menu (index 4 signed in, index 2 otherwise).
        if(signIn){
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_signed_drawer);
        }else{
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer);
        }

        Typeface.createFromAsset(getAssets(), "fonts/sanfrancisco.otf");

        // The title is coloured red across its whole length and drawn with the bundled font
        // through a custom span.
        Spannable title = new SpannableString("STORES");
        title.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        title.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView titleText = findViewById(R.id.title_signed);
        titleText.setText(title);


        city = findViewById(R.id.store_findcity);
        prodspinner = findViewById(R.id.store_product);
        search_mode = findViewById(R.id.search_state);

        // Must run after the views above are bound, because the search handler reads city,
        // prodspinner and search_mode.
        initListeners();
    }

    public void initListeners() {
        // Creates the loading dialog and shows it at once; it stays up until a getCities response,
        // or a getProducts failure, dismisses it.
        dialogBuilder = new AlertDialog.Builder(actv).create();
        LayoutInflater inflater = this.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.loading_dialog, null);
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();
        TextView text = dialogView.findViewById(R.id.loading_text);
        text.setText("Retrieving store locations...");
        final ImageButton map = findViewById(R.id.store_locator);
        // The map button is disabled and hidden on this screen.
        map.setEnabled(false);
        map.setVisibility(View.INVISIBLE);
        
        Button searchBtn = findViewById(R.id.search_button_store);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId returns -1 when no button is checked, and that case
                // falls to the final else with its prompt.
                int checkedId = search_mode.getCheckedRadioButtonId();

                if(checkedId == R.id.nearby_store){
                    Intent intent = new Intent(getApplicationContext(),NearbyStoresActivity.class);
                    startActivity(intent);
                }else if(checkedId == R.id.search_store){
                    // Typed text that is not a key of cities falls through to the category checks
                    // below. This includes any text entered before getCities has finished, while
                    // the map is still empty.
                    if(cities.get(city.getText().toString()) != null){
                        Intent intent = new Intent(getApplicationContext(),FoundStoresActivity.class);
                        intent.putExtra("city_id",cities.get(city.getText().toString()));
                        // With "All" selected, or no categories loaded, no category_id is sent, so
                        // the search is by city alone.
                        if(prodspinner.getSelectedItem() != null && !Objects.equals(prodspinner.getSelectedItem().toString(), "All")){
                            intent.putExtra("category_id",prodcatid.get(prodspinner.getSelectedItem().toString()));
                        }
                        startActivity(intent);
                    }else if (prodspinner.getSelectedItem() == null || Objects.equals(prodspinner.getSelectedItem().toString(), "All")) {
                        Snackbar.make(v, "Please input a valid city name", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } else{
                        //get results
                        Intent intent = new Intent(getApplicationContext(),FoundStoresActivity.class);
                        // An unknown city with a specific category searches by category alone. For
                        // example, a category mapped to code 7 sends category_id 7 and no city_id.
                        intent.putExtra("category_id",prodcatid.get(prodspinner.getSelectedItem().toString()));
                        startActivity(intent);
                    }


                }else{
                    Snackbar.make(v, "Please select whether to search for a specific store or search for nearby stores", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });
    }

    /**
     * Shows the loading dialog, requests the city list and, on a SUCCESS result, rebuilds cities,
     * cityList and a new picker dialog. Every failure path shows the same retry toast and
     * dismisses the loading dialog: bad JSON, a RESULT other than SUCCESS, a parse error, or a
     * network error.
     */
    public void getCities(){
        dialogBuilder.show();
        requestManager.doRequest().getCities(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Starts as an empty object so that a non-JSON response makes the getString call
                // below throw JSONException, which leads to the retry toast rather than a null
                // dereference.
                JSONObject res = new JSONObject();

                try {
                    res = new JSONObject(response);
                } catch (Exception e) {
                    Log.d("JSON Exception1", e.toString());
                    dialogBuilder.dismiss();
                }

                try {
                    if(Objects.equals(res.getString("RESULT"), "SUCCESS")){
                        Log.e("Success","cities");
                        ArrayList<CityItemModel> cityItemModels = new ArrayList<CityItemModel>();
                        try {
                            cityItemModels = CityParser.parse(res);
                            cityList = new String[cityItemModels.size()];
                            // A fresh map replaces the old one on every response, since onResume
                            // reloads the cities each time the screen returns.
                            cities = new HashMap<String,Integer>();
                            ArrayList<String> cityLst = new ArrayList<String>();
                            for(int i = 0; i < cityItemModels.size(); i++){
                                // Keys take the form "City, Province". Two entries with the same
                                // city and province keep only the later code in the map, while
                                // both still appear in the list.
                                cities.put((cityItemModels.get(i).getCity() + ", " + cityItemModels.get(i).getProvince()),cityItemModels.get(i).getCitycode());
                                cityList[i] = cityItemModels.get(i).getCity() + ", " +cityItemModels.get(i).getProvince();
                                cityLst.add(cityItemModels.get(i).getCity() + ", " +cityItemModels.get(i).getProvince());
                            }


                            // The picker dialog is rebuilt on each response and shows an adapter
                            // built from cityLst.
                            final View cityView = getLayoutInflater().inflate(R.layout.dialog_city_list, null);
                            final AlertDialog cityDialog = new AlertDialog.Builder(actv).create();
                            cityDialog.setView(cityView, 0, 0, 0, 0);

                            CityListAdapter adapter = new CityListAdapter(getApplicationContext(),R.layout.custom_item,R.id.store_name, cityLst);
                            TextView cityfilter = cityView.findViewById(R.id.search_city);
                            ListView cityRecycler = cityView.findViewById(R.id.recycle_city);
                            // The adapter's filter runs on every keystroke in the dialog's search
                            // box, narrowing the list by the typed text.
                            final Filter filter = adapter.getFilter();

                            cityfilter.addTextChangedListener(new TextWatcher() {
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

                            cityRecycler.setAdapter(adapter);

                            cityRecycler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Copies the chosen row's label into the city field, which
                                    // makes that text an exact key of cities for the search
                                    // button.
                                    TextView c = view.findViewById(R.id.lbl_name);
                                    city.setText(c.getText().toString());
                                    cityDialog.dismiss();
                                }
                            });

                            // Tapping the city field opens the picker. Each response replaces this
                            // listener, so it always opens the newest dialog.
                            city.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cityDialog.show();
                                }
                            });

                            // On success, the loading dialog closes only after the picker is
                            // ready.
                            dialogBuilder.dismiss();
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                            Toast.makeText(getApplicationContext(),"Unable to retrieve cities from server please try again",Toast.LENGTH_SHORT).show();
                            dialogBuilder.dismiss();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),"Unable to retrieve cities from server please try again",Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Unable to retrieve cities from server please try again",Toast.LENGTH_SHORT).show();
                    dialogBuilder.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //display error
                Log.e("Error", "That didn't work!");
                Toast.makeText(getApplicationContext(),"Unable to retrieve cities from server please try again",Toast.LENGTH_SHORT).show();
                dialogBuilder.dismiss();
            }
        });
    }

    /**
     * Requests product categories, fills the spinner with their names plus a trailing "All", and
     * stores name-to-code pairs in prodcatid. Unlike getCities it never shows the loading dialog,
     * and it dismisses that dialog only on failure, without a toast.
     */
    public void getProducts(){
        requestManager.doRequest().getProducts(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Stays null if the response is not JSON; the parse call below then receives null,
                // and any exception it raises is caught by the general handler.
                JSONObject res = null;

                try {
                    res = new JSONObject(response);
                } catch (Exception e) {
                    Log.d("JSON Exception1", e.toString());
                    dialogBuilder.dismiss();
                }
                prodCatLst = new ArrayList<StoreProductCatModel>();
                try {
                    prodCatLst = StoreProductCatParser.parse(res);
                    // One extra slot holds "All". With 3 categories the array has length 4, names
                    // fill indexes 0 to 2, and after the loop i is 3, the index that receives
                    // "All" and is selected.
                    products = new String[prodCatLst.size() + 1];
                    prodcatid = new HashMap<String, Integer>();

                    int i;
                    for(i = 0; i < prodCatLst.size(); i++){
                        Log.e("prod",prodCatLst.get(i).getCat_code().toString());
                        // Category names key the codes. A repeated name keeps the later code in
                        // the map but appears twice in the spinner.
                        prodcatid.put(prodCatLst.get(i).getCat_name(),prodCatLst.get(i).getCat_code());
                        products[i] = prodCatLst.get(i).getCat_name();
                    }


                    // "All" goes last and is selected by default
                    products[i] = "All";
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                            R.layout.spinner_item, products);
                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_custom);
                    prodspinner.setAdapter(adapter);
                    prodspinner.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    prodspinner.setSelection(i);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                    dialogBuilder.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //display error
                Log.e("Error", "That didn't work!");
                dialogBuilder.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists reload on every resume, so server changes appear when the user returns. The
        // two requests are independent and may finish in either order.
        getProducts();
        getCities();
        // Re-checks this screen's entry in the drawer: item 4 of the signed-in menu or item 2 of
        // the default menu, matching the menus inflated in onCreate.
        if(signIn){
            NavigationView nav = findViewById(R.id.nav_view);
            nav.setNavigationItemSelectedListener(this);
            nav.getMenu().getItem(4).setChecked(true);
        }else{
            NavigationView nav = findViewById(R.id.nav_view);
            nav.setNavigationItemSelectedListener(this);
            nav.getMenu().getItem(2).setChecked(true);
        }
    }
}
