/*
 * Starts MainActivity signed out under Robolectric against the local backend and checks the promo
 * screen: the first-run tour, promo grid, featured slider, drawer, pull to refresh, promo details
 * and the retry dialog. Each test starts the backend first, and startWithPromos waits until the
 * grid has items and the layout settles before handing the screen over. Failures come either from
 * answerNextOnce, which injects one answer that is not JSON, or from stopping the backend and
 * restarting it in a finally block.
 */
package com.ixlenor.caladbolgii.canondemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.ixlenor.caladbolgii.canondemo.Activities.MainActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.PromoActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The start (launcher MainActivity signed out: tour, promos, drawer, retry on a network error) and promo details. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void backend() throws Exception {
        // Runs before each test, so a test that stops the backend does not leave it stopped for
        // the next.
        Jobs.startBackend();
    }

    /**
     * Depth-first search of the view tree for a ShowcaseView that is showing; children are
     * searched in index order, the first match wins, and the result is null if none shows.
     */
    private static ShowcaseView showingTourStep(View view) {
        if (view instanceof ShowcaseView && ((ShowcaseView) view).isShowing()) {
            return (ShowcaseView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ShowcaseView found = showingTourStep(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MainActivity startWithPromos() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycler_grid);
        // Promos come from an asynchronous fetch; the adapter is read without a null check, so it
        // must already be set by setup, and only its item count is polled.
        assertTrue("promos arrive", Jobs.waitFor(() -> grid.getAdapter().getItemCount() > 0, 15000));
        // Extra settle time lets the slider and the tour lay out after the data arrives.
        Jobs.settle(300);
        return main;
    }

    @Test
    public void startSignedOutShowsTheTourThePromosAndTheSignedOutDrawer() throws Exception {
        MainActivity main = startWithPromos();

        // On the first start of a fresh app, a tour step must be showing.
        assertNotNull("the first-run tour shows", showingTourStep(main.getWindow().getDecorView()));
        // With promos present, the no-promo view stays INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.no_promo).getVisibility());
        String shown = Jobs.texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Start tour"));

        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertNotNull(drawer.getMenu().findItem(R.id.nav_login));
        // The first drawer item starts checked.
        assertTrue(drawer.getMenu().getItem(0).isChecked());

        // The slider's indicator shows a dot per featured promo, after the start and after a pull to refresh.
        JSONArray promos = Jobs.post("/ws/get_promos").getJSONArray("DATA");
        // Only promos whose is_featured is exactly "Y" are counted; any other value counts as not
        // featured.
        int featured = 0;
        for (int i = 0; i < promos.length(); i++) {
            featured += "Y".equals(promos.getJSONObject(i).getString("is_featured")) ? 1 : 0;
        }
        SliderLayout slider = main.findViewById(R.id.slider);
        assertEquals(featured, slider.getPagerIndicator().getChildCount());
        RecyclerView grid = main.findViewById(R.id.recycler_grid);
        RecyclerView.Adapter<?> before = grid.getAdapter();
        // The refresh listener is read from the layout's private mListener field, so onRefresh can
        // be called without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.findViewById(R.id.activity_main_swipe_refresh_layout), "mListener");
        pull.onRefresh();
        // A refresh sets a new adapter, so a change of adapter identity shows that the answer
        // came.
        assertTrue("the refresh answers", Jobs.waitFor(() -> grid.getAdapter() != before, 15000));
        // After the refresh, the indicator still has one dot per featured promo, not twice as
        // many.
        assertEquals(featured, slider.getPagerIndicator().getChildCount());

        // The tour is shown once: the next start has none.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, showingTourStep(again.getWindow().getDecorView()));
    }

    @Test
    public void tappingAPromoTileOpensItsDetails() {
        MainActivity main = startWithPromos();
        RecyclerView grid = main.findViewById(R.id.recycler_grid);
        // The grid is measured and laid out by hand at 720 wide because a RecyclerView creates no
        // child views to click without a layout pass.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 720, grid.getMeasuredHeight());
        View tile = grid.getChildAt(0);
        String title = ((android.widget.TextView) tile.findViewById(R.id.grid_title)).getText().toString();
        // The click goes to the tile's image view.
        tile.findViewById(R.id.grid_image).performClick();

        // The details screen must show the same title as the tile that was tapped.
        PromoActivity promo = Jobs.next(main, PromoActivity.class);
        assertEquals(title, ((android.widget.TextView) promo.findViewById(R.id.promo_title)).getText().toString());
        assertFalse(((android.widget.TextView) promo.findViewById(R.id.promo_mechanics)).getText().toString().isEmpty());
        assertFalse("a tile passes its description, as a slide does", ((android.widget.TextView) promo.findViewById(R.id.promo_desc)).getText().toString().isEmpty());

        promo.findViewById(R.id.promo_img).performClick();
        Intent link = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Tapping the promo image opens a link on the local backend's host and port.
        assertTrue(link.getDataString(), link.getDataString().startsWith("http://127.0.0.1:" + Jobs.PORT));
    }

    @Test
    public void anAnswerThatIsNotJsonShowsTheRetryDialogEvenAfterAnEarlierFetch() {
        MainActivity main = startWithPromos();
        // The next promo answer is HTML instead of JSON, after a fetch that already filled the
        // grid.
        backend.BackendServer.answerNextOnce("get_promos", "<html><body>Service unavailable</body></html>");
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.findViewById(R.id.activity_main_swipe_refresh_layout), "mListener");
        pull.onRefresh();
        assertTrue("the retry dialog shows", Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        // The earlier fetch's grid layout hides the no-promo view no more.
        main.findViewById(R.id.recycler_grid).requestLayout();
        Jobs.settle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_promo).getVisibility());
        // The progress bar is GONE after the failed fetch.
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void theSliderCyclesAgainWhenTheScreenComesBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.recycler_grid);
        assertTrue("promos arrive", Jobs.waitFor(() -> grid.getAdapter().getItemCount() > 0, 15000));
        // A full trip to the background and back, so the slider has to start cycling again on
        // resume.
        controller.pause().stop().restart().start().resume();
        SliderLayout slider = controller.get().findViewById(R.id.slider);
        int shown = slider.getCurrentPosition();
        // Within the 6000 limit, the slider must move to another slide on its own.
        assertTrue("the next slide comes", Jobs.waitFor(() -> slider.getCurrentPosition() != shown, 6000));
    }

    @Test
    public void aNetworkErrorShowsTheRetryDialogAndRetryFetchesThePromos() throws Exception {
        // With the backend stopped, the first promo fetch fails at the network level.
        backend.BackendServer.stop();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue("the retry dialog shows", Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
            assertEquals(View.VISIBLE, main.findViewById(R.id.no_promo).getVisibility());

            // The backend is running again before Retry is clicked, so the retry can succeed.
            Jobs.startBackend();
            Dialog retry = ShadowDialog.getLatestDialog();
            // The refresh view inside the retry dialog triggers the fetch again.
            retry.findViewById(R.id.refresh).performClick();
            RecyclerView grid = main.findViewById(R.id.recycler_grid);
            assertTrue("promos arrive after the retry", Jobs.waitFor(() -> grid.getAdapter().getItemCount() > 0, 15000));
            // A successful retry closes the dialog.
            assertFalse(retry.isShowing());
        } finally {
            // Runs even when an assertion fails while the backend is down, so later tests find it
            // running.
            Jobs.startBackend();
        }
    }
}
