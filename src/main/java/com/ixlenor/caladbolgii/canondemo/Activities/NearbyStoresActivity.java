/*
 * Shows stores near the device on a map and in a list. When the map is ready and fine location is
 * granted, a Google API client connects and requests location updates. The first fix centers the
 * camera, places a yellow "You are here" marker, stops updates and sends the coordinates to the
 * server through requestManager. The JSON reply replaces a set of public static parallel arrays,
 * where index i describes the same store in every array; these feed NearbyStoresAdapter for the
 * list and one map marker per store. A loading dialog is shown once location settings are
 * satisfied or turned on, and every reply path of setStores dismisses it.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixlenor.caladbolgii.canondemo.Adapters.NearbyStoresAdapter;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyStoresActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Public static, so these arrays outlive the activity and can be read from elsewhere.
     * setStores replaces them with new arrays on each successful reply rather than clearing them.
     * They start empty so the list has zero rows before the first reply.
     */
    public static String[] storeList = {};
    public static String[] contactList = {};
    public static String[] emailList = {};
    public static String[] imageList = {};
    public static String[] storeidList = {};
    public static String[] productList = {};
    public static String[] locationList = {};
    public static Float[] rateList = {};
    public static Float[] distanceList = {};
    public static Float[] latList = {};
    public static Float[] longList = {};
    /**
     * badgeList holds a single row, {1}, and is passed to the adapter unchanged. setStores never
     * resizes it, so its length stays 1 whatever the number of stores.
     */
    public static Integer[] badge1 = {1};
    public static Integer[][] badgeList = {badge1};

    private ListView lv;

    private GoogleMap mMap;
    /**
     * Camera move built from the latest fix at zoom level 15.
     */
    CameraUpdate yourLocation;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    /**
     * Null until the first fix. onLocationChanged uses this null check to tell the first fix,
     * which stops updates, from later ones.
     */
    Marker mCurrLocationMarker;
    LocationRequest mLocationRequest;


    /**
     * Inflated once in onCreate and reused, so the loading text can be set again each time the
     * dialog is shown.
     */
    private View dialogView;
    private AlertDialog dialogBuilder;

    /**
     * One MarkerOptions reused for the device marker; each fix overwrites its position, title and
     * icon before use.
     */
    MarkerOptions markerOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before any fix, because onLocationChanged writes into it rather than
        // building a new one.
        markerOptions = new MarkerOptions();

        setContentView(R.layout.activity_nearby_stores);

        ActionBar actionBar = getSupportActionBar();
        // Both spans cover the whole text, from 0 to its length, so the entire title gets the
        // color and the typeface.
        Spannable text = new SpannableString("NEARBY STORES");

        //Sets the color of the text
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //Sets the typeface of the text
        text.setSpan(new TypefaceSpan(this, "sanfrancisco.otf"), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Set Back button
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        actionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces every display flag with custom-view-only, which clears
        // home-as-up; setDisplayHomeAsUpEnabled later turns the back button on again.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Inflated with no parent, so the layout params for the action bar are supplied explicitly
        // when the view is set.
        View view = getLayoutInflater().inflate(R.layout.actionbar_title_only, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );
        actionBar.setCustomView(view, params);
        actionBar.setDisplayHomeAsUpEnabled(true);
        //Set text to bar title
        TextView barTitle = findViewById(R.id.act_title);
        // act_title is found through the activity only after setCustomView has attached the
        // inflated bar layout.
        barTitle.setText(text);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady then drives location and store loading.
        mapFragment.getMapAsync(this);

        //Sort spinner
        Spinner spinner = findViewById(R.id.sort_spinner);

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.sort_arrays, R.layout.spinner_item);

        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_custom);

        spinner.setAdapter(spinnerAdapter);
        spinner.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        lv = findViewById(R.id.nearby_list);
        View emptyView = findViewById(R.id.empty);
        // The empty view shows while the adapter has no rows: before the first reply and when the
        // server returns zero stores.
        lv.setEmptyView(emptyView);

        dialogView = getLayoutInflater().inflate(R.layout.loading_dialog, null);

        //Loading dialog
        dialogBuilder = new AlertDialog.Builder(NearbyStoresActivity.this).create();
        // Zero spacing on all four sides lets the loading layout fill the dialog.
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);
        dialogBuilder.setCanceledOnTouchOutside(false);

    }

    /**
     * Called when the map is ready. Starts location updates when the location permission is
     * available and asks the user to turn on location if needed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Kept so onRequestPermissionsResult can call onMapReady again with the same map.
        mMap = googleMap;
        //Initialize Google Play Services
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later the client is built only if fine location was already granted;
            // otherwise the user is asked, and onRequestPermissionsResult comes back here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                //Location Permission already granted
                buildGoogleApiClient();
                // Turned on only after permission is known, since the my-location layer needs
                // location permission.
                mMap.setMyLocationEnabled(true);

            } else {
                // Request code 99 must match the check in onRequestPermissionsResult, or the grant
                // never returns to onMapReady.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
                // Returning here skips locationChecker, which would otherwise run without a
                // client; it runs when the grant replays onMapReady.
                return;
            }
        } else {
            //No runtime permission needed before Android M
            buildGoogleApiClient();
            mMap.setMyLocationEnabled(true);
        }

        //displays dialog to turn on GPS
        locationChecker(mGoogleApiClient, NearbyStoresActivity.this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read because only one permission was requested. A denial does
        // nothing more, leaving the map without location or stores.
        if (requestCode == 99 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onMapReady(mMap);
        }
    }

    /**
     * Each call builds and connects a new client. Connecting is asynchronous, and onConnected
     * follows once it succeeds.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = new LocationRequest();
        // Updates are asked for every 1000 ms at balanced power, but onLocationChanged removes
        // them after placing the first marker.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Permission is checked again because requestLocationUpdates needs it at the moment of the
        // call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;

        LatLng current_position = new LatLng(location.getLatitude(), location.getLongitude());
        // Every fix that arrives starts a server request for stores around these coordinates.
        setStores(location.getLatitude(), location.getLongitude());

        yourLocation = CameraUpdateFactory.newLatLngZoom(current_position, 15);
        mMap.animateCamera(yourLocation);

        // The shared MarkerOptions is updated before the null check; it only affects the map when
        // the marker is first added.
        markerOptions.position(current_position);
        markerOptions.title("You are here");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));

        //Move the marker if present, otherwise add it and stop location updates
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.setPosition(current_position);
        } else {
            mCurrLocationMarker = mMap.addMarker(markerOptions);
            if (mGoogleApiClient != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Volley delivers the reply on the main thread, so the list, map and dialog are touched
     * directly. Example: {"RESULT":"SUCCESS","DATA":[two objects]} gives arrays of length 2, and a
     * store with dealer "North" and outlet "Plaza" is listed as "North-Plaza". Any RESULT other
     * than SUCCESS only dismisses the dialog and leaves the previous arrays.
     */
    public void setStores(Double latitude, Double longitude) {
        requestManager.doRequest().getNearbyStores(latitude, longitude,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResponse = null;
                        try {
                            // Text that is not a JSON object is logged and the dialog closed, with
                            // the arrays left untouched.
                            jsonResponse = new JSONObject(response);
                        } catch (Exception e) {
                            Log.e("JSON Exception1", e.toString());
                            dialogBuilder.dismiss();
                            return;
                        }
                        JSONArray jsonArray = null;
                        try {
                            // getString throws if RESULT is missing, and the catch below closes
                            // the dialog.
                            if (Objects.equals(jsonResponse.getString("RESULT"), "SUCCESS")) {
                                Log.e("Success", "nearby stores");
                                jsonArray = jsonResponse.getJSONArray("DATA");
                                // New arrays are sized to DATA, so stores from an earlier reply
                                // are dropped. An empty DATA gives zero-length arrays, an empty
                                // list and no markers.
                                storeList = new String[jsonArray.length()];
                                contactList = new String[jsonArray.length()];
                                emailList = new String[jsonArray.length()];
                                imageList = new String[jsonArray.length()];
                                productList = new String[jsonArray.length()];
                                locationList = new String[jsonArray.length()];
                                rateList = new Float[jsonArray.length()];
                                distanceList = new Float[jsonArray.length()];
                                latList = new Float[jsonArray.length()];
                                longList = new Float[jsonArray.length()];
                                storeidList = new String[jsonArray.length()];

                                // If a field is missing or a numeric field is not a number, the read
                                // throws into the catch below. The arrays then stay resized, with
                                // the remaining slots null.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    storeList[i] = jsonArray.getJSONObject(i).getString("dealer") + "-" + jsonArray.getJSONObject(i).getString("outlet");
                                    storeidList[i] = jsonArray.getJSONObject(i).getString("id");
                                    productList[i] = jsonArray.getJSONObject(i).getString("type");
                                    contactList[i] = jsonArray.getJSONObject(i).getString("contact");
                                    emailList[i] = jsonArray.getJSONObject(i).getString("email");
                                    imageList[i] = jsonArray.getJSONObject(i).getString("store_image");
                                    // The numbers are read with getString and parsed, so
                                    // ave_rating may arrive as 4.5 or "4.5" and both give 4.5f.
                                    rateList[i] = Float.valueOf(jsonArray.getJSONObject(i).getString("ave_rating"));
                                    locationList[i] = jsonArray.getJSONObject(i).getString("address");
                                    distanceList[i] = Float.valueOf(jsonArray.getJSONObject(i).getString("distancekm"));
                                    latList[i] = Float.valueOf(jsonArray.getJSONObject(i).getString("latitude"));
                                    longList[i] = Float.valueOf(jsonArray.getJSONObject(i).getString("longitude"));

                                }
                                lv.setFocusable(false);

                                // The arrays are passed positionally, and several share a type.
                                // Swapping two String arrays still compiles, so this order must
                                // match NearbyStoresAdapter's constructor.
                                NearbyStoresAdapter storesAdapter = new NearbyStoresAdapter(getApplicationContext(), storeList, productList, rateList, badgeList, locationList, distanceList, latList, longList, contactList, emailList, imageList, storeidList);
                                lv.setAdapter(storesAdapter);
                                dialogBuilder.dismiss();

                                // Runs only after the loop completed, so every latitude and
                                // longitude is non-null. The Float values widen to double for
                                // LatLng.
                                for (int i = 0; i < latList.length; i++) {
                                    LatLng storePosition = new LatLng(latList[i], longList[i]);
                                    // Each store marker is titled with the "dealer-outlet" name at
                                    // the same index. Markers from earlier replies are left on the
                                    // map.
                                    mMap.addMarker(new MarkerOptions().position(storePosition).title(storeList[i]));
                                }
                            } else {
                                dialogBuilder.dismiss();
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            dialogBuilder.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the arrays keep their earlier contents.
                        dialogBuilder.dismiss();
                        Log.d("Error.Response", "Didn't work");
                    }
                }
        );
    }

    /**
     * Asks Play services whether device settings can serve a high-accuracy request. The interval
     * values only shape the request being checked; no updates come from it. The outcome either
     * shows the loading dialog or prompts the user to change settings.
     */
    public void locationChecker(GoogleApiClient mGoogleApiClient, final Activity activity) {

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // always show the location settings dialog
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS: {
                        // All location settings are satisfied; show the loading dialog
                        dialogBuilder.show();
                        TextView loadingText = dialogView.findViewById(R.id.loading_text);
                        // The text is set on the reused dialog view each time the dialog is shown.
                        loadingText.setText("Retrieving stores...");

                        break;
                    } case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult();
                            // onActivityResult() then shows the loading dialog if location is
                            // turned on.
                            status.startResolutionForResult(
                                    activity, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    }
                    // The loading dialog stays hidden in this case. Stores are still requested if
                    // a fix arrives.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.

                        break;
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, whatever the request code. A declined location dialog brings no
        // fix, so the loading dialog is shown only when location was turned on.
        if (resultCode == RESULT_OK) {
            dialogBuilder.show();
            // Same text as the SUCCESS case, since the prompt's approval means settings are now
            // satisfied.
            TextView loadingText = dialogView.findViewById(R.id.loading_text);
            loadingText.setText("Retrieving stores...");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates are otherwise removed only at the first fix, so leaving before it would keep them
        // and the client.
        if (mGoogleApiClient != null) {
            // Updates are removed before disconnecting because the removal goes through the
            // client.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

}
