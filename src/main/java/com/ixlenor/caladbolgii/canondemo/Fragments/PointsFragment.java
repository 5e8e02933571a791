/*
 * Shows the user's reward point totals and a grid of merchant rewards behind a loading dialog. On
 * every resume, getUserPoints shows the dialog and requests the balance. On success it stores the
 * balance, earned, redeemed and last-update strings in fields, and only then calls getMerchants.
 * getMerchants parses the merchant response and hands those stored strings, the rewards and the
 * category list to a grid adapter, so the points request must succeed first. Failure paths close
 * the shared dialog, and loadFailed also shows a toast.
 */
package com.ixlenor.caladbolgii.canondemo.Fragments;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlenor.caladbolgii.canondemo.Activities.BaseActivity;
import com.ixlenor.caladbolgii.canondemo.Adapters.MerchantRecycleAdapter;
import com.ixlenor.caladbolgii.canondemo.Models.RewardsListModel;
import com.ixlenor.caladbolgii.canondemo.Parsers.RewardsJSONParser;
import com.ixlenor.caladbolgii.canondemo.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView; its requestManager and userID drive both requests.
     */
    private BaseActivity baseActivity;
    /**
     * Kept from onCreateView so that onActivityCreated, which the lifecycle runs after it, can
     * inflate the dialog layout.
     */
    private LayoutInflater inflater;
    private View view;
    private NumberFormat nf = null;
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    //loader building
    private View dialogView;
    /**
     * Loading overlay shared by both requests. It is created in onActivityCreated, which runs
     * before onResume, so getUserPoints always finds it built.
     */
    private AlertDialog dialogBuilder;

    private ArrayList<String> categoryList;

    /**
     * Point figures copied as raw strings from the points response. getMerchants passes them
     * unchanged to the adapter, so they stay null until the first successful points load.
     */
    private String cur_earned;
    private String cur_points;
    private String cur_redeemed;
    private String date_r;

    // newInstance constructor for creating fragment with arguments
    public static final PointsFragment newInstance(String message) {
        PointsFragment frag = new PointsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_MESSAGE, message);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup container,
                             Bundle savedInstanceState) {

        view = i.inflate(R.layout.point_fragment_layout, container, false);
        baseActivity = (BaseActivity) getActivity();
        inflater = i;
        // Formatter with thousands grouping and no fraction digits, rebuilt each time the view is
        // created.
        nf = NumberFormat.getInstance();
        nf.setGroupingUsed(true);
        nf.setMaximumFractionDigits(0);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Loading dialog set up
        dialogView = inflater.inflate(R.layout.loading_dialog , null);

        // The overlay is built once per activity creation. getUserPoints shows it, and the
        // merchant callbacks dismiss it (the points callbacks too, when the points fail).
        dialogBuilder = new AlertDialog.Builder(baseActivity).create();
        // Sets the loading layout with no spacing on any side.
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);
    }

    public void getMerchants() {
        // The request goes through the activity's request manager. The fragment's view and dialog
        // must still exist when either callback runs.
        baseActivity.requestManager.doRequest().getMerchants(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                //Do any extra processing, like casting to JSON etc
                // A body that is not JSON leaves this empty, so the read below throws into the
                // JSONException handler.
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject(response);
                } catch (Exception e) {
                    // failed
                    Log.d("JSON Exception1", e.toString());
                }


                //Do something with the response from the server
                try {

                    // Only a RESULT of "SUCCESS" builds the grid. If json stayed empty because
                    // parsing failed, getString throws here.
                    if(Objects.equals(json.getString("RESULT"), "SUCCESS")) {
                        // Any exception while parsing or building the grid, including a
                        // JSONException from the parser, is caught here. This only dismisses the
                        // dialog and shows no toast, unlike the outer handler.
                        try {
                            ArrayList<RewardsListModel> spinnerrewards = new ArrayList<RewardsListModel>();
                            ArrayList<RewardsListModel> rewards = RewardsJSONParser.parse(json);

                            categoryList = RewardsJSONParser.getCategories(json);

                            // The display size is only logged; the column count below comes from
                            // the screen size class.
                            Point point = new Point();
                            WindowManager w = getActivity().getWindowManager();
                            w.getDefaultDisplay().getSize(point);
                            int px = point.x;
                            int py = point.y;
                            Log.e("width hegith", py +":"+ px );

                            GridLayoutManager glm;
                            Configuration config = getResources().getConfiguration();
                            int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ;
                            // Column count by screen size class: large gives 2, extra-large gives
                            // 3, and small, normal or undefined give 1. For example, a device
                            // reporting SCREENLAYOUT_SIZE_XLARGE gets a 3-column grid.
                            switch(screenSize) {
                                case   Configuration.SCREENLAYOUT_SIZE_LARGE:
                                    glm = new GridLayoutManager(baseActivity, 2);
                                    break;
                                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                                    glm = new GridLayoutManager(baseActivity, 3);
                                    break;

                                default:
                                    glm = new GridLayoutManager(baseActivity, 1);
                            }
                            RecyclerView catalog_recycle = view.findViewById(R.id.recycle_merc);

                            // The adapter receives the four point strings stored by getUserPoints.
                            // getMerchants is only called once they are set.
                            MerchantRecycleAdapter cra = new MerchantRecycleAdapter(baseActivity, rewards, cur_earned, cur_points, cur_redeemed,date_r, categoryList);
                            catalog_recycle.setAdapter(cra);

                            catalog_recycle.setLayoutManager(glm);
                            // Keeps the grid out of nested scrolling with any scrolling parent.
                            catalog_recycle.setNestedScrollingEnabled(false);
                            //Loading overlay hide

                            catalog_recycle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    dialogBuilder.dismiss();
                                }
                            });

                        }catch(Exception e){
                            Log.d("Exception", e.toString());
                            dialogBuilder.dismiss();
                        }
                    } else {
                        // A RESULT other than SUCCESS is a failed load, and so is a missing RESULT
                        // key through the catch below.
                        loadFailed();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure reported by the request layer.
                Log.e("Error", "That didn't work!");
                loadFailed();
            }
        });
    }

    public void getUserPoints() {
        //Loading overlay show
        dialogBuilder.show();
        // The text view belongs to the dialog's layout, so it is looked up in dialogView and not
        // in the fragment's view.
        TextView loading_text = dialogView.findViewById(R.id.loading_text);
        loading_text.setText("Retrieving merchant rewards...");

        // userID is sent in its string form. Only a successful response chains into getMerchants,
        // so merchants are never fetched when the points call fails.
        baseActivity.requestManager.doRequest().getUserPoints(baseActivity.userID.toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                //Do any extra processing, like casting to JSON etc
                Log.e(" points Response",response);
                // A body that is not JSON leaves this empty, so the read below throws into the
                // JSONException handler.
                JSONObject json = new JSONObject();

                try {
                    json = new JSONObject(response);

                } catch (Exception e) {
                    // failed
                    Log.d("JSON Exception1", e.toString());
                }
                //Do something with the response from the server
                try {

                    if(Objects.equals(json.getString("RESULT"), "SUCCESS")) {
                        // balance, earned, redeemed and last_update_date are all read as strings.
                        // A missing key throws JSONException, and then merchants are not
                        // requested and the overlay is closed.
                        JSONObject data = json.getJSONObject("DATA");

                        //if there is data received, extract balance
                        cur_points = data.getString("balance");
                        cur_earned = data.getString("earned");
                        cur_redeemed = data.getString("redeemed");
                        date_r = data.getString("last_update_date");

                        // The merchant request starts only now, with the dialog still showing; its
                        // callbacks close it.
                        getMerchants();
                    } else {
                        loadFailed();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The logging is wrapped in its own try, and loadFailed sits outside it, so the
                // dialog is closed even if logging throws.
                try {
                    Log.e("points error", error.toString());
                } catch (Exception e) {
                    Log.e("Exception .Response", e.toString());
                }
                loadFailed();
            }
        });
    }

    // A failed points or merchants load closes the overlay and asks for a refresh.
    private void loadFailed() {
        Toast.makeText(baseActivity, "Unable to connect to server. Refresh the tab and try again", Toast.LENGTH_LONG).show();
        dialogBuilder.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the tab shows the overlay and reloads points,
        // then merchants.
        getUserPoints();
    }
    /**
     * Sets the list's height to the sum of its rows' measured heights plus one divider per row.
     * Example: 3 rows of 100 px with 2 px dividers give 300 + 3 * 2 = 306 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View oldView = null;
        View newView = null;
        // A measure spec built from the list's width in UNSPECIFIED mode, so rows are measured at
        // their natural size. The same value is also used as the width in row 0's layout params.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so the adapter may reuse it for
            // the next row.
            newView = listAdapter.getView(i, oldView, listView);
            if (i == 0)
            newView.setLayoutParams(new ViewGroup.LayoutParams(
                    desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            newView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += newView.getMeasuredHeight();
            oldView = newView;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With zero rows the height becomes 0.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() ));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
