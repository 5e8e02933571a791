/*
 * Drives the points and rewards screens under Robolectric against the local backend. A signed-in
 * user earns points by registering products and sees the balance on the merchant list. The user
 * then picks a merchant reward, redeems a quantity, and finds the order on the redeemed tab with a
 * voucher link. Other tests use BackendServer.answerNextOnce to feed one broken or refused answer,
 * then check that the screen hides its loading dialog, toasts the user and starts no next screen.
 * The helpers poll with await so queued main-thread work runs between checks, and a few tests call
 * the parsers, PointsAdapter and the list height helper directly.
 */
package com.ixlenor.caladbolgii.canondemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.Activities.CreditItemActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.CreditsRewardsActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.RedeemItemSuccessActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.RedeemRewardActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.RewardsActivity;
import com.ixlenor.caladbolgii.canondemo.Adapters.PointsAdapter;
import com.ixlenor.caladbolgii.canondemo.Fragments.PointsFragment;
import com.ixlenor.caladbolgii.canondemo.Parsers.MerchantRewardsParser;
import com.ixlenor.caladbolgii.canondemo.Parsers.RewardsJSONParser;
import com.ixlenor.caladbolgii.canondemo.Utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Points and rewards: the points page, a merchant's rewards, redeeming, the redeemed list, the credit item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")   // tall enough to show every merchant of the seed
public class RewardsJobsTest {

    /**
     * A body that is not JSON, so any JSON parsing of the answer throws.
     */
    private static final String BROKEN = "<html>Server error</html>";
    /**
     * Well-formed JSON with RESULT FAILED and no DATA, so a screen meets a refusal rather than a
     * parse error; parsersTakeAnAnswerWithoutItsList also uses it as an answer with no list.
     */
    private static final String REFUSED = "{\"RESULT\":\"FAILED\",\"MESSAGE\":\"Try again later\"}";

    /** Waits as Jobs.waitFor does, letting the screens lay out (and the filter publish) meanwhile. */
    private static void await(BooleanSupplier condition) {
        // Before each check, the main looper is idled for 20 ms of shadow time so posted
        // callbacks, adapter updates and layout passes run. Without that, main-thread work would
        // stay queued while the test thread waits. The wait fails with "timed out" once the 20000
        // limit given to Jobs.waitFor passes.
        assertTrue("timed out", Jobs.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, 20000));
    }

    private static String user() {
        // Reads the user id kept in preferences by the sign-in as text; with none stored it is
        // "0", and the backend calls then send that.
        return String.valueOf(PrefUtils.getIntPreference(RuntimeEnvironment.getApplication(), "user_id", 0));
    }

    /** Registers one product a serial prefix of the seed names and confirms it, as the purchase screens do. */
    private static void earn(String user, String... prefixes) throws Exception {
        // Each prefix registers one product whose serial is the prefix followed by
        // System.nanoTime, so repeated calls send new serials; each registration must answer
        // SUCCESS before the next is sent.
        for (String prefix : prefixes) {
            assertEquals("SUCCESS", Jobs.post("/ws/rprod", "user_id", user, "qr_code", "", "barcode", prefix + System.nanoTime(),
                    "amount_paid", "1000", "dealer_id", "1", "other_dealer", "", "purchase_date_YYYY-MM-dd", "2024-01-02",
                    "proof_of_purchase", "/9j/4AAQSkZJRgABAQ==\n", "model", "").getString("RESULT"));
        }
        // The whole user's registrations are confirmed in one submit_reg call after all of them
        // are posted.
        assertEquals("SUCCESS", Jobs.post("/ws/submit_reg", "user_id", user).getString("RESULT"));
    }

    private static View merchantRow(RecyclerView merchants, String name) {
        // Scans only the rows the RecyclerView has attached, so a merchant laid out off screen
        // would be reported as not listed; the tall screen in the class config keeps every seed
        // merchant attached.
        for (int i = 0; i < merchants.getChildCount(); i++) {
            View row = merchants.getChildAt(i);
            // The name must be the whole first line of the row's text, so a name that only begins
            // another name does not match.
            if (Jobs.texts(row).startsWith(name + "\n")) {
                // Returns the merc_item view inside the row, the view the test clicks, not the row
                // itself.
                return row.findViewById(R.id.merc_item);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The redeem screen for a reward of Daily Grind Coffee at 500 points, opened with the given balance. */
    private static RedeemRewardActivity redeemScreen(String points) {
        // The price is 500, so the quantity spinner should offer points / 500 choices, rounded
        // down: "1499" gives 2 and "400" gives 0. The balance is passed as a string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedeemRewardActivity.class)
                .putExtra("merchant_id", 1).putExtra("merchant_name", "Daily Grind Coffee").putExtra("denomination_id", "11")
                .putExtra("value", "100").putExtra("price", "500").putExtra("points", points).putExtra("url", "http://127.0.0.1:18080/cmp/uploads/merchants/merchant1.png")
                .putExtra("name", "100 Gift Certificate").putExtra("fine_print", "");
        // setup runs create, start and resume, so the spinner is already filled when the screen is
        // returned.
        return Robolectric.buildActivity(RedeemRewardActivity.class, intent).setup().get();
    }

    private static boolean loadingGone() {
        // True only after a dialog has been shown and then hidden; with no dialog yet it is false,
        // so a screen that never shows its loading dialog makes await time out.
        return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void pointsEarnedByARegistrationAreRedeemedAndListed() throws Exception {
        Jobs.signedIn();
        earn(user(), "DK", "DB");   // 800 + 900 points
        CreditsRewardsActivity credits = Robolectric.buildActivity(CreditsRewardsActivity.class).setup().get();
        RecyclerView merchants = credits.findViewById(R.id.recycle_merc);
        // The merchant rows come from a backend answer, so the header is read only after a
        // merchant has appeared.
        await(() -> Jobs.texts(merchants).contains("Daily Grind Coffee"));
        String header = Jobs.texts(merchants);
        // The header shows the balance with thousands separators: 800 + 900 = 1,700 earned,
        // nothing redeemed yet.
        assertTrue(header, header.contains("1,700 POINTS\nEarned: 1,700 points\nRedeemed: 0 points"));

        merchantRow(merchants, "Daily Grind Coffee").performClick();
        RewardsActivity rewards = Jobs.next(credits, RewardsActivity.class);
        ListView list = rewards.findViewById(R.id.available_rewards);
        await(() -> list.getAdapter() != null);
        // The seed gives this merchant three rewards.
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(2, null, list).performClick();   // 2000 points, more than the balance
        assertEquals("Not enough points. Please select a different reward", ShadowToast.getTextOfLatestToast());
        // A reward above the balance only toasts; it must not start the redeem screen.
        assertNull(shadowOf(rewards).getNextStartedActivity());

        list.getAdapter().getView(0, null, list).performClick();   // 500 points
        RedeemRewardActivity redeem = Jobs.next(rewards, RedeemRewardActivity.class);
        assertTrue(Jobs.texts(redeem.getWindow().getDecorView()).contains("Valid for 60 days from redemption"));
        Spinner quantity = redeem.findViewById(R.id.redeem_quantity);
        assertEquals(3, quantity.getCount());   // 1700 / 500
        // Position 1 is a quantity of 2, so 2 × 500 = 1000 points are spent.
        quantity.setSelection(1);
        redeem.findViewById(R.id.redeem_reward).performClick();
        // Peeking leaves the started intent in place, so Jobs.next below can still take it.
        await(() -> shadowOf(redeem).peekNextStartedActivity() != null);
        // The backend balance is checked directly: 1700 − 1000 = 700.
        assertEquals("700", Jobs.post("/ws/pn", "user_id", user()).getJSONObject("DATA").getString("balance"));

        // A successful redeem leads to the points page, not back to the rewards list.
        CreditsRewardsActivity after = Jobs.next(redeem, CreditsRewardsActivity.class);
        RecyclerView balance = after.findViewById(R.id.recycle_merc);
        // The new page fetches again: 700 left, 1,700 earned, 1,000 redeemed.
        await(() -> Jobs.texts(balance).contains("700 POINTS\nEarned: 1,700 points\nRedeemed: 1,000 points"));
        ((ViewPager) after.findViewById(R.id.credits_pager)).setCurrentItem(1);
        // The redeemed list sits on page 1 of credits_pager.
        ListView redeemed = after.findViewById(R.id.redeemed_rewards);
        await(() -> redeemed.getAdapter() != null);
        assertEquals(1, redeemed.getAdapter().getCount());
        View row = redeemed.getAdapter().getView(0, null, redeemed);
        // Today's date in the yyyy-MM-dd form that the row shows.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The row gives the order's total points, 1000, not the unit price, with the quantity 2
        // beside it.
        assertEquals("Daily Grind Coffee 100 Gift Certificate\nPoints:\n1000\nQuantity:\n2\nDate:\n" + today + "\n", Jobs.texts(row));
        row.performClick();
        // Tapping a redeemed row opens its voucher as a web page under /cmp/voucher/ with an ORD
        // order number.
        Intent voucher = shadowOf(after).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, voucher.getAction());
        assertTrue(voucher.getDataString(), voucher.getDataString().matches("http://127\\.0\\.0\\.1:18080/cmp/voucher/ORD\\d+"));
    }

    @Test
    public void categoryFilterKeepsTheMerchantsOfTheChosenCategory() throws Exception {
        Jobs.signedIn();
        CreditsRewardsActivity credits = Robolectric.buildActivity(CreditsRewardsActivity.class).setup().get();
        RecyclerView merchants = credits.findViewById(R.id.recycle_merc);
        // Waits for a merchant that the food filter will drop, so the full list is known to be
        // shown.
        await(() -> Jobs.texts(merchants).contains("Skyway Travel"));
        Spinner category = credits.findViewById(R.id.sort_spinner);
        // The category spinner starts with All, with Food second.
        assertEquals("All", category.getItemAtPosition(0));
        assertEquals("Food", category.getItemAtPosition(1));

        category.setSelection(1);
        // The filter publishes its results later, so the test waits until the excluded merchant
        // has left the list.
        await(() -> !Jobs.texts(merchants).contains("Skyway Travel"));
        String food = Jobs.texts(merchants);
        // Both food merchants stay and the other non-food merchant goes.
        assertTrue(food, food.contains("Daily Grind Coffee") && food.contains("Green Fork Kitchen") && !food.contains("Cityline"));

        ((Spinner) credits.findViewById(R.id.sort_spinner)).setSelection(0);
        // Going back to All brings both non-food merchants back.
        await(() -> Jobs.texts(merchants).contains("Skyway Travel") && Jobs.texts(merchants).contains("Cityline"));
    }

    @Test
    public void quantityStopsAtTheBalanceAndTheServerRefusesMore() throws Exception {
        Jobs.signedIn();   // no points: the screen is handed a balance the account no longer has
        // 1499 / 500 rounds down to 2, so quantities 1 and 2 are offered.
        RedeemRewardActivity redeem = redeemScreen("1499");
        Spinner quantity = redeem.findViewById(R.id.redeem_quantity);
        assertEquals(2, quantity.getCount());
        assertEquals("2", quantity.getItemAtPosition(1));

        // Redeems quantity 1 at 500 points, which the backend refuses because it holds no points
        // for this user.
        redeem.findViewById(R.id.redeem_reward).performClick();
        // String.valueOf turns a missing toast into "null", so the check returns false instead of
        // throwing while no toast has shown.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Not enough points"));
        assertNull(shadowOf(redeem).getNextStartedActivity());
        // The refused redeem leaves nothing recorded as redeemed on the backend.
        assertEquals("0", Jobs.post("/ws/pn", "user_id", user()).getJSONObject("DATA").getString("redeemed"));
    }

    @Test
    public void creditItemLeadsToTheRedeemedPage() throws Exception {
        Jobs.signedIn();
        // The cost is an int extra, unlike the string price the redeem screen takes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditItemActivity.class)
                .putExtra("reward_name", "Movie pass").putExtra("reward_code", "MV-7").putExtra("reward_cost", 300);
        CreditItemActivity item = Robolectric.buildActivity(CreditItemActivity.class, intent).setup().get();
        assertEquals("Reward Code: MV-7", ((TextView) item.findViewById(R.id.reward_code)).getText().toString());
        assertEquals("Points: 300", ((TextView) item.findViewById(R.id.reward_points)).getText().toString());
        // More than one quantity must be offered; the exact count is not checked.
        assertTrue(((Spinner) item.findViewById(R.id.quantity_spinner)).getCount() > 1);

        item.findViewById(R.id.redeem_button).performClick();
        RedeemItemSuccessActivity success = Jobs.next(item, RedeemItemSuccessActivity.class);
        assertEquals("Movie pass", ((TextView) success.findViewById(R.id.redeemed_item)).getText().toString());
        success.findViewById(R.id.rewards_button).performClick();
        CreditsRewardsActivity credits = Jobs.next(success, CreditsRewardsActivity.class);
        ViewPager pager = credits.findViewById(R.id.credits_pager);
        // The rewards button opens the points page on its redeemed tab, index 1.
        assertEquals(1, pager.getCurrentItem());
        ListView redeemed = credits.findViewById(R.id.redeemed_rewards);
        // This user has redeemed nothing, so the list must end with its empty view showing.
        await(() -> redeemed.getAdapter() != null && redeemed.getEmptyView().getVisibility() == View.VISIBLE);
    }

    @Test
    public void redeemWithNothingToPickOrABrokenAnswerStaysOnTheScreen() throws Exception {
        Jobs.signedIn();
        RedeemRewardActivity poor = redeemScreen("400");   // less than the price: no quantity to pick
        // 400 / 500 rounds down to 0, so the spinner is empty.
        assertEquals(0, ((Spinner) poor.findViewById(R.id.redeem_quantity)).getCount());
        poor.findViewById(R.id.redeem_reward).performClick();
        assertEquals("Not enough points. Please select a different reward", ShadowToast.getTextOfLatestToast());
        // The refused click shows no loading dialog: either none exists or the latest one is
        // hidden.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // Only the next rdm_rwrds answer is replaced; later requests get the normal backend.
        backend.BackendServer.answerNextOnce("rdm_rwrds", BROKEN);
        RedeemRewardActivity redeem = redeemScreen("1499");
        redeem.findViewById(R.id.redeem_reward).performClick();
        // Waits until the loading dialog shown for the request has been hidden again.
        await(RewardsJobsTest::loadingGone);
        // A body that is not JSON is reported to the user as a network error.
        assertEquals("Network Error. Please check your data/WiFi and try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(redeem).getNextStartedActivity());
    }

    @Test
    public void pointsAndRedeemedPagesTakeBrokenAnswers() throws Exception {
        Jobs.signedIn();   // the balance and the redeemed list are broken: no crash, the overlay goes, the user is told
        // Both requests of the first load get a broken answer once.
        backend.BackendServer.answerNextOnce("pn", BROKEN);
        backend.BackendServer.answerNextOnce("usr_rwrds", BROKEN);
        ActivityController<CreditsRewardsActivity> page = Robolectric.buildActivity(CreditsRewardsActivity.class).setup();
        String told = "Unable to connect to server. Refresh the tab and try again";
        // Both failures give the same toast, so the test waits for the overlay to go and for that
        // text.
        await(() -> loadingGone() && told.equals(ShadowToast.getTextOfLatestToast()));
        // Lets any late answer land before checking that the redeemed list never got an adapter.
        Jobs.settle(500);
        ListView redeemed = page.get().findViewById(R.id.redeemed_rewards);
        assertNull(redeemed.getAdapter());

        // each refresh (on resume) meets one more fault: the overlay goes and the user is told
        String[][] faults = {{"pn", REFUSED}, {"rwrds", BROKEN}, {"rwrds", REFUSED}};
        // Each pair holds a request key and the answer that request gets once: pn refused, then
        // rwrds broken, then rwrds refused.
        for (String[] fault : faults) {
            backend.BackendServer.answerNextOnce(fault[0], fault[1]);
            // Clears the last toast so the identical text from the previous round cannot satisfy
            // this round's wait.
            ShadowToast.reset();
            page.pause().resume();
            await(() -> loadingGone() && told.equals(ShadowToast.getTextOfLatestToast()));
        }
        backend.BackendServer.stop();   // the points request fails
        try {
            ShadowToast.reset();
            page.pause().resume();
            await(() -> loadingGone() && told.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarts the backend even when the wait fails, so later tests find it running.
            Jobs.startBackend();
        }
    }

    @Test
    public void merchantRewardsTakeBrokenAnswers() throws Exception {
        Jobs.signedIn();
        // Opens the rewards screen for merchant 1 directly, with the id as a string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardsActivity.class)
                .putExtra("merchant_id", "1").putExtra("merchant_name", "Daily Grind Coffee");
        backend.BackendServer.answerNextOnce("pn", BROKEN);   // the balance is broken: the rewards still come
        RewardsActivity rewards = Robolectric.buildActivity(RewardsActivity.class, intent).setup().get();
        ListView list = rewards.findViewById(R.id.available_rewards);
        // Waiting for both the list and the hidden dialog ensures the broken balance answer has
        // been handled before the click.
        await(() -> list.getAdapter() != null && loadingGone());
        list.getAdapter().getView(0, null, list).performClick();   // with no balance known, no reward can be taken
        assertEquals("Not enough points. Please select a different reward", ShadowToast.getTextOfLatestToast());

        for (String answer : new String[]{BROKEN, REFUSED}) {   // the rewards are broken or refused: the spinner goes
            backend.BackendServer.answerNextOnce("rwrd_dtls", answer);
            // A new screen for each answer, since answerNextOnce changes only one request.
            RewardsActivity again = Robolectric.buildActivity(RewardsActivity.class, intent).setup().get();
            await(RewardsJobsTest::loadingGone);
            // When the rewards answer fails, the list never gets an adapter.
            assertNull(((ListView) again.findViewById(R.id.available_rewards)).getAdapter());
        }
    }

    @Test
    public void parsersTakeAnAnswerWithoutItsList() throws Exception {
        // REFUSED carries RESULT and MESSAGE but no DATA.
        JSONObject noList = new JSONObject(REFUSED);
        assertTrue(RewardsJSONParser.parse(noList).isEmpty());
        // With no list, the categories come back as All alone.
        assertEquals(Collections.singletonList("All"), RewardsJSONParser.getCategories(noList));
        assertTrue(MerchantRewardsParser.parse(noList).isEmpty());
    }

    @Test
    public void pointsRowCarriesTheMerchantIdAndUrl() {
        String url = "http://127.0.0.1:18080/cmp/uploads/merchants/merchant1.png";
        // Four parallel arrays with one entry each build a single row.
        PointsAdapter adapter = new PointsAdapter(RuntimeEnvironment.getApplication(), new String[]{"Daily Grind Coffee"},
                new String[]{"Coffee"}, new Integer[]{1}, new String[]{url});
        View row = adapter.getView(0, null, null);
        // The Integer id comes back as its decimal text, and the url unchanged.
        assertEquals("1", ((TextView) row.findViewById(R.id.merchant_id)).getText().toString());
        assertEquals(url, ((TextView) row.findViewById(R.id.merchant_url)).getText().toString());
    }

    @Test
    public void listHeightSumsTheRows() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // WRAP_CONTENT params give the helper layout params whose height it overwrites.
        list.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        View row = list.getAdapter().getView(0, null, list);
        // Measures one row unconstrained to get the height the helper should count for each row.
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(row.getMeasuredHeight() > 0);
        PointsFragment.setListViewHeightBasedOnChildren(list);
        // Each of the 3 rows adds its height plus one divider; for example, rows of 48 px with a 1
        // px divider give 3 × 49 = 147.
        assertEquals(3 * (row.getMeasuredHeight() + list.getDividerHeight()), list.getLayoutParams().height);
    }
}
