/*
 * Drives the store screens under Robolectric against the local backend. These cover finding stores
 * by city and category, listing nearby stores from a shadowed LocationManager, and showing a
 * store's details. The nearby tests take both the permission path and the location-settings path,
 * and the detail test checks products, rating, comments, map marker and navigation links. Broken
 * answers are injected once with answerNextOnce to check that each screen still ends its loading
 * and keeps a usable path. Map markers are read through getMapAsync, and a table test checks the
 * rating badge bands that the list adapter and the detail screen both apply.
 */
package com.ixlenor.caladbolgii.canondemo;

import static com.ixlenor.caladbolgii.canondemo.Jobs.next;
import static com.ixlenor.caladbolgii.canondemo.Jobs.texts;
import static com.ixlenor.caladbolgii.canondemo.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ixlenor.caladbolgii.canondemo.Activities.FindStoresActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.FoundStoresActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.NearbyStoresActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.StoreDetailActivity;
import com.ixlenor.caladbolgii.canondemo.Adapters.NearbyStoresAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The store jobs: find stores by city and category, nearby stores, store details; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    /**
     * The Robolectric application, used to reach system services, grant permissions and build
     * intents for screens started without a parent activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        // Each test starts with the backend running.
        Jobs.startBackend();
    }

    @Test
    public void findStoresByCityAndCategory() {
        FindStoresActivity find = Robolectric.buildActivity(FindStoresActivity.class).setup().get();
        TextView city = find.findViewById(R.id.store_findcity);
        Spinner category = find.findViewById(R.id.store_product);
        // The category spinner is filled only after the categories answer arrives, and starts on
        // All.
        assertTrue(waitFor(() -> category.getAdapter() != null, 15000));
        assertEquals("All", category.getSelectedItem());

        find.findViewById(R.id.search_store).performClick();
        // Opening the city search gives a picker whose list Jobs.cityPicker returns for this
        // field.
        ListView cities = Jobs.cityPicker(city);
        int makati = position(cities.getAdapter(), "Makati, Metro Manila");
        // Passes the row view with its position used as both position and id, as a tap on the list
        // would deliver.
        cities.performItemClick(cities.getAdapter().getView(makati, null, cities), makati, makati);
        // Picking a city writes its full name into the city field.
        assertEquals("Makati, Metro Manila", city.getText().toString());
        category.setSelection(position(category.getAdapter(), "Consumables"));
        // Searching with a listed city and a chosen category starts the results screen.
        find.findViewById(R.id.search_button_store).performClick();

        FoundStoresActivity found = next(find, FoundStoresActivity.class);
        ListView list = found.findViewById(R.id.found_list);
        assertTrue(waitFor(() -> list.getAdapter() != null, 15000));
        // Only the Ayala outlet of the two Makati stores sells consumables.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("Northpoint Camera Center-Ayala Avenue"));

        row.performClick();
        StoreDetailActivity detail = next(found, StoreDetailActivity.class);
        // The detail screen receives the store id as a String extra.
        assertEquals("1", detail.getIntent().getStringExtra("store_id"));
        assertEquals("Northpoint Camera Center-Ayala Avenue", ((TextView) detail.findViewById(R.id.store_item_name)).getText().toString());
    }

    @Test
    public void findStoresWithABrokenCitiesAnswerSaysSoAndAsksForAValidCity() {
        // Only the next cities request gets HTML.
        BackendServer.answerNextOnce("cities", "<html>Server error</html>");
        FindStoresActivity find = Robolectric.buildActivity(FindStoresActivity.class).setup().get();
        // The loading dialog shown during setup, kept so the test can check that it is dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();
        Spinner category = find.findViewById(R.id.store_product);
        assertTrue(waitFor(() -> category.getAdapter() != null
                && "Unable to retrieve cities from server please try again".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The loading ends even though the cities answer failed.
        assertFalse(loading.isShowing());

        find.findViewById(R.id.search_store).performClick();
        ((TextView) find.findViewById(R.id.store_findcity)).setText("Makati, Metro Manila");
        find.findViewById(R.id.search_button_store).performClick();
        // With no city list, a typed city name cannot be matched, so no search starts.
        assertNull(shadowOf(find).getNextStartedActivity());
    }

    @Test
    public void findStoresWithABrokenCategoriesAnswerSearchesByCityAlone() {
        // No DATA: no categories, "All" alone.
        BackendServer.answerNextOnce("pcat", "{\"RESULT\":\"SUCCESS\"}");
        // The screen is built only to read its spinner.
        Spinner empty = Robolectric.buildActivity(FindStoresActivity.class).setup().get().findViewById(R.id.store_product);
        assertTrue(waitFor(() -> empty.getAdapter() != null, 15000));
        // Only All is offered.
        assertEquals(1, empty.getAdapter().getCount());
        assertEquals("All", empty.getSelectedItem());

        // An error page: no category list at all; a listed city is still searched.
        BackendServer.answerNextOnce("pcat", "<html>Server error</html>");
        FindStoresActivity find = Robolectric.buildActivity(FindStoresActivity.class).setup().get();
        TextView city = find.findViewById(R.id.store_findcity);
        // The city list still loads, so the picker opens.
        assertNotNull(Jobs.cityPicker(city));
        find.findViewById(R.id.search_store).performClick();
        city.setText("Makati, Metro Manila");
        find.findViewById(R.id.search_button_store).performClick();
        FoundStoresActivity found = next(find, FoundStoresActivity.class);
        // getIntExtra's default of 0 tells a missing city apart from city 1.
        assertEquals(1, found.getIntent().getIntExtra("city_id", 0));
        // No category extra is sent, as when All is chosen.
        assertFalse(found.getIntent().hasExtra("category_id"));
    }

    @Test
    public void foundStoresCategoryZeroMeansAllAndACityWithoutStoresSaysSo() {
        // FindStoresActivity leaves category_id out for "All": every category of the city is listed.
        ListView all = found(new Intent().putExtra("city_id", 1)).findViewById(R.id.found_list);
        assertTrue(waitFor(() -> all.getAdapter() != null, 15000));
        // City 1 has two stores across all categories.
        assertEquals(2, all.getAdapter().getCount());

        // City 6 has no stores, so the empty view must show.
        FoundStoresActivity none = found(new Intent().putExtra("city_id", 6));
        View empty = none.findViewById(R.id.empty);
        assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE, 15000));
        assertTrue(texts(empty).contains("No stores found"));
    }

    @Test
    public void nearbyStoresAskForThePositionThenListAndMarkTheStoresNearestFirst() {
        // A last known GPS fix close to the Makati stores, so the screen can search without
        // waiting for updates.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, nearMakati());

        NearbyStoresActivity nearby = Robolectric.buildActivity(NearbyStoresActivity.class).setup().get();
        // Lets the screen make its permission request before the test reads it.
        Jobs.settle(200);
        // The user is asked for the position, and allows it.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(nearby).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no permission dialog, so the grant is made on the application and the
        // result callback is called directly, with request code 99 as given.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        nearby.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        ListView list = nearby.findViewById(R.id.nearby_list);
        assertTrue(waitFor(() -> list.getAdapter() != null, 15000));
        Adapter rows = list.getAdapter();
        // At least three stores near the fix are listed.
        assertTrue(rows.getCount() >= 3);
        List<String> names = new ArrayList<>();
        // The last distance starts at 0, so the first row always passes the order check.
        double last = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.store_item)).getText().toString());
            // The distance text is a number followed by km; for example, "0.4km" parses to 0.4.
            double km = Double.parseDouble(((TextView) row.findViewById(R.id.store_dist)).getText().toString().replace("km", ""));
            // Equal neighbouring distances are allowed, since each row need only be no farther
            // than the one before it.
            assertTrue("nearest first", km >= last);
            last = km;
        }
        assertEquals("Northpoint Camera Center-Ayala Avenue", names.get(0));
        assertFalse(names.contains("Island Photo Supply-Colon Street"));   // Cebu is far away

        List<String> marked = new ArrayList<>();
        for (Marker marker : map(nearby, R.id.map).getMarkers()) {
            marked.add(marker.getTitle());
        }
        // Every listed store has a marker; extra markers are allowed.
        assertTrue(marked.containsAll(names));

        rows.getView(0, null, list).performClick();
        StoreDetailActivity detail = next(nearby, StoreDetailActivity.class);
        assertEquals("1", detail.getIntent().getStringExtra("store_id"));
    }

    @Test
    public void nearbyStoresWithLocationOffOpenTheSettingsAndListOnceItIsTurnedOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is already granted but location is off, so the screen must send the user to
        // the location settings.
        shadowOf(locations()).setLocationEnabled(false);
        NearbyStoresActivity nearby = Robolectric.buildActivity(NearbyStoresActivity.class).setup().get();
        Jobs.settle(200);
        Intent settings = shadowOf(nearby).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        shadowOf(locations()).setLocationEnabled(true);
        // The user returns from settings with location on, and then a live fix arrives through
        // simulateLocation.
        shadowOf(nearby).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(locations()).simulateLocation(nearMakati());
        ListView list = nearby.findViewById(R.id.nearby_list);
        // Once the fix arrives, the list fills with at least one store.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000));
    }

    @Test
    public void nearbyStoresWithARatingThatIsNoNumberEndTheLoading() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, nearMakati());
        // A store with an empty rating: the answer fails as a whole, and the loading ends.
        BackendServer.answerNextOnce("gns", "{\"RESULT\":\"SUCCESS\",\"DATA\":[{\"dealer\":\"Northpoint Camera Center\","
                + "\"outlet\":\"Ayala Avenue\",\"id\":\"1\",\"type\":\"Camera store\",\"contact\":\"\",\"email\":\"\","
                + "\"store_image\":\"\",\"ave_rating\":\"\",\"address\":\"Makati\",\"distancekm\":\"0.4\","
                + "\"latitude\":\"14.55\",\"longitude\":\"121.02\"}]}");
        // The screen is not kept, because only the dialog state is checked.
        Robolectric.buildActivity(NearbyStoresActivity.class).setup();
        // The loading dialog, once shown, is dismissed only by the answer.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 15000));
    }

    @Test
    public void storeScreensLeftBeforeTheFirstPositionStopAskingForIt() {
        // No position is known, so no fix comes before the screens are left.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<StoreDetailActivity> detail = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent(app, StoreDetailActivity.class).putExtra("store_id", "2").putExtra("contact", "").putExtra("image", "")
                        .putExtra("lat", 14.619f).putExtra("long", 121.053f)).setup();
        // Setup registers a GPS update request because no fix is known.
        assertTrue(waitFor(() -> !shadowOf(locations()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), 5000));
        // Destroying the screen must remove its update request.
        detail.pause().stop().destroy();
        assertTrue(shadowOf(locations()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        ActivityController<NearbyStoresActivity> nearby = Robolectric.buildActivity(NearbyStoresActivity.class).setup();
        // The nearby screen also registers a GPS request while no fix is known.
        assertTrue(waitFor(() -> !shadowOf(locations()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), 5000));
        nearby.pause().stop().destroy();
        // Destroying the nearby screen must remove its update request too.
        assertTrue(shadowOf(locations()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void storeDetailsShowProductsRatingCommentsMarkerAndNavigate() throws Exception {
        // The backend's own record for dealer 3 supplies the expected rating, rating count,
        // address and contacts.
        JSONObject store = Jobs.post("/ws/store", "dealer_id", "3").getJSONObject("DATA");
        // The rating is passed as a float, so the expected text uses the float's own form; for
        // example, 4.5f prints as "4.5".
        float rate = (float) store.getDouble("ave_rating");
        // The extras that NearbyStoresAdapter passes for a row.
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, new Intent(app, StoreDetailActivity.class)
                .putExtra("store_name", "Brightline Imaging-Cubao").putExtra("store_id", "3")
                .putExtra("store_address", store.getString("address")).putExtra("store_prodtype", "Imaging store")
                .putExtra("store_proximity", "7.8km").putExtra("store_rate", rate)
                .putExtra("lat", 14.619f).putExtra("long", 121.053f).putExtra("contact", store.getString("contact"))
                .putExtra("email", store.getString("email")).putExtra("image", "dealer2.png")).setup().get();
        ListView comments = detail.findViewById(R.id.comment_list);
        assertTrue(waitFor(() -> comments.getAdapter() != null, 15000));

        // The products text begins with ", " before the first product, exactly as asserted.
        assertEquals(", Camera, Printer, Scanner, Consumables", text(detail, R.id.store_item_products));
        // The rating is followed by the count in brackets; for example, 4.5 with 2 ratings shows
        // "4.5(2)".
        assertEquals(rate + "(" + store.getInt("rating_count") + ")", text(detail, R.id.text_rate));
        // There is one comment row per rating.
        assertEquals(store.getInt("rating_count"), comments.getAdapter().getCount());
        // The last row holds the last comment of the seed.
        assertTrue(texts(comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments)).contains("Long queue at the counter."));
        // The marker's title is the store name followed by " is here".
        assertEquals("Brightline Imaging-Cubao is here", map(detail, R.id.map_item).getMarkers().get(0).getTitle());

        detail.findViewById(R.id.waze).performClick();
        // The first navigation link carries the lat and long extras as given, 14.619 and 121.053,
        // and asks for navigation.
        assertEquals("waze://?ll=14.619,121.053&navigate=yes", shadowOf(app).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.gmap).performClick();
        // The maps link puts the same coordinates in daddr.
        assertEquals("http://maps.google.com/maps?daddr=14.619,121.053", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingBadgeBoundsBronzeUpToTwoSilverUpToThreeGoldAbove() {
        // Rates at and near the band edges: 2.0 is still bronze, 2.5 and 3.0 are silver, and 3.1
        // is gold.
        Float[] rates = {2.0f, 2.5f, 3.0f, 3.1f};
        String[] texts = {"", "", "", ""};
        Float[] zero = {0f, 0f, 0f, 0f};
        // The other row fields are empty strings or zeros; only the rates and the shared
        // NearbyStoresActivity.badgeList matter here.
        NearbyStoresAdapter rows = new NearbyStoresAdapter(app, texts, texts, rates, NearbyStoresActivity.badgeList,
                texts, zero, zero, zero, texts, texts, texts, texts);
        int[] thumbs = {R.drawable.bronze_thumb, R.drawable.silver_thumb, R.drawable.silver_thumb, R.drawable.gold_thumb};
        int[] badges = {R.drawable.bronze, R.drawable.silver, R.drawable.silver, R.drawable.gold};
        for (int i = 0; i < rates.length; i++) {
            // For the same band, the list row shows the thumb drawable and the detail screen shows
            // the full badge.
            ImageView thumb = rows.getView(i, null, null).findViewById(R.id.badge1);
            assertEquals("list badge at " + rates[i], thumbs[i], shadowOf(thumb.getDrawable()).getCreatedFromResId());
            // A new detail screen for each rate, passing the rate as the store_rate extra.
            StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, new Intent(app, StoreDetailActivity.class)
                    .putExtra("store_id", "2").putExtra("store_rate", rates[i]).putExtra("contact", "").putExtra("image", "")).setup().get();
            ImageView badge = detail.findViewById(R.id.badge_item1);
            assertEquals("detail badge at " + rates[i], badges[i], shadowOf(badge.getDrawable()).getCreatedFromResId());
        }
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location nearMakati() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(14.5540);
        here.setLongitude(121.0250);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    private FoundStoresActivity found(Intent extras) {
        // Points the bare extras intent at FoundStoresActivity before the screen is built.
        return Robolectric.buildActivity(FoundStoresActivity.class, extras.setClass(app, FoundStoresActivity.class)).setup().get();
    }

    private static int position(Adapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares each item's toString exactly; the test fails if the text is not offered.
            if (text.equals(adapter.getItem(i).toString())) {
                return i;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    private static GoogleMap map(Activity activity, int id) {
        // A one-slot array lets the lambda hand back the map.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        // The map callback may come later, so a short settle runs before reading; the result is
        // null if the callback has not come.
        Jobs.settle(50);
        return map[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
