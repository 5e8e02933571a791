/*
 * Shows promos fetched from the server: a featured slider and a two-column grid, with a retry
 * dialog when the fetch fails, plus a one-time guided tour on first run. onCreate picks the
 * signed-in or signed-out layout, finds the views, wires the drawer and calls initListeners, which
 * builds the retry dialog, a placeholder grid adapter and the button, refresh and slider-height
 * listeners. onResume starts the tour when the "first_time" preference is false, then calls
 * getPromos and restarts slider cycling; onStop stops the cycling. getPromos parses the response,
 * splits promos by type between the slider and a fresh MyGridAdapter, and clears the spinner,
 * no-promo view and refresh indicator once the grid lays out. initListeners must run before any
 * getPromos call, since the response and error paths use the dialog, grid and refresh views it
 * sets up.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.ixlenor.caladbolgii.canondemo.Models.PromoItemModel;
import com.ixlenor.caladbolgii.canondemo.Parsers.PromoJSONParser;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.PrefUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Main activity of the application.
 *
 * Features:
 * <ul>
 *     <li>Tutorial on first run</li>
 *     <li>Promos slider & promo grid</li>
 * </ul>
 */
public class MainActivity extends BaseNavigationActivity {

    /**
     * Featured-promo slider; every getPromos call empties it and refills it from the new response.
     */
    private SliderLayout mDemoSlider;
    /**
     * Pull-to-refresh wrapper; a pull calls getPromos, and the indicator is stopped by a
     * successful fetch, a failed fetch or the dialog's cancel button.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int promoSizemult;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private ImageButton store;
    /**
     * Despite its name this is the built AlertDialog, created once in initListeners with the
     * refresh and cancel buttons and shown again on every failed fetch.
     */
    private AlertDialog dialogBuilder;
    private LayoutInflater inflater;
    private View dialogView;
    private Button refresh;
    private Button quit;
    /**
     * Shown on a failed fetch; hidden by the dialog's refresh button or by the grid's next layout
     * after a successful response.
     */
    private FrameLayout noPromo;
    /**
     * Shown in initListeners and each time a response arrives, hidden once the grid lays out or
     * when the response is not JSON.
     */
    private ProgressBar spinner;
    private ProgressBar spinner2;
    /**
     * All promos parsed from the latest response, before they are split into slider and grid
     * lists.
     */
    private ArrayList<PromoItemModel> imageList;
    private View appBar;
    private DatePickerDialog hi;
    private DatePickerDialog hi2;

    private RelativeLayout sliderContainer;
    private DefaultSliderView textSliderView;
    /**
     * Loop index over the slider promos, reset to 0 on each fetch; slide click handlers read from
     * the slide's bundle rather than this index, which is past the end by the time a slide is
     * tapped.
     */
    int promoIndex = 0;

    /**
     * Mirrors the "first_time" preference; false means the tour has not been started yet.
     */
    private boolean shot;

    /**
     * The four tour steps, chained in the order welcome, register, store, menu; each step's tap
     * hides it and shows the next.
     */
    private ShowcaseView welcomeShowcase;
    private ShowcaseView registerShowcase;
    private ShowcaseView storeShowcase;
    private ShowcaseView menuShowcase;

    /**
     * Runs when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // signIn comes from BaseNavigationActivity and selects which layout is inflated.
        Log.e("sign in state", "" + signIn);
        if(signIn) {
            // Only the signed-in layout enables the button explicitly; with the other layout the
            // button keeps whatever state its layout gives it.
            setContentView(R.layout.activity_main_signed);
            fab = findViewById(R.id.fab);
            fab.setEnabled(true);
        } else {
            setContentView(R.layout.activity_main);
            fab = findViewById(R.id.fab);
        }

        // Read here for the initial state; onResume reads it again before deciding whether to
        // start the tour.
        shot = PrefUtils.getBooleanPreference(context, "first_time", false);
        noPromo = findViewById(R.id.no_promo);
        mDemoSlider = findViewById(R.id.slider);
        spinner = findViewById(R.id.progressBar);
        appBar = findViewById(R.id.app_bar);
        recyclerView = findViewById(R.id.recycler_grid);
        spinner2 = findViewById(R.id.progressBar2);
        store = findViewById(R.id.store_locator);

        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        sliderContainer = findViewById(R.id.slider_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar stands in as the action bar with its title hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Ties the drawer to the toolbar's navigation icon so tapping it opens and closes the
        // drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Checks the first menu entry so the drawer marks this screen as the current one.
        navigationView.getMenu().getItem(0).setChecked(true);

        // Runs last because the listeners use the fields found above, such as the floating button,
        // grid and refresh layout.
        initListeners();
    }

    /**
     * Method that sets up the refresh dialog and the grid, and initializes listeners
     * for the buttons, the swipe refresh and the slider height
     */
    public void initListeners() {

        inflater = getLayoutInflater();
        // The dialog layout is inflated once, with no parent, and reused by every later failure.
        dialogView = inflater.inflate(R.layout.refresh_dialog, null);
        dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom).create();

        // Zero spacing makes the inflated layout fill the dialog without extra padding.
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);

        refresh = dialogView.findViewById(R.id.refresh);
        quit = dialogView.findViewById(R.id.cancel);

        fab.setBackgroundResource(R.drawable.fab);
        // Two promo columns per grid row.
        final GridLayoutManager gridLayoutManager= new GridLayoutManager(this,2);
        // Both spinners show from creation until a fetch finishes; only the first is hidden again
        // by the shown code.
        spinner.setVisibility(View.VISIBLE);
        spinner2.setVisibility(View.VISIBLE);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), RegisterPurchaseActivity.class);
                startActivity(i);
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        // Placeholder adapter with zero items, so its bind and create methods are never called;
        // getPromos replaces it with a MyGridAdapter on each successful response.
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return 0;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }
        });


        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegular(FindStoresActivity.class);
            }
        });

        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#cc2020"));
        // A swipe starts a full refetch, which stops the indicator on success or failure.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                getPromos();
            }
        });

        // Retry: fetches again, hides the no-promo view at once and closes the dialog.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPromos();
                noPromo.setVisibility(View.INVISIBLE);
                dialogBuilder.dismiss();
            }
        });

        // Cancel closes the dialog and stops the refresh indicator but leaves the no-promo view
        // showing.
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                mSwipeRefreshLayout.setRefreshing(false);

            }
        });

        //Promo slider height listener
        ViewTreeObserver vto = sliderContainer.getViewTreeObserver();
        // This listener is never removed, so it runs on every layout pass of the container.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The cast requires the slider container's parent to be a LinearLayout; any other
                // parent throws ClassCastException here.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sliderContainer.getLayoutParams();
                // Height keeps a 1020:500 aspect to the width. Multiplying before dividing keeps
                // integer precision: a width of 720 px gives 720*500/1020 = 352 px, and 1020 px
                // gives exactly 500.
                // Set only when it changes: setting it requests another layout, which would call
                // this again on every frame.
                if (params.height != sliderContainer.getWidth() * 500 / 1020) {
                    params.height = sliderContainer.getWidth() * 500 / 1020;
                    sliderContainer.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Promo fetch method <p>
     *
     * Features: <ul>
     *     <li>Fetch promos from the server</li>
     *     <li>Parse promos fetched</li>
     *     <li>Add promo information to bundle for passing to other activities</li>
     *     <li>If type is set, add to the slider; if not, add to the grid (recyclerView)</li>
     * </ul>
     */
    public void getPromos() {
        // One error handler serves both network failures and responses that are not JSON; it never
        // reads its error argument, so it is also called with null.
        final Response.ErrorListener promosFailed = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "That didn't work!");
                // Any exception from showing the dialog is swallowed so the refresh indicator,
                // no-promo view and slider steps below still run.
                try{
                    dialogBuilder.show();
                } catch(Exception e){
                }
                mSwipeRefreshLayout.setRefreshing(false);
                // Stays visible until the refresh button or the next fetch's grid layout
                // hides it.
                noPromo.setVisibility(View.VISIBLE);
                // The slider is made visible two seconds later on the main thread, the same delay
                // the success path uses.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDemoSlider.setVisibility(View.VISIBLE);
                    }
                }, 2000);
            }
        };

        // The request object comes from the base class; the success listener gets the raw response
        // body as a String.
        requestManager.doRequest().getPromos(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner shows again while the response is turned into slides and
                        // grid cells.
                        spinner.setVisibility(View.VISIBLE);
                        // A response that is not valid JSON is a failed fetch: it shows the retry
                        // dialog and the no-promo view, as a network error does.
                        JSONObject jsonObject = null;
                        try{
                            jsonObject = new JSONObject(response);
                        } catch(Exception e) {
                            Log.d("JSON Exception1",e.toString());
                            spinner.setVisibility(View.GONE);
                            promosFailed.onErrorResponse(null);
                            return;
                        }

                        // Starts empty so that, if parsing throws, the split loop below sees zero
                        // items: the slider is emptied and the grid gets an empty adapter instead
                        // of stale data.
                        imageList = new ArrayList<>();

                        try {
                            imageList = PromoJSONParser.parse(jsonObject);

                        } catch (Exception e) {
                            // A parse failure is only logged: no dialog or no-promo view is shown,
                            // and the method goes on with the empty list.
                            Log.d("Exception",e.toString());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mDemoSlider.setVisibility(View.VISIBLE);
                                }
                            }, 2000);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        // getType picks the destination: true goes to the slider, false to the
                        // grid; for types true, false, false, true, false, two slides and three
                        // grid cells result.
                        ArrayList<PromoItemModel> sliderPromos = new ArrayList<>();
                        ArrayList<PromoItemModel> gridPromos = new ArrayList<>();

                        for (int i = 0; i < imageList.size(); i++) {
                            if (imageList.get(i).getType()) {
                                sliderPromos.add(imageList.get(i));
                            } else {
                                gridPromos.add(imageList.get(i));
                            }
                        }
                        promoSizemult=sliderPromos.size()*1000;
                        promoIndex=0;
                        // This method runs on every resume and refresh: the slides of the last
                        // fetch go first, so each featured promo shows once.
                        mDemoSlider.removeAllSliders();
                        // Builds one slide per featured promo, in response order.
                        while (promoIndex<sliderPromos.size()) {
                            textSliderView = new DefaultSliderView(getApplicationContext());
                                // The image address is the domain string, then "/uploads/promos/",
                                // then the promo's url field; the grid uses the same form.
                                textSliderView.image(getString(R.string.domain) + "/uploads/promos/"+sliderPromos.get(promoIndex).getUrl())
                                        .setScaleType(BaseSliderView.ScaleType.Fit)
                                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                            @Override
                                            public void onSliderClick(BaseSliderView slider) {
                                                Intent i = new Intent(getApplicationContext(), PromoActivity.class);
                                                // Each of the seven keys is read with toString, so
                                                // each must hold a non-null value when the slide is
                                                // tapped.
                                                i.putExtra("mechanics", slider.getBundle().get("mechanics").toString());
                                                i.putExtra("description", slider.getBundle().get("description").toString());
                                                i.putExtra("period", slider.getBundle().get("period").toString());
                                                i.putExtra("title", slider.getBundle().get("title").toString());
                                                i.putExtra("imageurl", slider.getBundle().get("imageurl").toString());
                                                i.putExtra("feature", slider.getBundle().get("feature").toString());
                                                i.putExtra("url", slider.getBundle().get("url").toString());
                                                startActivity(i);
                                            }
                                        });
                                        // The bundle is attached after the click handler is set;
                                        // that order is fine because the handler reads it only
                                        // when tapped.
                                        textSliderView.bundle(new Bundle());
                                        textSliderView.getBundle().putString("mechanics", sliderPromos.get(promoIndex).getMechanics());
                                        textSliderView.getBundle().putString("description", sliderPromos.get(promoIndex).getDescription());
                                        textSliderView.getBundle().putString("period", sliderPromos.get(promoIndex).getPeriod());
                                        textSliderView.getBundle().putString("title", sliderPromos.get(promoIndex).getTitle());
                                        // This imageurl is built from R.string.domain, as is the
                                        // slide image above, so PromoActivity shows the same picture.
                                        textSliderView.getBundle().putString("imageurl", getString(R.string.domain) + "/uploads/promos/" + sliderPromos.get(promoIndex).getUrl());
                                        textSliderView.getBundle().putString("feature", sliderPromos.get(promoIndex).getFeature());
                                        // This key holds the promo's link from getpromoUrl, which
                                        // differs from the image address stored under imageurl.
                                        textSliderView.getBundle().putString("url", sliderPromos.get(promoIndex).getpromoUrl());
                                        mDemoSlider.addSlider(textSliderView);

                                promoIndex++;

                            }
                        // Indicator dots sit centered at the bottom, and each slide stays four
                        // seconds before cycling.
                        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        mDemoSlider.setDuration(4000);

                        Log.e("list", gridPromos.toString());
                        // A new adapter per fetch drops the previous grid contents entirely.
                        recyclerView.setAdapter(new MyGridAdapter(getApplicationContext(), gridPromos));
                        // This listener is added on every fetch and removes itself on the grid's
                        // next layout, hiding the spinner and the no-promo view and stopping the
                        // refresh indicator.
                        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        spinner.setVisibility(View.GONE);
                                        noPromo.setVisibility(View.INVISIBLE);
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                        // The slider is shown two seconds after the response is processed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mDemoSlider.setVisibility(View.VISIBLE);
                            }
                        }, 2000);
                        // Stopped here at once as well as in the layout callback, so the indicator
                        // ends even if the grid does not lay out again.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, promosFailed);
    }

    /**
     * Marks the tour as shown before any step appears, so it runs only once even if the user
     * leaves mid-tour.
     */
    public void startTuts(){
    PrefUtils.setBooleanPreference(actv, "first_time", true);

    // The welcome step has no target and is the only step not hidden after building, so it is the
    // one that appears first.
    welcomeShowcase = new ShowcaseView.Builder(this)
            .withMaterialShowcase()
            .setStyle(R.style.CustomShowcaseTheme1)
            .setContentTitle("Welcome")
            .hideOnTouchOutside()

            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    welcomeShowcase.hide();
                    registerShowcase.show();
                }
            })
            .build();
    // Each step's button is centered in its showcase with wrap-content size.
    RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    newParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    welcomeShowcase.setButtonPosition(newParams);
    welcomeShowcase.setButtonText(Html.fromHtml("<font color=#454545> &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp Start tour &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</font>"));
// A touch anywhere on the welcome step advances on ACTION_DOWN alone; other actions return false
// and are not consumed.
welcomeShowcase.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            } else {
                welcomeShowcase.hide();
                registerShowcase.show();
                return true;
            }
        }
    });
    // Kept as a local so the anonymous handlers below can pass the activity to PrefUtils, where
    // this would mean the handler.
    final MainActivity act=this;

    // The last step highlights the toolbar, where the drawer's menu icon sits.
    final ViewTarget target1 = new ViewTarget(R.id.toolbar, this);
    menuShowcase = new ShowcaseView.Builder(this)
            .withMaterialShowcase()
            .setTarget(target1)
            .setStyle(R.style.CustomShowcaseTheme2)
            .setContentTitle("Click the menu icon to access other features.")
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuShowcase.hide();
                    // Writes the same preference again on finishing the tour; startTuts already
                    // set it at the start.
                    PrefUtils.setBooleanPreference(act, "first_time", true);
                }
            })
            .build();
    RelativeLayout.LayoutParams newParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    newParams4.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    menuShowcase.setButtonPosition(newParams4);
    menuShowcase.setButtonText(Html.fromHtml("<font color=#454545> &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp GOT IT &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</font>"));
    // Hidden at once; the store step shows it.
    menuShowcase.hide();
    menuShowcase.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            } else {
                menuShowcase.hide();
                // Ends the tour; no further step is shown after the menu step.
                PrefUtils.setBooleanPreference(act, "first_time", true);



                return true;
            }
        }
    });
    // The third step highlights the store-locator button.
    final ViewTarget target2 = new ViewTarget(R.id.store_locator, this);
    storeShowcase = new ShowcaseView.Builder(this)
            .withMaterialShowcase()
            .setTarget(target2)
            .setStyle(R.style.CustomShowcaseTheme2)
            .setContentTitle("Browser for the nearest and complete list of Acme resellers nationwide.")

            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storeShowcase.hide();
                    menuShowcase.show();
                }
            })
            .build();
    RelativeLayout.LayoutParams newParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    newParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    storeShowcase.setButtonPosition(newParams1);
    storeShowcase.setButtonText(Html.fromHtml("<font color=#454545> &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp GOT IT &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</font>"));
    // Hidden at once; the register step shows it.
    storeShowcase.hide();
    storeShowcase.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            } else {
                storeShowcase.hide();
                menuShowcase.show();
                return true;
            }
        }
    });
    // The second step highlights the floating button that opens purchase registration.
    final ViewTarget target3 = new ViewTarget(R.id.fab, this);
    registerShowcase = new ShowcaseView.Builder(this)
            .withMaterialShowcase()
            .setTarget(target3)
            .setStyle(R.style.CustomShowcaseTheme2)
            .setContentTitle("Register your Acme items here to earn points!")

            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerShowcase.hide();
                    storeShowcase.show();
                }
            })
            .build();
    RelativeLayout.LayoutParams newParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    newParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    registerShowcase.setButtonPosition(newParams2);
    registerShowcase.setButtonText(Html.fromHtml("<font color=#454545> &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp GOT IT &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</font>"));
    // Hidden at once; the welcome step shows it.
    registerShowcase.hide();
    registerShowcase.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            } else {
                registerShowcase.hide();
                storeShowcase.show();
                return true;
            }
        }
    });
    }

    /**
     * Overriden method onResume <p>
     * Features: Logs the sign-in state; If the tutorial was not shown yet, show it; reloads the promos
     */
    @Override
    public void onResume() {
        super.onResume();
        // The sign-in preference is read and logged; neither branch below acts on it.
        Boolean login_status = PrefUtils.getBooleanPreference(context, "sign_in", false);
        Log.e(" resumestatus login", login_status + "");
        if (login_status == true) {

        } else {

        }
        // Reread on every resume, so after startTuts has set it, later resumes skip the tour.
        shot = PrefUtils.getBooleanPreference(context, "first_time", false);
        Log.e("status shot", shot + "");
        if (!shot) {
            startTuts();
        }
        // Promos reload on every resume, including the first one right after onCreate.
        getPromos();
        // Auto-cycling, stopped in onStop, starts again.
        mDemoSlider.startAutoCycle();
        // The drawer listener and checked item are set again so the first entry is marked after
        // returning from another screen.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(0).setChecked(true);
    }

    /**
     * Method which stops the slider
     */
    @Override
    protected void onStop() {
        // Auto-cycling is stopped before the activity leaves the screen; onResume restarts it.
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    /**
     * Holds the views of one grid cell; every id must exist in store_grid_layout or the matching
     * field is null.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        ImageView mImageView;
        TextView mtitle;
        TextView mperiod;
        TextView mfeature;
        TextView mmechanics;
        TextView murl;
        TextView promourl;

        public MyViewHolder(View v) {
            super(v);
            // The cell's text views double as storage: the click handler reads the promo's values
            // back from them.
            mImageView = itemView.findViewById(R.id.grid_image);
            mtitle = itemView.findViewById(R.id.grid_title);
            mperiod = itemView.findViewById(R.id.grid_duration);
            mfeature = itemView.findViewById(R.id.grid_featured);
            mmechanics = itemView.findViewById(R.id.grid_mechanics);
            // Receives the full image address as text so the click handler can pass it on as
            // imageurl.
            murl = itemView.findViewById(R.id.grid_url);
            promourl = itemView.findViewById(R.id.grid_promourl);

        }
    }

    /**
     * Binds the grid-type promos passed in by getPromos, one cell each.
     */
    public class MyGridAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private Context context;
        /**
         * Stored as a raw list; onBindViewHolder casts each element to PromoItemModel.
         */
        private ArrayList data;
        private String[] mDrawables;

        public MyGridAdapter(Context c,ArrayList data) {

            context = c;
            this.data=data;

            // Set to an empty array.
            mDrawables = new String[0];
        }

        @Override
        public int getItemCount() {
            // Item count equals the list size; getPromos always passes a non-null list, empty when
            // no grid promos exist.
            return data.size();
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
            // The inflater comes from the parent's context, so cells use the RecyclerView's
            // context.
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because RecyclerView adds the cell itself.
            View itemView = inflater.inflate(R.layout.store_grid_layout, parent, false);
            MyViewHolder vh = new MyViewHolder(itemView);
            return vh;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final PromoItemModel model = (PromoItemModel)data.get(position);
            // Same address form as the slider: domain, then "/uploads/promos/", then the promo's
            // url.
            Glide.with(context).load(context.getString(R.string.domain) + "/uploads/promos/"+model.getUrl())

                    .into(holder.mImageView);
            holder.mmechanics.setText(model.getMechanics());
            holder.mfeature.setText(model.getFeature());
            holder.mperiod.setText(model.getPeriod());
            holder.mtitle.setText(model.getTitle());
            holder.murl.setText(context.getString(R.string.domain) + "/uploads/promos/"+model.getUrl());
            holder.promourl.setText(model.getpromoUrl());

            // A new handler is set on every bind, replacing the one from any earlier promo this
            // recycled holder showed.
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Most extras are read back from the cell's text views; description comes from
                    // the model because no cell view holds it.
                    Intent i = new Intent(view.getContext(), PromoActivity.class);
                    i.putExtra("mechanics", holder.mmechanics.getText());
                    i.putExtra("description", model.getDescription());
                    i.putExtra("period", holder.mperiod.getText());
                    i.putExtra("title", holder.mtitle.getText());
                    i.putExtra("imageurl", holder.murl.getText());
                    i.putExtra("url", holder.promourl.getText());
                    i.putExtra("feature", holder.mfeature.getText());
                    view.getContext().startActivity(i);
                }
            });

        }
    }
}
