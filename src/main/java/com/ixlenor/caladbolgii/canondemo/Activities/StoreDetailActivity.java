/*
 * Shows one dealer's details, passed in as Intent extras, along with a map, navigation buttons,
 * the distance from the user, and the dealer's product categories and rating comments fetched from
 * the server. onCreate fills the static fields and shows a loading dialog. It then calls
 * getDetails, which on success chains to getStoreRatings; every server outcome in those two
 * callbacks either dismisses that dialog or hands over to getStoreRatings, which dismisses it.
 * Separately, getMapAsync leads to onMapReady, which may build a location client. The client's
 * first fix in onLocationChanged writes the distance into the proximity view and stops further
 * updates.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixlenor.caladbolgii.canondemo.Adapters.CommentAdapter;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity
        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Assigned in onMapReady; the marker and location callbacks rely on it being set first.
     */
    private GoogleMap mMap;
    Marker mStore;
    Marker mCurrLocationMarker;
    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    /**
     * Store coordinates from the Intent, defaulting to 0; the pair (0, 0) is treated throughout as
     * "no known location".
     */
    Float latd;
    Float longd;
    String storeid;
    String storename;
    ImageView store_photo;
    CameraUpdate yourLocation;
    LinearLayout hider;
    ImageView dropdown;
    /**
     * True while the rating section (hider) is expanded; flipped by the toggler click handler.
     */
    boolean toggle;
    ScrollView scroll;
    /**
     * Parallel arrays of comment author, date and text, indexed together; empty until
     * getStoreRatings replaces all three with arrays sized to the response.
     */
    private String name [] = {};
    private String date [] = {};
    private String comment [] = {};
    private View dialogView;
    /**
     * Loading dialog shown at the end of onCreate and dismissed when the detail and rating
     * requests finish or fail.
     */
    private AlertDialog dialogBuilder;

    /**
     * Reads the dealer's fields from the Intent, fills the views and wires the navigation and
     * toggle clicks. It then shows the loading dialog last and starts the network chain with
     * getDetails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_item);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View customNav = getLayoutInflater().inflate(R.layout.actionbar_title_only, null);
        actionBar.setCustomView(customNav,
                new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER));
        actionBar.setDisplayHomeAsUpEnabled(true);

        scroll = findViewById(R.id.scroll_store);

        Intent intent = getIntent();

        storename = intent.getStringExtra("store_name");
        storeid = intent.getStringExtra("store_id");
        String address = intent.getStringExtra("store_address");
        String prodtype = intent.getStringExtra("store_prodtype");
        String proximity = intent.getStringExtra("store_proximity");
        Float rate = intent.getFloatExtra("store_rate", 0);
        latd = intent.getFloatExtra("lat", 0);
        longd = intent.getFloatExtra("long", 0);
        FrameLayout map = findViewById(R.id.map);
        LinearLayout distance = findViewById(R.id.distance);
        ViewGroup.LayoutParams params = map.getLayoutParams();
        // With no coordinates, the map and distance rows are collapsed to zero height rather than
        // removed, so the layout stays the same otherwise.
        if (latd == 0 && longd == 0) {
            params.height = 0;
            map.setLayoutParams(params);

            ViewGroup.LayoutParams dist = distance.getLayoutParams();
            dist.height = 0;
            distance.setLayoutParams(dist);
        }
        String contact = intent.getStringExtra("contact");
        String email = intent.getStringExtra("email");
        String photo = intent.getStringExtra("image");

        store_photo = findViewById(R.id.store_photo);

        Log.e("photo", photo);
        final LinearLayout sizer = findViewById(R.id.layout_sizer);
        // A name longer than five characters is treated as a real upload and loaded from the
        // server's dealer upload folder; anything shorter collapses the image view to height 0.
        if (photo.length() > 5) {
            Log.e("not null", "not");
            Picasso.with(getApplicationContext())
                    .load(getString(R.string.domain1) + "/agm/uploads/dealers/" + photo)
                    .resize(250, sizer.getWidth())
                    .into(store_photo);
        } else {

            ViewGroup.LayoutParams params1 = store_photo.getLayoutParams();
            params1.height = 0;
            store_photo.setLayoutParams(params1);
            Log.e("null", "null");
        }
        Object badges [] = (Object[]) getIntent().getSerializableExtra("badges");
        TextView store_name = findViewById(R.id.store_item_name);
        TextView store_address = findViewById(R.id.store_item_address);
        TextView store_proximity = findViewById(R.id.store_item_proximity);
        TextView store_contact = findViewById(R.id.store_item_telno);
        TextView store_email = findViewById(R.id.store_item_email);

        store_name.setText(storename);
        store_address.setText(address);
        store_proximity.setText(proximity);
        // Numbers of two characters or fewer count as missing; email is also null-checked and
        // needs more than four characters.
        if (contact.length() > 2) {
            store_contact.setText(contact);
        } else {
            store_contact.setText("  Not Available");
        }

        if (email != null && email.length() > 4)
        {
            store_email.setText(email);
        } else {
            store_email.setText("   Not Available");
        }

        ImageView waze = findViewById(R.id.waze);
        // Tries the Waze navigation URI with the store coordinates; if starting it throws, a toast
        // asks for Waze. It then opens the Play Store listing, falling back to the web listing
        // when no market handler exists.
        waze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    Intent uriIntent = new Intent("android.intent.action.VIEW", Uri.parse("waze://?ll=" + latd + "," + longd +"&navigate=yes"));
                    Log.e("err1", "err1");
                    startActivity(uriIntent);
                }

                catch (Exception ex)
                {
                    Log.e("err", "err");
                    Toast.makeText(getApplicationContext(), "Please download Waze from Google Play Store and try again.", Toast.LENGTH_LONG).show();
                    try
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=com.waze"));
                        startActivity(i);
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                        startActivity(intent);
                    }
                }
            }
        });

        ImageView gmap = findViewById(R.id.gmap);
        // Opens a Maps directions URL with the store as destination, left for the system to route
        // to whichever app handles it.
        gmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(
                                         "http://maps.google.com/maps?daddr=" + latd + "," + longd));
                startActivity(intent);
            }
        });

        // Action bar title "STORE" drawn red in the bundled font through two spans over the whole
        // text.
        Spannable spannable = new SpannableString("STORE");
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, spannable.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0 ,spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView act_title = findViewById(R.id.act_title);
        act_title.setText(spannable);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_item);
        // Map setup continues asynchronously in onMapReady.
        supportMapFragment.getMapAsync(this);

        toggle = false;
        hider = findViewById(R.id.rating_hide);
        LinearLayout toggler = findViewById(R.id.rating_toggle);
        dropdown = findViewById(R.id.collapse);
        // Switches hider between height 0 and WRAP_CONTENT and swaps the arrow icon; only
        // expanding scrolls the section into view.
        toggler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout.LayoutParams params;
                if(toggle) {
                    params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0 );
                    dropdown.setImageResource(R.drawable.collapse_right);
                    toggle = false;
                }
                else {
                    params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
                    dropdown.setImageResource(R.drawable.collapse_down);
                    toggle = true;
                    focusOnView();
                }
                hider.setLayoutParams(params);
            }
        });

        RatingBar ratebar = findViewById(R.id.store_item_rate);
        ratebar.setRating(rate);

        TextView store_rate = findViewById(R.id.text_rate);
        // The plain rating, e.g. "4.5", is written here; getDetails later reads it back and
        // appends the rating count.
        String rating = String.valueOf(rate);
        store_rate.setText(rating);

        ImageView badge1 = findViewById(R.id.badge_item1);

        // Branches are tested in order, so 2.0 takes bronze, 2.5 silver and 4.0 gold; values above
        // 5 also fall through to gold.
        if (rate <= 2.0f) {
            badge1.setImageResource(R.drawable.bronze);
        } else if (rate >= 2.0f && rate <= 3.0f) {
            badge1.setImageResource(R.drawable.silver);
        } else if (rate > 3.0f && rate <= 5.0f) {
            badge1.setImageResource(R.drawable.gold);
        } else {
            badge1.setImageResource(R.drawable.gold);
        }

        dialogView = getLayoutInflater().inflate(R.layout.loading_dialog, null);

        dialogBuilder = new AlertDialog.Builder(this).create();
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);
        dialogBuilder.show();

        TextView loader = dialogView.findViewById(R.id.loading_text);
        loader.setText("Retrieving dealer info...");


        // Runs after the dialog is shown so the response handlers always have a dialog to dismiss.
        getDetails();
    }

    /**
     * Posting defers the scroll until after the click handler has set hider's new layout params,
     * so getBottom can reflect the expanded section.
     */
    private final void focusOnView(){
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.smoothScrollTo(0, hider.getBottom());
            }
        });
    }


    /**
     * Places the store marker with its info window open and zooms to level 16, titled "cannot be
     * found." when the coordinates are (0, 0). It then enables the my-location layer and the
     * location client when fine location is granted on API 23 and up, or unconditionally below
     * that.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Log.e("" + latd, "" + longd);

        LatLng store = new LatLng(latd, longd);
        if (!(latd == 0 && longd == 0)) {
            mStore = mMap.addMarker(new MarkerOptions().position(store).title(storename + " is here"));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(store, 16));
            mStore.showInfoWindow();
        } else {
            mStore = mMap.addMarker(new MarkerOptions().position(store).title(storename + " cannot be found."));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(store, 16));
            mStore.showInfoWindow();
        }

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                buildGoogleApiClient();
                mMap.setMyLocationEnabled(true);
            }
        } else {
            buildGoogleApiClient();
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Registers this activity for connection and failure callbacks; connect() leads to onConnected
     * on success.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Asks the fused provider for updates at one-second intervals at balanced accuracy,
     * re-checking the permission because the request needs it.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Uses the first fix to compute the straight-line distance to the store. For example,
     * distanceTo returns 2345 metres, divided by 1000 and formatted to one decimal gives "2.3km".
     * It also re-shows the store's info window.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        yourLocation = CameraUpdateFactory.newLatLngZoom(latLng, 15);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("ここがいる");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
        mStore.showInfoWindow();

        TextView proximity = findViewById(R.id.store_item_proximity);

        Location locationA = new Location("locationA");
        locationA.setLatitude(latd);
        locationA.setLongitude(longd);

        String distance = String.format("%.1f", locationA.distanceTo(location)/1000);

        proximity.setText(distance + "km");

        // one fix is enough to show the distance
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the first fix would otherwise keep the updates and the client.
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Requests the store details through the requestManager inherited from BaseActivity. On
     * "SUCCESS" it fills the products line and appends the rating count, then calls
     * getStoreRatings, which closes the dialog. Unparseable JSON, any other RESULT, a
     * JSONException or a network error dismisses the dialog here instead.
     */
    public void getDetails()
    {
        requestManager.doRequest().getStoreDetails(storeid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonResponse = null;
                Log.e("Response", response);
                try {
                    jsonResponse = new JSONObject(response);
                } catch (Exception ex) {
                    Log.e("JSON Exception1", ex.toString());
                    dialogBuilder.dismiss();
                    return;
                }
                try {

                    if (Objects.equals(jsonResponse.getString("RESULT"), "SUCCESS")) {
                        Log.e("Success", "pending items");
                        String products = "";
                        JSONObject dataresponse = jsonResponse.getJSONObject("DATA");
                        JSONArray product = dataresponse.getJSONArray("products");
                        // Each category is appended after ", ", so ["Printers", "Cameras"] gives
                        // ", Printers, Cameras" and an empty array leaves "", which takes the Not
                        // Available branch.
                        for(int i=0;i<product.length();i++) {
                            products = products + ", " + product.getJSONObject(i).getString("category");
                        }

                        TextView store_product = findViewById(R.id.store_item_products);
                        if (products.length() > 2) {
                            store_product.setText(products);
                        } else {
                            store_product.setText("  Not Available");
                        }

                        TextView rate = findViewById(R.id.text_rate);
                        String rating = rate.getText().toString();
                        // Appends the count to the rating written in onCreate, e.g. "4.5" plus
                        // "12" gives "4.5(12)".
                        rate.setText(rating + "(" + dataresponse.getString("rating_count") + ")");

                        getStoreRatings();

                    } else {
                        Toast.makeText(getApplicationContext(), "Failed to retrieve store details", Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogBuilder.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", "Didn't work");
                dialogBuilder.dismiss();
            }
        });
    }

    /**
     * Fetches the rating comments, copies name, date_created and comment from each DATA element
     * into the three parallel arrays and hands them to CommentAdapter. Every outcome dismisses the
     * loading dialog.
     */
    public void getStoreRatings() {
        requestManager.doRequest().getStoreRatings(storeid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonResponse = null;
                Log.e("Response", response);
                try {
                    jsonResponse = new JSONObject(response);
                } catch (Exception ex) {
                    Log.e("JSON Exception1", ex.toString());
                    dialogBuilder.dismiss();
                    return;
                }
                try {

                    if (Objects.equals(jsonResponse.getString("RESULT"), "SUCCESS")) {
                        Log.e("Success", "comments");

                        JSONArray comments = jsonResponse.getJSONArray("DATA");
                        name = new String [comments.length()];
                        date = new String [comments.length()];
                        comment = new String [comments.length()];

                        for(int i=0;i<comments.length();i++) {
                            name [i] = comments.getJSONObject(i).getString("name");
                            date [i] = comments.getJSONObject(i).getString("date_created");
                            comment [i] = comments.getJSONObject(i).getString("comment");
                            Log.e(name[i] + date[i], comment [i]);
                        }

                        ListView comment_list = findViewById(R.id.comment_list);
                        // Keeping the list unfocusable stops it from taking focus away from the
                        // surrounding views.
                        comment_list.setFocusable(false);
                        comment_list.setAdapter(new CommentAdapter(getApplicationContext(), name, date, comment));
                        // Must run after setAdapter, because the helper returns without change
                        // when the list has no adapter.
                        setListViewHeightBasedOnChildren(comment_list);
                        dialogBuilder.dismiss();

                    } else {
                        Toast.makeText(getApplicationContext(), "Failed to retrieve store details", Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogBuilder.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", "Didn't work");
                dialogBuilder.dismiss();
            }
        });
    }

    /**
     * Home closes the screen; every other item is also reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; close this screen
                finish();
                return true;
            default:
                return true;
        }
    }

    /**
     * Gives the list a fixed height equal to the sum of all its rows, so every comment is laid out
     * at once instead of inside a scrolling list window. Each row is measured unspecified in
     * height and its measured heights are summed. One divider per row is then added, e.g. three
     * 100px rows with 2px dividers give 306.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back in as the convert view, so the adapter may
            // reuse it for measuring.
            listItem = listAdapter.getView(i, listItem, listView);
            if(i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight  + (listView.getDividerHeight() * (listAdapter.getCount()));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
