/*
 * Robolectric tests that drive what happens after a registration is submitted, against a backend
 * reached through Jobs.post. The submitted helper registers items over HTTP and submits them.
 * complete then hands the server's answer to RegistrationCompleteActivity, storing it on the
 * application and copying two of its fields into intent extras. The pager helpers switch pages and
 * read the views of the fragments. The rating and history screens are driven by clicks, rating
 * bars and date dialogs, and Jobs.waitFor polls for asynchronous results with a 15000 ms limit.
 * backend.BackendServer.answerNextOnce replaces one answer to force the error paths.
 */
package com.ixlenor.caladbolgii.canondemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.Activities.RateStoreActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.RateSuccessActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.RegistrationCompleteActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.RegistrationHistoryActivity;
import com.ixlenor.caladbolgii.canondemo.Fragments.RegCompleteFrag1;
import com.ixlenor.caladbolgii.canondemo.Fragments.RegCompleteFrag2;
import com.ixlenor.caladbolgii.canondemo.Fragments.RegCompleteFrag3;
import com.ixlenor.caladbolgii.canondemo.Fragments.RegCompleteFrag4;
import com.ixlenor.caladbolgii.canondemo.Fragments.RegCompleteFrag5;
import com.ixlenor.caladbolgii.canondemo.Utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/** What follows a submitted registration: the result pages, rating the stores, the registration history. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationDoneJobsTest {

    @Test
    public void resultPagesShowPointsWarrantyAndNewBalance() throws Exception {
        // submitted reads the user id from preferences, so the sign-in step runs before anything
        // is registered.
        Jobs.signedIn();
        // The "DK" item starts with a letter, so it is sent as a barcode serial, and
        // System.nanoTime makes that serial new on each run; "501:3" is consumable model 501
        // bought at store 3.
        ViewPager pager = pages(complete(submitted("734521", "DK" + System.nanoTime() + ":1", "501:3")));

        // A readable QR code plus a warranty item gives four pages.
        assertEquals(Arrays.asList(RegCompleteFrag2.class, RegCompleteFrag3.class, RegCompleteFrag4.class, RegCompleteFrag5.class),
                pageClasses(pager));
        // Page index 1 is the RegCompleteFrag3 page, whose list holds only warranty items, so the
        // consumable must be absent.
        String warranty = rows(page(pager, 1).findViewById(R.id.warrantyview));
        assertTrue(warranty, warranty.contains("DSLR D-200 with 18-55 kit lens") && warranty.contains("+ 12 months"));
        assertFalse(warranty, warranty.contains("Ink Cartridge"));
        // Page index 2 is the RegCompleteFrag4 page; its totals are read from both its plain texts
        // and its list rows.
        View points = page(pager, 2);
        String shown = Jobs.texts(points) + rows(points.findViewById(R.id.warrantyview));
        assertTrue(shown, shown.contains("You acquired a total of 820 points") && shown.contains("Previous Balance: 0 points")
                && shown.contains("Current Balance: 820 points") && shown.contains("Ink Cartridge 40 Black 20"));
    }

    @Test
    public void pagesFollowTheQrValidityAndTheWarranties() throws Exception {
        Jobs.signedIn();
        // a QR code the server can't read: the registration is only sent
        assertEquals(Arrays.asList(RegCompleteFrag1.class, RegCompleteFrag5.class), pageClasses(pages(complete(submitted("", "503:4")))));
        // consumables only: no warranty page
        ViewPager pager = pages(complete(submitted("734521", "501:3")));
        // Without a warranty item the warranty page is dropped, so page index 1 is now the
        // RegCompleteFrag4 page.
        assertEquals(Arrays.asList(RegCompleteFrag2.class, RegCompleteFrag4.class, RegCompleteFrag5.class), pageClasses(pager));
        assertTrue(Jobs.texts(page(pager, 1)).contains("Previous Balance: 15 points"));
    }

    @Test
    public void eachStoreOfTheRegistrationIsRatedInTurn() throws Exception {
        Jobs.signedIn();
        // The count is read first so the later check is relative and holds whatever ratings store
        // 3 already has.
        int ratingsBefore = Jobs.post("/ws/store", "dealer_id", "3").getJSONObject("DATA").getInt("rating_count");
        // Store 1 appears twice and the last store is typed in, yet only stores 3 and 1 get a
        // rating screen.
        RegistrationCompleteActivity done = complete(submitted("734521", "502:1", "503:3", "504:1", "501:Corner Photo Shop"));
        ViewPager pager = pages(done);
        // The rate button lives on the last page, whatever the page count.
        page(pager, pager.getAdapter().getCount() - 1).findViewById(R.id.rate_dealer).performClick();

        // Jobs.next takes the screen of the given class started from the given screen.
        RateStoreActivity first = Jobs.next(done, RateStoreActivity.class);
        rate(first, "Brightline Imaging", "Gateway Mall, Cubao, Quezon City", 4.5f, "Quick and friendly.");
        RateStoreActivity second = Jobs.next(first, RateStoreActivity.class);
        assertTrue(first.isFinishing()); // the rated store's screen leaves, not one more screen for the next store
        rate(second, "Northpoint Camera Center", "6750 Ayala Avenue, Makati", 2f, "Slow counter.");
        // After the last listed store the flow ends on the success screen.
        Jobs.next(second, RateSuccessActivity.class);

        assertEquals(ratingsBefore + 1, Jobs.post("/ws/store", "dealer_id", "3").getJSONObject("DATA").getInt("rating_count"));
        assertEquals("Quick and friendly. 4.5", latestRating("3"));
        // latestRating prints the rating as a double, so 2f reads "2.0".
        assertEquals("Slow counter. 2.0", latestRating("1"));
    }

    @Test
    public void brokenAnswersOnTheRatingScreenAreToldWithoutACrash() throws Exception {
        Jobs.signedIn();
        ((CanonApplication) RuntimeEnvironment.getApplication()).setDealer_id(new ArrayList<>(Arrays.asList(1)));
        // store details and then the rating answered with an error page
        backend.BackendServer.answerNextOnce("store", "<html>Server error</html>");
        // setup starts the store-details request that the forced error page answers.
        RateStoreActivity screen = Robolectric.buildActivity(RateStoreActivity.class).setup().get();
        assertTrue(Jobs.waitFor(() -> ShadowToast.shownToastCount() == 1, 15000));
        assertEquals("failed to post", ShadowToast.getTextOfLatestToast());
        // The loading dialog must be closed on the error path, not left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The forced answer covers only the next "rd" request, which is the rating post.
        backend.BackendServer.answerNextOnce("rd", "<html>Server error</html>");
        ((RatingBar) screen.findViewById(R.id.ratingbar)).setRating(3f);
        screen.findViewById(R.id.rate_submit).performClick();
        assertTrue(Jobs.waitFor(() -> ShadowToast.shownToastCount() == 2, 15000));
        assertEquals("failed to post", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the failed rating, store 1 is still in the list.
        assertEquals(Arrays.asList(1), ((CanonApplication) RuntimeEnvironment.getApplication()).getDealer_id());
    }

    @Test
    public void historyListsTheConfirmedRegistrationsOfTheMonth() throws Exception {
        Jobs.signedIn();
        // The "CV" prefix makes this a serial, and the time suffix keeps it unregistered.
        String camcorder = "CV" + System.nanoTime();
        // A store that is not a number is sent as dealer_id 0 with the name as other_dealer.
        submitted("734521", camcorder + ":5", "502:Corner Photo Shop");
        RegistrationHistoryActivity history = Robolectric.buildActivity(RegistrationHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.history_list);

        // The adapter is set only once the history answer arrives.
        assertTrue(Jobs.waitFor(() -> list.getAdapter() != null, 15000));
        String rows = rows(list);
        // Each row's texts are joined with spaces by rows, giving model, store, category and
        // points on one line.
        assertTrue(rows, rows.contains("Camcorder HV-20 Island Photo Supply - Colon Street Camcorder 300"));
        assertTrue(rows, rows.contains("Ink Cartridge 41 Color Corner Photo Shop Consumables 25"));
        assertTrue(Jobs.texts(history.findViewById(R.id.content_navbar)).contains("Ana Reyes\nAccount type\nIndividual"));
    }

    @Test
    public void aRangeWithoutRegistrationsShowsTheEmptyView() throws Exception {
        Jobs.signedIn();
        submitted("734521", "501:2");
        RegistrationHistoryActivity history = Robolectric.buildActivity(RegistrationHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.history_list);
        // Exactly one row is expected before the range changes.
        assertTrue(Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 15000));

        // Months are zero-based here, so 2 is March; the range 2017-03-01 to 2017-03-31 excludes
        // the 2024-01-15 purchase.
        pickDate(history, R.id.text_from, 2017, 2, 1);
        pickDate(history, R.id.text_until, 2017, 2, 31);
        assertEquals("2017-03-01", ((TextView) history.findViewById(R.id.text_from)).getText().toString());
        assertEquals(0, list.getAdapter().getCount());
        // With no rows, the empty view is shown.
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void brokenHistoryAnswersAreToldWithoutACrash() throws Exception {
        Jobs.signedIn();
        // an error page in place of the history
        backend.BackendServer.answerNextOnce("th", "<html>Server error</html>");
        RegistrationHistoryActivity history = Robolectric.buildActivity(RegistrationHistoryActivity.class).setup().get();
        assertTrue(Jobs.waitFor(() -> ShadowToast.shownToastCount() == 1, 15000));
        assertEquals("Error retrieving purchase history", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a registration without points
        backend.BackendServer.answerNextOnce("th", "{\"RESULT\":\"SUCCESS\",\"DATA\":[{\"date_created\":\"2024-01-15\",\"dealer\":\"Brightline Imaging\","
                + "\"other_dealer\":\"\",\"model\":\"Ink Cartridge 40 Black\",\"category\":\"Consumables\",\"points_earned\":null}]}");
        // Month 0 is January 2024, a range holding the forged row's date.
        pickDate(history, R.id.text_from, 2024, 0, 1);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Error retrieving purchase history", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Registers the items for the signed-in member ("SERIAL:store", "consumable model id:store", a store that is not a
     * number being one the member typed in) and submits them, as the pending queue does; returns the server's answer.
     */
    private static String submitted(String qr, String... items) throws Exception {
        // The default of 0 applies when no user id is stored.
        String user = String.valueOf(PrefUtils.getIntPreference(RuntimeEnvironment.getApplication(), "user_id", 0));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8×8 blank JPEG serves as the proof of purchase and is sent MIME Base64 encoded.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        for (String item : items) {
            // Only the text between the first and second colon is used as the store.
            String[] part = item.split(":");
            // An all-digit store is a dealer id; anything else is a typed-in store, sent with
            // dealer_id "0".
            boolean store = part[1].matches("\\d+");
            // The form is a flat list of alternating field names and values, as Jobs.post takes
            // them.
            List<String> form = new ArrayList<>(Arrays.asList("user_id", user, "qr_code", qr, "amount_paid", "1000",
                    "dealer_id", store ? part[1] : "0", "other_dealer", store ? "" : part[1], "purchase_date_YYYY-MM-dd", "2024-01-15",
                    "proof_of_purchase", Base64.getMimeEncoder().encodeToString(jpeg.toByteArray())));
            // A leading digit marks a consumable model id; otherwise the item is a serial sent as
            // barcode, with model set to a single space.
            form.addAll(Character.isDigit(part[0].charAt(0)) ? Arrays.asList("model", part[0]) : Arrays.asList("model", " ", "barcode", part[0]));
            JSONObject answer = Jobs.post("/ws/rprod", form.toArray(new String[0]));
            // Each item must be accepted, and the whole answer is the failure message.
            assertEquals(answer.toString(), "SUCCESS", answer.getString("RESULT"));
        }
        // One submit covers all items registered above for this user.
        return Jobs.post("/ws/submit_reg", "user_id", user).toString();
    }

    /** The result pages, opened as the pending queue opens them after a submit. */
    private static RegistrationCompleteActivity complete(String answer) throws Exception {
        // DATA carries qr_valid and warranty_count, which pick the pages shown.
        JSONObject data = new JSONObject(answer).getJSONObject("DATA");
        ((CanonApplication) RuntimeEnvironment.getApplication()).setJSONconfirmed(answer);
        // The full answer goes on the application before the activity is built, and warranty_count
        // travels as the "consume" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationCompleteActivity.class)
                .putExtra("qr_valid", data.getString("qr_valid")).putExtra("consume", data.getInt("warranty_count"));
        return Robolectric.buildActivity(RegistrationCompleteActivity.class, intent).setup().get();
    }

    private static ViewPager pages(RegistrationCompleteActivity activity) {
        // The pager is looked up only after Jobs.settle has run.
        Jobs.settle(100);
        return activity.findViewById(R.id.viewpager);
    }

    private static List<Class<?>> pageClasses(ViewPager pager) {
        List<Class<?>> classes = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Only the fragment classes are compared, giving the page layout as an ordered list.
            classes.add(((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        return classes;
    }

    /** Swipes to the page and returns what it shows. */
    private static View page(ViewPager pager, int index) {
        // Passing false switches pages without a smooth scroll, so the page is current at once.
        pager.setCurrentItem(index, false);
        Jobs.settle(100);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return fragment.getView();
    }

    /** The texts of a list's rows, one row a line. */
    private static String rows(View listView) {
        // The caller must pass a ListView.
        ListAdapter adapter = ((ListView) listView).getAdapter();
        StringBuilder out = new StringBuilder();
        // A list without an adapter yields an empty string.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing a null convertView builds a fresh row view for each index.
            out.append(Jobs.texts(adapter.getView(i, null, (ListView) listView)).replace('\n', ' ').trim()).append('\n');
        }
        return out.toString();
    }

    private static void rate(RateStoreActivity screen, String name, String address, float stars, String comment) {
        TextView storeName = screen.findViewById(R.id.store_name);
        // The store details load asynchronously, so a non-empty name shows they have arrived.
        assertTrue(Jobs.waitFor(() -> storeName.getText().length() > 0, 15000));
        assertEquals(name, storeName.getText().toString());
        assertEquals(address, ((TextView) screen.findViewById(R.id.store_location)).getText().toString());
        View submit = screen.findViewById(R.id.rate_submit);
        // Submit stays disabled until a rating is set.
        assertFalse(submit.isEnabled());
        ((RatingBar) screen.findViewById(R.id.ratingbar)).setRating(stars);
        ((TextView) screen.findViewById(R.id.comment)).setText(comment);
        submit.performClick();
        // Waits until the screen has started its next screen, the next store's screen or the
        // success screen.
        assertTrue(Jobs.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 15000));
    }

    private static String latestRating(String store) throws Exception {
        // The first entry of DATA is taken as the store's latest rating.
        JSONObject latest = Jobs.post("/ws/gsr", "dealer_id", store).getJSONArray("DATA").getJSONObject(0);
        return latest.getString("comment") + " " + latest.getDouble("rating");
    }

    /** Taps the date field and picks the date in the dialog; waits for the history it reloads. */
    private static void pickDate(RegistrationHistoryActivity history, int field, int year, int month, int day) {
        history.findViewById(field).performClick();
        // The click opens a DatePickerDialog, found as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, as in the callers.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming triggers the reload, and the wait ends once the latest dialog is no longer
        // showing.
        assertTrue(Jobs.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
    }
}
