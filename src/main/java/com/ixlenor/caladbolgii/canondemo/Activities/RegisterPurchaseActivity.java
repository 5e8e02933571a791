/*
 * Collects one purchase for registration and sends it to the server as a pending item. The
 * purchase is a QR code, one to three serial numbers or a consumable model chosen by product type,
 * a store, a purchase date, the amount paid and a proof photo. onCreate shows a loading dialog,
 * and preloadInfo fetches the pending count, the store list and the consumable models;
 * checkPreLoad closes the dialog once all three are held, and network errors call preloadInfo
 * again. Watchers on the text inputs set boolean flags and call enableButtonChecker, which enables
 * the add button and installs its handler. That handler encodes the photo and, by the product-type
 * code sel, calls getHmodels (which resolves a model id, then calls registerProducts) or
 * registerProducts directly; a successful send clears the form and redraws the pending badge.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.ixlenor.caladbolgii.canondemo.Adapters.CityListAdapter;
import com.ixlenor.caladbolgii.canondemo.Models.ProductModel;
import com.ixlenor.caladbolgii.canondemo.Models.StoreModel;
import com.ixlenor.caladbolgii.canondemo.Parsers.ProductModelJSONParser;
import com.ixlenor.caladbolgii.canondemo.Parsers.StoreJSONParser;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.PrefUtils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses members it does not declare, among them requestManager, canonApplication, context, actv,
 * userID, getFilePath and createImageFile, which come from its superclasses. canonApplication also
 * carries the scanned barcode and the scan target (qrbar) between this screen, the scanner and
 * onActivityResult.
 */
public class RegisterPurchaseActivity extends BaseNavigationActivity {

    /**
     * Product-type code written by the spinner listener and read by enableButtonChecker, the add
     * handler and registerProducts. 0 means one serial resolved through getHmodels, 1 a consumable
     * model picked from models, 2 two serials, 3 three serials, and 4 the first spinner entry with
     * the serial section hidden. It stays 0 until a selection arrives.
     */
    private Integer sel = 0;
    private TextView qr;
    private TextView pdate;
    private TextView srl;
    private TextView qrtxt;
    private TextView serialtxt;

    private TextView autoCompleteView2;
    /**
     * Maps each consumable model name from getCmodels to its server id; registerProducts looks up
     * the picked name here when sel is 1. A name that appears twice keeps the id of its last
     * occurrence. It is null until getCmodels succeeds.
     */
    private HashMap<String, Integer> modelsid;
    /**
     * Consumable model names in the order the server sent them. onCreate sets it to an empty array
     * so that preloadInfo and checkPreLoad can test its length before getCmodels replaces it.
     */
    private String[] models;

    /**
     * Completion flags for the required inputs, set by the text watchers and the photo handlers
     * and combined in enableButtonChecker. specify starts true and is set back to true at the
     * start of every enableButtonChecker call.
     */
    private boolean qrcode = false;
    private boolean srlnum= false;
    private boolean specify = true;
    private boolean purchase = false;
    private boolean proof = false;
    private boolean amt = false;
    private ImageButton summaryButton;
    private ImageButton serial;
    private TextView srl2;
    private ImageButton serial2;
    private TextView srl3;
    private ImageButton serial3;
    /**
     * Flags for the second and third serial fields; srlnum2 is required when sel is 2 or 3,
     * srlnum3 only when sel is 3.
     */
    private boolean srlnum2 = false;
    private boolean srlnum3 = false;
    private TextView paid;
    /**
     * Set in initUIListeners; the purchase-date dialog hands the chosen day to it, and it writes
     * myCalendar and then the label through updateLabel.
     */
    private DatePickerDialog.OnDateSetListener date;
    private Spinner spinner;

    private TextView autoCompleteView;
    /**
     * Names shown in the store picker, each built as dealer and outlet joined by "-", with
     * "Others" appended last. onCreate starts it empty, and an empty list tells preloadInfo that
     * getStores has not succeeded yet.
     */
    private ArrayList<String> stores;
    /**
     * Maps every name in stores to its dealer id and "Others" to 0. It is null until getStores
     * succeeds, which enableButtonChecker treats as no valid store, and registerProducts turns the
     * chosen name into the id it sends.
     */
    private HashMap<String, Integer> storeid;
    private View content;

    private TextView plsspec;
    private Button addButton;
    private String dealer_id;
    private String model_id;
    private String other_dealer;
    private String barcodeval;
    /**
     * Number of pending registrations from the last successful getPendingItems. Null means it has
     * not loaded yet: preloadInfo then fetches it, and checkPreLoad keeps the loading dialog open.
     */
    private Integer pendingArrayLength;
    private String amt_paid;
    private String purchase_date;
    private Button nextButton;
    /**
     * Request code for every scan launch, QR and serial alike. onActivityResult tells the target
     * fields apart by the qrbar value stored in canonApplication, not by this code.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private String barcodeval2;
    private String barcodeval3;
    /**
     * Holds the help popup opened last; every close button dismisses the popup held in this field
     * at the moment it is clicked.
     */
    private PopupWindow mPopupWindow;
    private View appBar;
    private ImageView imageitem;


    /**
     * The constants.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Request codes for the camera and the gallery picker. They differ from each other and from
     * RC_BARCODE_CAPTURE because onActivityResult chooses its branch by the code alone.
     */
    private static final int SELECT_PICTURE = 1;
    /**
     * Content View elements
     */

    private TextView purchasedate;


    /**
     * Copy of the QR field taken by registerProducts just before it sends.
     */
    private String qr_code;

    /**
     * JPEG bytes of the scaled and rotated proof photo as Base64 text. The add handler builds it
     * before any request starts, and registerProducts sends it.
     */
    private String proof_base64;
    /**
     * Loading dialog created in onCreate and reused. It is shown while preloading and again while
     * a purchase is being added, and it is closed by checkPreLoad or by the request callbacks.
     */
    private View dialogView;
    private AlertDialog dialogBuilder;
    /**
     * Variable for storing current photo path
     */
    public String currentPhoto;
    /**
     * Absolute path recorded by setUpPhotoFile when a camera shot is started; the camera result
     * copies it into path. It becomes null when preparing the file throws.
     */
    private String mCurrentPhotoPath;
    /**
     * File path of the current proof photo, from the camera or the gallery; the add handler
     * decodes it and reads its EXIF data. The gallery branch stores the text "Null" when the path
     * cannot be resolved, and that text then fails to decode.
     */
    private String path;
    private String hmodel_id;
    private String hmodel_id2;
    private String hmodel_id3;
    /**
     * Target of the last scan, read back from canonApplication in onActivityResult: 0 is the QR
     * field and 1 to 3 are the serial fields.
     */
    private int qrbar;
    /**
     * Last spinner position; it is written on each selection and not read anywhere in this class.
     */
    private int pos;
    private ImageButton photoButton;
    /**
     * Holds the chosen purchase date between onDateSet and updateLabel.
     */
    private Calendar myCalendar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view is looked up before initUIListeners attaches listeners to it. The loading
        // dialog is created and shown before preloadInfo because the request callbacks close it
        // through checkPreLoad.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_regpurchase);

        //Top Toolbar
        appBar = findViewById(R.id.app_bar_regpur);
        // Found by the same id as summaryButton. getPendingItems and registerProducts set its
        // image to the badge for the pending count.
        imageitem = appBar.findViewById(R.id.purchase_summary);
        nextButton = findViewById(R.id.next_button);

        addButton = findViewById(R.id.addreg_button);
        content = findViewById(R.id.content_register);
        autoCompleteView = findViewById(R.id.store_name);
        summaryButton = findViewById(R.id.purchase_summary);
        spinner = findViewById(R.id.prod_type);
        qr = findViewById(R.id.qr_code);
        srl = findViewById(R.id.serial);
        qrtxt = findViewById(R.id.qrtxt);
        serialtxt = findViewById(R.id.serial_txt);
        plsspec = findViewById(R.id.specify_store);
        pdate = findViewById(R.id.purchase_date);
        paid = findViewById(R.id.amt_paid);
        photoButton = findViewById(R.id.qr_img);
        serial = findViewById(R.id.serial_img);
        // Found by the same id as pdate; the date picker writes through purchasedate, and the
        // watcher attached to pdate reacts to that text.
        purchasedate = findViewById(R.id.purchase_date);

        Toolbar toolbar = findViewById(R.id.reg_toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is registered as the drawer listener so the toolbar icon follows the drawer's
        // opening and closing, and syncState sets the icon to match the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        initUIListeners();
        dialogView = getLayoutInflater().inflate(R.layout.loading_dialog, null);
        // actv is the dialog's host activity. Touches outside do not close it, so the form stays
        // covered while the three preload requests are running.
        dialogBuilder = new AlertDialog.Builder(actv).create();
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();
        TextView loadingtext = dialogView.findViewById(R.id.loading_text);
        loadingtext.setText("Retrieving product models...");
        // Both collections start empty rather than null so that preloadInfo can read their sizes
        // before the first reply.
        stores = new ArrayList<String>();
        models = new String[]{};

        preloadInfo();


    }

    /**
     * Initialize event listeners
     */
    public void initUIListeners(){
        // The spinner entries come from the prod_type array resource; their positions, not their
        // texts, decide the inflated layout and the value of sel below.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.prod_type, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_custom);
        spinner.setAdapter(adapter);
        spinner.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The two blocks shown or hidden together with the serial section, and the serial
                // label, are looked up again on each selection.
                final LinearLayout hider  = findViewById(R.id.hide_layout);
                final LinearLayout hider2 = findViewById(R.id.hide_button);
                final TextView srl_txt = findViewById(R.id.serial_txt);
                pos = position;
                int layid;
                // Positions 2, 3 and 8 have their own serial layouts; every other position,
                // including 0 and 1, gets the hardware layout.
                switch (position){
                    case 2: layid = R.layout.regpurchase_dslr2;
                        break;
                    case 3: layid = R.layout.regpurchase_dslr3;
                        break;
                    case 8: layid = R.layout.regpurchase_consume;
                        break;
                    default: layid = R.layout.regpurchase_hardware;
                }
                // Swap the serial/model section for the layout of the selected product type
                View replacable = findViewById(R.id.serial_model);
                // The new section goes in at the index of the old one so that it keeps its place
                // in the form. The next selection finds the section to replace by the serial_model
                // id again.
                ViewGroup parent = (ViewGroup) replacable.getParent();
                int index = parent.indexOfChild(replacable);
                parent.removeView(replacable);
                View newSrl = getLayoutInflater().inflate(layid, parent, false);
                parent.addView(newSrl,index);
                // Position 0 hides both blocks by giving them zero height, and sel 4 falls to the
                // default rule in enableButtonChecker.
                if (position == 0) {
                    sel = 4;
                    // A height of 0 with MATCH_PARENT width hides a block while keeping it in the
                    // hierarchy, so the other branches can show it again by setting MATCH_PARENT
                    // height.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    hider.setLayoutParams(params);
                    hider2.setLayoutParams(params);

                } else if (position == 2) {
                    // Two serial fields; enableButtonChecker then also requires srlnum2.
                    sel = 2;
                    //DSLR if start--------------------------------------------------
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    hider.setLayoutParams(params);
                    hider2.setLayoutParams(params);
                    // The HTML keeps the caption grey and adds a red italic prompt. Tapping
                    // anywhere on the label opens the help slider.
                    srl_txt.setText(Html.fromHtml("<font color=#454545>Serial"+ " Numbers"+"         "+"</font>"+"<i><font color=#cc0000>What's this?</font><i>"));
                    srl_txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap builds a new popup with a new slider; its nine slides each
                            // pair a caption with an image resource.
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View customView = inflater.inflate(R.layout.serial_popup,null);
                            SliderLayout sliderShow = customView.findViewById(R.id.slider_barcode);

                            TextSliderView textSliderView1 = new TextSliderView(getApplicationContext());
                            textSliderView1
                                    .description("VIXIA Camcorders")
                                    .image(R.drawable.vixia)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView1);

                            TextSliderView textSliderView2 = new TextSliderView(getApplicationContext());
                            textSliderView2
                                    .description("Digital Camera")
                                    .image(R.drawable.digital_camera)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView2);

                            TextSliderView textSliderView3 = new TextSliderView(getApplicationContext());
                            textSliderView3
                                    .description("DSLR Body")
                                    .image(R.drawable.dslr_body)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView3);

                            TextSliderView textSliderView4 = new TextSliderView(getApplicationContext());
                            textSliderView4
                                    .description("DSLR with Kit Lens")
                                    .image(R.drawable.dslr_kit)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView4);

                            TextSliderView textSliderView5 = new TextSliderView(getApplicationContext());
                            textSliderView5
                                    .description("Lens")
                                    .image(R.drawable.lens)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView5);

                            TextSliderView textSliderView6 = new TextSliderView(getApplicationContext());
                            textSliderView6
                                    .description("Mirroless with Kit lens")
                                    .image(R.drawable.mirrorless_kit)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView6);

                            TextSliderView textSliderView7 = new TextSliderView(getApplicationContext());
                            textSliderView7
                                    .description("PIXMA")
                                    .image(R.drawable.pixma)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView7);

                            TextSliderView textSliderView8 = new TextSliderView(getApplicationContext());
                            textSliderView8
                                    .description("Scanner")
                                    .image(R.drawable.scanner)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView8);

                            TextSliderView textSliderView9 = new TextSliderView(getApplicationContext());
                            textSliderView9
                                    .description("Selphy")
                                    .image(R.drawable.selphy)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView9);
                            // DescriptionAnimation animates each slide's caption as it comes in,
                            // and the page indicator is kept visible.
                            sliderShow.setCustomAnimation(new DescriptionAnimation());
                            // Each slide stays for 4000 ms before the slider moves on.
                            sliderShow.setDuration(4000);
                            sliderShow.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);

                            int width = LinearLayout.LayoutParams.MATCH_PARENT;
                            int height = LinearLayout.LayoutParams.MATCH_PARENT;
                            // MATCH_PARENT on both sides makes the popup cover the window; it is
                            // shown centred over content.
                            mPopupWindow = new PopupWindow(customView, width, height);

                            // Get a reference for the custom view close button
                            View closeButton = customView.findViewById(R.id.serial_popup);
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Dismiss the popup window
                                    mPopupWindow.dismiss();
                                }
                            });
                            mPopupWindow.showAtLocation(content, Gravity.CENTER, 0, 0);
                        }
                    });
                    // The button is looked up again because the old one left with the replaced
                    // section. The target field 1 goes both into the intent extra and into
                    // canonApplication.
                    serial = findViewById(R.id.serial_img);
                    serial.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            Intent i = new Intent(RegisterPurchaseActivity.this, BarcodeCaptureActivity.class);
                            i.putExtra("qrbar", 1);
                            // onActivityResult reads the target from canonApplication, not from
                            // this extra.
                            canonApplication.setQbar(1);
                            startActivityForResult(i, RC_BARCODE_CAPTURE);
                        }
                    });

                    srl = findViewById(R.id.serial);

                    // All three callbacks call enableButtonChecker, but only the call after
                    // onTextChanged sees the new srlnum. For example, typing one character into an
                    // empty field gives count 1, so srlnum becomes true before the second check.
                    srl.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            enableButtonChecker();
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // count is the number of characters just inserted. Deleting one of
                            // three characters gives count 0 and length 2, which still counts as
                            // filled; clearing the field gives length 0, so srlnum becomes false.
                            if (count > 0) {
                                srlnum = true;
                            } else if (charSequence.length() == 0) {
                                srlnum = false;
                            } else {
                                srlnum = true;
                            }
                            enableButtonChecker();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            enableButtonChecker();
                        }
                    });
                    // Returning true consumes every editor action. Next stores the serial and
                    // moves to the second serial field; any other action stores it and moves to
                    // the store field.
                    srl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                barcodeval = srl.getText().toString();
                                // srl2 is assigned further down in this branch, before the user
                                // can press Next here.
                                srl2.requestFocus();
                            } else {
                                barcodeval = srl.getText().toString();
                                autoCompleteView.requestFocus();
                            }
                            return true;
                        }
                    });

                    // barcodeval is refreshed whenever the field loses focus. getHmodels and
                    // registerProducts read the field again before they send it.
                    srl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus == false) {
                                barcodeval = srl.getText().toString();
                            }
                        }
                    });

                    // Target 2 routes the scan result into the second serial field.
                    serial2 = findViewById(R.id.dslr_img);
                    serial2.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            Intent i = new Intent(RegisterPurchaseActivity.this, BarcodeCaptureActivity.class);
                            i.putExtra("qrbar", 2);
                            canonApplication.setQbar(2);
                            startActivityForResult(i, RC_BARCODE_CAPTURE);
                        }
                    });

                    srl2 = findViewById(R.id.dslr);
                    srl2.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            enableButtonChecker();
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // Same rule as for the first serial, kept in srlnum2.
                            if (count > 0) {
                                srlnum2 = true;
                            } else if (charSequence.length() == 0) {
                                srlnum2 = false;
                            } else {
                                srlnum2 = true;
                            }
                            enableButtonChecker();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            enableButtonChecker();
                        }
                    });
                    // Only Next is handled here: it stores the second serial and moves to the
                    // store field. Other actions return false and keep the default behaviour.
                    srl2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                barcodeval2 = srl2.getText().toString();
                                autoCompleteView.requestFocus();
                                handled = true;
                            }
                            return handled;
                        }
                    });

                    // Keeps barcodeval2 current when focus leaves the field; registerProducts
                    // reads the field again anyway when sel is 2 or 3.
                    srl2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus == false) {
                                barcodeval2 = srl2.getText().toString();
                            }
                        }
                    });
                } else if (position == 3) {
                    // Three serial fields; enableButtonChecker then requires srlnum2 and srlnum3
                    // too.
                    sel = 3;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    hider.setLayoutParams(params);
                    hider2.setLayoutParams(params);
                    // Same label and help popup as for position 2.
                    srl_txt.setText(Html.fromHtml("<font color=#454545>Serial"+" Numbers"+"          "+"</font>"+"<i><font color=#cc0000>What's this?</font><i>"));
                    srl_txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View customView = inflater.inflate(R.layout.serial_popup,null);
                            SliderLayout sliderShow = customView.findViewById(R.id.slider_barcode);

                            TextSliderView textSliderView1 = new TextSliderView(getApplicationContext());
                            textSliderView1
                                    .description("VIXIA Camcorders")
                                    .image(R.drawable.vixia)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView1);

                            TextSliderView textSliderView2 = new TextSliderView(getApplicationContext());
                            textSliderView2
                                    .description("Digital Camera")
                                    .image(R.drawable.digital_camera)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView2);

                            TextSliderView textSliderView3 = new TextSliderView(getApplicationContext());
                            textSliderView3
                                    .description("DSLR Body")
                                    .image(R.drawable.dslr_body)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView3);

                            TextSliderView textSliderView4 = new TextSliderView(getApplicationContext());
                            textSliderView4
                                    .description("DSLR with Kit Lens")
                                    .image(R.drawable.dslr_kit)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView4);

                            TextSliderView textSliderView5 = new TextSliderView(getApplicationContext());
                            textSliderView5
                                    .description("Lens")
                                    .image(R.drawable.lens)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView5);

                            TextSliderView textSliderView6 = new TextSliderView(getApplicationContext());
                            textSliderView6
                                    .description("Mirroless with Kit lens")
                                    .image(R.drawable.mirrorless_kit)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView6);

                            TextSliderView textSliderView7 = new TextSliderView(getApplicationContext());
                            textSliderView7
                                    .description("PIXMA")
                                    .image(R.drawable.pixma)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView7);

                            TextSliderView textSliderView8 = new TextSliderView(getApplicationContext());
                            textSliderView8
                                    .description("Scanner")
                                    .image(R.drawable.scanner)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView8);

                            TextSliderView textSliderView9 = new TextSliderView(getApplicationContext());
                            textSliderView9
                                    .description("Selphy")
                                    .image(R.drawable.selphy)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView9);
                            sliderShow.setCustomAnimation(new DescriptionAnimation());
                            sliderShow.setDuration(4000);
                            sliderShow.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);

                            int width = LinearLayout.LayoutParams.MATCH_PARENT;
                            int height = LinearLayout.LayoutParams.MATCH_PARENT;
                            mPopupWindow = new PopupWindow(customView, width, height);

                            // Get a reference for the custom view close button
                            View closeButton = customView.findViewById(R.id.serial_popup);
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Dismiss the popup window
                                    mPopupWindow.dismiss();
                                }
                            });
                            mPopupWindow.showAtLocation(content, Gravity.CENTER, 0, 0);
                        }
                    });
                    // Same first-serial wiring as for position 2; here Next on the first field
                    // still leads to the second field.
                    serial = findViewById(R.id.serial_img);
                    serial.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            Intent i = new Intent(RegisterPurchaseActivity.this, BarcodeCaptureActivity.class);
                            i.putExtra("qrbar", 1);
                            canonApplication.setQbar(1);
                            startActivityForResult(i, RC_BARCODE_CAPTURE);
                        }
                    });
                    srl = findViewById(R.id.serial);

                    srl.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            enableButtonChecker();
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            if (count > 0) {
                                srlnum = true;
                            } else if (charSequence.length() == 0) {
                                srlnum = false;
                            } else {
                                srlnum = true;
                            }
                            enableButtonChecker();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            enableButtonChecker();
                        }
                    });
                    srl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                barcodeval = srl.getText().toString();
                                srl2.requestFocus();
                            } else {
                                barcodeval = srl.getText().toString();
                                autoCompleteView.requestFocus();
                            }
                            return true;
                        }
                    });

                    srl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus == false) {
                                barcodeval = srl.getText().toString();
                            }
                        }
                    });
                    // Target 2 for the second serial field in the three-serial layout.
                    serial2 = findViewById(R.id.dslr_img);
                    serial2.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            Intent i = new Intent(RegisterPurchaseActivity.this, BarcodeCaptureActivity.class);
                            i.putExtra("qrbar", 2);
                            canonApplication.setQbar(2);
                            startActivityForResult(i, RC_BARCODE_CAPTURE);
                        }
                    });

                    srl2 = findViewById(R.id.dslr);
                    srl2.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            enableButtonChecker();
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            if (count > 0) {
                                srlnum2 = true;
                            } else if (charSequence.length() == 0) {
                                srlnum2 = false;
                            } else {
                                srlnum2 = true;
                            }
                            enableButtonChecker();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            enableButtonChecker();
                        }
                    });
                    // Every action on the second field stores its text and moves on to the third
                    // field, which only this layout has.
                    srl2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                barcodeval2 = srl2.getText().toString();
                                srl3.requestFocus();
                            } else {
                                barcodeval2 = srl2.getText().toString();
                                srl3.requestFocus();
                            }
                            return true;
                        }
                    });

                    srl2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus == false) {
                                barcodeval2 = srl2.getText().toString();
                            }
                        }
                    });
                    // Target 3 routes the scan into the third serial field.
                    serial3 = findViewById(R.id.mirror_img);
                    serial3.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            Intent i = new Intent(RegisterPurchaseActivity.this, BarcodeCaptureActivity.class);
                            i.putExtra("qrbar", 3);
                            canonApplication.setQbar(3);
                            startActivityForResult(i, RC_BARCODE_CAPTURE);
                        }
                    });

                    srl3 = findViewById(R.id.mirrorless);
                    srl3.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            enableButtonChecker();
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // Same rule as for the other serials, kept in srlnum3.
                            if (count > 0) {
                                srlnum3 = true;
                            } else if (charSequence.length() == 0) {
                                srlnum3 = false;
                            } else {
                                srlnum3 = true;
                            }
                            enableButtonChecker();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            enableButtonChecker();
                        }
                    });
                    // Both branches store the last serial and leave it for the store field.
                    srl3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                barcodeval3 = srl3.getText().toString();
                                autoCompleteView.requestFocus();
                            } else {
                                barcodeval3 = srl3.getText().toString();
                                autoCompleteView.requestFocus();
                            }
                            return true;
                        }
                    });

                    srl3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus == false) {
                                barcodeval3 = srl3.getText().toString();
                            }
                        }
                    });
                }else if (position == 8) {
                    // Consumables: a model is picked instead of typing serial numbers.
                    sel = 1;
                    // The model field takes the place of the serial fields, and srlnum records
                    // whether it holds a model, so enableButtonChecker treats it like a serial.
                    autoCompleteView2 = findViewById(R.id.model_hardware);


                    autoCompleteView2.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            enableButtonChecker();
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // There is no else branch here: deleting part of a filled model keeps
                            // srlnum as it was.
                            if (count > 0) {
                                srlnum = true;
                            } else if (charSequence.length() == 0) {
                                srlnum = false;
                            }
                            enableButtonChecker();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            enableButtonChecker();
                        }
                    });
                    //Models Alertbox start------------------------------------------------
                    srl_txt.setText("Model");
                    srl_txt.setOnClickListener(null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    hider.setLayoutParams(params);
                    hider2.setLayoutParams(params);
                    final View pickerView = getLayoutInflater().inflate(R.layout.dialog_city_list, null);

                    // This local dialog hides the loading dialog field inside this branch; the
                    // item click and the field click below use this picker.
                    final AlertDialog dialogBuilder = new AlertDialog.Builder(actv).create();

                    dialogBuilder.setView(pickerView, 0, 0, 0, 0);

                    // The picker lists a copy of models taken now. Models that arrive after this
                    // selection appear only when the type is chosen again, and an empty array
                    // gives an empty list.
                    ArrayList<String> modelNames = new ArrayList<String>(Arrays.asList(models));
                    CityListAdapter adapter2 = new CityListAdapter(getApplicationContext(), R.layout.custom_item, R.id.store_name, modelNames);
                    final TextView autoCompleteTextView = pickerView.findViewById(R.id.search_city);
                    ListView recycleView = pickerView.findViewById(R.id.recycle_city);
                    // Each change in the search box runs the adapter's filter on the typed text.
                    final Filter filt = adapter2.getFilter();
                    autoCompleteTextView.setHint("Enter Model");
                    autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            filt.filter(s.toString());
                        }

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    recycleView.setAdapter(adapter2);
                    // The chosen row's label is copied into the model field and the picker closes;
                    // registerProducts later maps that text through modelsid.
                    recycleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            TextView selectedTextView = view.findViewById(R.id.lbl_name);
                            autoCompleteView2.setText(selectedTextView.getText().toString());
                            dialogBuilder.dismiss();
                        }
                    });

                    // Tapping the model field opens the picker built for this selection.
                    autoCompleteView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogBuilder.show();
                        }
                    });



                } else{
                    // One serial field; the model id comes from getHmodels before sending.
                    sel=0;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    hider.setLayoutParams(params);
                    hider2.setLayoutParams(params);

                    // Singular "Number", as this layout has a single serial field.
                    srl_txt.setText(Html.fromHtml("<font color=#454545>Serial"+" Number"+"          "+"</font>"+"<i><font color=#cc0000>What's this?</font><i>"));
                    srl_txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View customView = inflater.inflate(R.layout.serial_popup,null);
                            SliderLayout sliderShow = customView.findViewById(R.id.slider_barcode);

                            TextSliderView textSliderView1 = new TextSliderView(getApplicationContext());
                            textSliderView1
                                    .description("VIXIA Camcorders")
                                    .image(R.drawable.vixia)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView1);

                            TextSliderView textSliderView2 = new TextSliderView(getApplicationContext());
                            textSliderView2
                                    .description("Digital Camera")
                                    .image(R.drawable.digital_camera)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView2);

                            TextSliderView textSliderView3 = new TextSliderView(getApplicationContext());
                            textSliderView3
                                    .description("DSLR Body")
                                    .image(R.drawable.dslr_body)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView3);

                            TextSliderView textSliderView4 = new TextSliderView(getApplicationContext());
                            textSliderView4
                                    .description("DSLR with Kit Lens")
                                    .image(R.drawable.dslr_kit)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView4);

                            TextSliderView textSliderView5 = new TextSliderView(getApplicationContext());
                            textSliderView5
                                    .description("Lens")
                                    .image(R.drawable.lens)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView5);

                            TextSliderView textSliderView6 = new TextSliderView(getApplicationContext());
                            textSliderView6
                                    .description("Mirroless with Kit lens")
                                    .image(R.drawable.mirrorless_kit)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView6);

                            TextSliderView textSliderView7 = new TextSliderView(getApplicationContext());
                            textSliderView7
                                    .description("PIXMA")
                                    .image(R.drawable.pixma)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView7);

                            TextSliderView textSliderView8 = new TextSliderView(getApplicationContext());
                            textSliderView8
                                    .description("Scanner")
                                    .image(R.drawable.scanner)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView8);

                            TextSliderView textSliderView9 = new TextSliderView(getApplicationContext());
                            textSliderView9
                                    .description("Selphy")
                                    .image(R.drawable.selphy)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderView9);
                            sliderShow.setCustomAnimation(new DescriptionAnimation());
                            sliderShow.setDuration(4000);
                            sliderShow.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);

                            int width = LinearLayout.LayoutParams.MATCH_PARENT;
                            int height = LinearLayout.LayoutParams.MATCH_PARENT;
                            mPopupWindow = new PopupWindow(customView, width, height);

                            // Get a reference for the custom view close button
                            View closeButton = customView.findViewById(R.id.serial_popup);
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Dismiss the popup window
                                    mPopupWindow.dismiss();
                                }
                            });
                            mPopupWindow.showAtLocation(content, Gravity.CENTER, 0, 0);
                        }
                    });
                    // Target 1 for the single serial field.
                    serial = findViewById(R.id.serial_img);
                    serial.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            Intent i = new Intent(RegisterPurchaseActivity.this, BarcodeCaptureActivity.class);
                            i.putExtra("qrbar", 1);
                            canonApplication.setQbar(1);
                            startActivityForResult(i, RC_BARCODE_CAPTURE);
                        }
                    });
                    srl = findViewById(R.id.serial);
                    srl.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            enableButtonChecker();
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // Same filled or empty rule as for the other serial fields.
                            if (count > 0) {
                                srlnum = true;
                            } else if (charSequence.length() == 0) {
                                srlnum = false;
                            } else {
                                srlnum = true;
                            }
                            enableButtonChecker();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            enableButtonChecker();
                        }
                    });
                    // Both actions store the serial and move to the store field; returning true
                    // consumes the action.
                    srl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                barcodeval = srl.getText().toString();
                                autoCompleteView.requestFocus();
                            } else {
                                barcodeval = srl.getText().toString();
                                autoCompleteView.requestFocus();
                            }
                            return true;
                        }
                    });

                    srl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus == false) {
                                barcodeval = srl.getText().toString();
                            }
                        }
                    });

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // A link that opens this screen carries the QR code as the last segment of its URI path.
        // Signed-in users get it filled in; others are sent to LoginActivity with the code.
        Intent intent = getIntent();
        String code = "";
        Uri uri =intent.getData();
        // The stored sign_in preference (false when absent) chooses between filling the form and
        // sending the user to log in.
        if(PrefUtils.getBooleanPreference(context, "sign_in", false)) {
            if(uri!=null) {
                try {
                    String url = uri.getPath();
                    Log.e("url catch",url);
                    // For a path ending in /00123, code is "00123"; parseInt followed by toString
                    // turns it into "123", and text that is not a number throws into the catch
                    // below.
                    code = url.substring(url.lastIndexOf('/') + 1);
                    // Position 1 selects the single-serial hardware layout, so sel becomes 0.
                    spinner.setSelection(1);
                    canonApplication.setBarcode(Integer.toString(Integer.parseInt(code)));
                    qr.setText(Integer.toString(Integer.parseInt(code)));
                    // A non-zero "code" extra replaces the shown QR text; the barcode stored in
                    // canonApplication keeps the value from the link.
                    int rcode = intent.getIntExtra("code",0);
                    if(rcode!=0) {
                        qr.setText(Integer.toString(rcode));
                    }
                    qrcode = true;
                }catch(Exception e){
                    e.printStackTrace();
                    // On a malformed link MainActivity is started, but this activity is not
                    // finished, so the rest of the setup still runs.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                }
            }else{
                // The stored barcode is empty before any link and once a registration has been
                // added; an empty field holds no code.
                qr.setText(canonApplication.getBarcode());
                qrcode = qr.getText().length() > 0;
            }
            // The user id from preferences, 0 when absent, is copied into canonApplication.
            canonApplication.setUser_id(PrefUtils.getIntPreference(context,"user_id",0));
        }else{
            if (uri != null) {
                try {
                    String url = uri.getPath();
                    // Same parsing as in the signed-in branch, keeping the number so that it can
                    // be passed on to login.
                    int parsedCode = Integer.parseInt(url.substring(url.lastIndexOf('/') + 1));
                    spinner.setSelection(1);
                    canonApplication.setBarcode(Integer.toString(parsedCode));
                    qr.setText(Integer.toString(parsedCode));
                    code = Integer.toString(parsedCode);
                }catch(Exception e){
                    e.printStackTrace();
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                }
            }else {
                // Without a link the field shows whatever barcode canonApplication still holds.
                qr.setText(canonApplication.getBarcode());
            }
            // LoginActivity receives register true and the code, which is empty when there was no
            // usable link, and finish closes this screen; the statements after this branch still
            // run on the finishing activity.
            Intent in = new Intent(getApplicationContext(), LoginActivity.class);
            in.putExtra("register", true);
            in.putExtra("code", code);
            startActivity(in);
            finish();
        }


        // The QR label gets the same grey caption and red prompt; tapping it shows a static help
        // layout.
        qrtxt.setText(Html.fromHtml("<font color=#454545>QR Code"+"          "+"</font>"+"<i><font color=#cc0000>What's this?</font><i>"));
        qrtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.qr_popup,null);
                int width = LinearLayout.LayoutParams.MATCH_PARENT;
                int height = LinearLayout.LayoutParams.MATCH_PARENT;
                // The popup replaces whatever mPopupWindow held, so its close button dismisses
                // this one.
                mPopupWindow = new PopupWindow(customView, width, height);

                // Get a reference for the custom view close button
                View closeButton = customView.findViewById(R.id.qr_popup);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismiss the popup window
                        mPopupWindow.dismiss();
                    }
                });
                mPopupWindow.showAtLocation(content, Gravity.CENTER, 0, 0);
            }
        });

        // This serial help uses the FlipPage page transformer and a bottom-centred indicator
        // instead of DescriptionAnimation.
        serialtxt.setText(Html.fromHtml("<font color=#454545>Serial"+ " Number"+"          "+"</font>"+"<i><font color=#cc0000>What's this?</font><i>"));
        serialtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.serial_popup,null);
                SliderLayout sliderShow = customView.findViewById(R.id.slider_barcode);

                TextSliderView textSliderView1 = new TextSliderView(getApplicationContext());
                textSliderView1
                        .description("VIXIA Camcorders")
                        .image(R.drawable.vixia)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                sliderShow.addSlider(textSliderView1);

                TextSliderView textSliderView2 = new TextSliderView(getApplicationContext());
                textSliderView2
                        .description("Digital Camera")
                        .image(R.drawable.digital_camera)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                sliderShow.addSlider(textSliderView2);

                TextSliderView textSliderView3 = new TextSliderView(getApplicationContext());
                textSliderView3
                        .description("DSLR Body")
                        .image(R.drawable.dslr_body)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                sliderShow.addSlider(textSliderView3);

                TextSliderView textSliderView4 = new TextSliderView(getApplicationContext());
                textSliderView4
                        .description("DSLR with Kit Lens")
                        .image(R.drawable.dslr_kit)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                sliderShow.addSlider(textSliderView4);

                TextSliderView textSliderView5 = new TextSliderView(getApplicationContext());
                textSliderView5
                        .description("Lens")
                        .image(R.drawable.lens)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                sliderShow.addSlider(textSliderView5);

                TextSliderView textSliderView6 = new TextSliderView(getApplicationContext());
                textSliderView6
                        .description("Mirroless with Kit lens")
                        .image(R.drawable.mirrorless_kit)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                sliderShow.addSlider(textSliderView6);

                TextSliderView textSliderView7 = new TextSliderView(getApplicationContext());
                textSliderView7
                        .description("PIXMA")
                        .image(R.drawable.pixma)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                sliderShow.addSlider(textSliderView7);

                TextSliderView textSliderView8 = new TextSliderView(getApplicationContext());
                textSliderView8
                        .description("Scanner")
                        .image(R.drawable.scanner)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                sliderShow.addSlider(textSliderView8);

                TextSliderView textSliderView9 = new TextSliderView(getApplicationContext());
                textSliderView9
                        .description("Selphy")
                        .image(R.drawable.selphy)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                sliderShow.addSlider(textSliderView9);
                // FlipPage animates the change between slides, and the indicator sits at the
                // bottom centre.
                sliderShow.setPresetTransformer(SliderLayout.Transformer.FlipPage);
                sliderShow.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                sliderShow.setDuration(4000);
                sliderShow.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);

                int width = LinearLayout.LayoutParams.MATCH_PARENT;
                int height = LinearLayout.LayoutParams.MATCH_PARENT;
                mPopupWindow = new PopupWindow(customView, width, height);

                // Get a reference for the custom view close button
                View closeButton = customView.findViewById(R.id.serial_popup);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismiss the popup window
                        mPopupWindow.dismiss();
                    }
                });
                mPopupWindow.showAtLocation(content, Gravity.CENTER, 0, 0);
            }
        });

        // whatsThis only opens the proof explanation popup.
        TextView whatsThis = findViewById(R.id.whats_this);
        whatsThis.setText(Html.fromHtml("<i><font color=#cc0000>What's this?</font><i>"));
        whatsThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.proof_popup,null);
                int width = LinearLayout.LayoutParams.MATCH_PARENT;
                int height = LinearLayout.LayoutParams.MATCH_PARENT;
                mPopupWindow = new PopupWindow(customView, width, height);

                // Get a reference for the custom view close button
                View closeButton = customView.findViewById(R.id.proof_popup);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismiss the popup window
                        mPopupWindow.dismiss();
                    }
                });
                mPopupWindow.showAtLocation(content, Gravity.CENTER, 0, 0);
            }
        });


        //Datepicker
        myCalendar = Calendar.getInstance();
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The month arrives zero-based from DatePicker, matching Calendar.MONTH.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        purchasedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on today each time, not on the last chosen day.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(RegisterPurchaseActivity.this, date,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH));
                Calendar mincal = Calendar.getInstance();
                // The earliest selectable day is a fixed calendar day at the current time of day,
                // less one second; no latest day is set.
                mincal.set(2017,Calendar.MARCH,1);
                dialog.getDatePicker().setMinDate(mincal.getTimeInMillis() - 1000);
                dialog.show();

            }
        });

        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The summary button and the next button open the same screen.
                Intent i = new Intent(getApplicationContext(), PurchaseSummaryActivity.class);
                startActivity(i);
            }
        });
        // The QR camera button starts a scan with target 0, the QR field.
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(RegisterPurchaseActivity.this, BarcodeCaptureActivity.class);
                i.putExtra("qrbar", 0);
                canonApplication.setQbar(0);
                startActivityForResult(i, RC_BARCODE_CAPTURE);
            }
        });

        // Target 1 for the serial button found in onCreate; spinner selections attach their own
        // handlers to newly inflated buttons.
        serial.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent i = new Intent(RegisterPurchaseActivity.this, BarcodeCaptureActivity.class);
                i.putExtra("qrbar", 1);
                canonApplication.setQbar(1);
                startActivityForResult(i, RC_BARCODE_CAPTURE);
            }
        });

        final ImageView proof = findViewById(R.id.purchase_img);
        // The proof image starts as the add-photo placeholder; tapping it offers the camera or the
        // gallery.
        Picasso.with(context).load(R.drawable.add_photo).into(proof);
        proof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
        // The add button starts grey and disabled until enableButtonChecker finds every input
        // valid.
        addButton.setBackgroundResource(R.drawable.rounded_button_gray);
        addButton.setEnabled(false);
        // Every change to the QR field passes through this watcher, whether it comes from typing,
        // a link, a scan, an error text or the reset after a send.
        qr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only the exact texts "No barcode captured", "No QR code captured" and "Invalid
                // URL", or an empty field, clear qrcode. Any other text, including other error
                // messages, sets it.
                if ("No barcode captured".equals(charSequence.toString())) {
                    qrcode = false;
                }else if("No QR code captured".equals(charSequence.toString())){
                    qrcode = false;
                }else if("Invalid URL".equals(charSequence.toString())){
                    qrcode = false;
                }else if(charSequence.length() == 0){
                    qrcode = false;
                }else {
                    qrcode = true;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        // Next and None both check the typed code with typedQrValid. A valid code is written back
        // unchanged, which only runs the watcher again; an invalid one shows a toast and the text
        // stays in the field.
        qr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String code = qr.getText().toString();
                    if(typedQrValid(code)) {
                        qr.setText(code);
                    }else{
                        Toast.makeText(getApplicationContext(),"Invalid QR code please scan again",Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }else if(actionId == EditorInfo.IME_ACTION_NONE) {
                    String code = qr.getText().toString();
                    if(typedQrValid(code)) {
                        qr.setText(code);
                    }else{
                        Toast.makeText(getApplicationContext(),"Invalid QR code please scan again",Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                // The keyboard is hidden after any editor action, handled or not.
                View v1 = getCurrentFocus();
                if (v1 != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                }

                return handled;
            }
        });


        // Watchers for the serial field found in onCreate; newly inflated serial fields get their
        // own watchers in the spinner listener.
        srl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (count > 0) {
                    srlnum = true;
                } else if (charSequence.length() == 0) {
                    srlnum = false;
                }else{
                    srlnum = true;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });
        // Only Next is handled for this field: it stores the serial and moves to the store field.
        srl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    barcodeval = srl.getText().toString();
                    autoCompleteView.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        srl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus == false) {
                    barcodeval = srl.getText().toString();
                }
            }
        });


        // The flag set here is overwritten with true at the start of each enableButtonChecker
        // call, so the specify field does not hold back the add button.
        plsspec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (count>0) {
                    specify = true;
                }else if(charSequence.length() == 0){
                    specify = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });
        // updateLabel writes this field through purchasedate, the same view, so purchase becomes
        // true once a date is shown.
        pdate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (count > 0) {
                    purchase = true;
                } else if (charSequence.length() == 0) {
                    purchase = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        // amt only records whether text is present; the amount is sent as typed.
        paid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (count > 0) {
                    amt = true;
                } else if (charSequence.length() == 0) {
                    amt = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), PurchaseSummaryActivity.class);
                startActivity(i);
            }
        });

    }

    public void  preloadInfo(){
        // Starts only the requests whose data is still missing, so a retry after a failure does
        // not fetch again what has already arrived.
        if(pendingArrayLength==null) {
            getPendingItems();
        }
        if(stores.size()==0) {
            getStores();
        }
        if(models.length==0) {
            getCmodels();
        }
        // When all three parts are already held, this closes the dialog at once.
        checkPreLoad();
    }

    public void checkPreLoad(){
        // At least one model, at least one store entry ("Others" alone counts) and a known pending
        // count are required. A successful reply with no models keeps the dialog open.
        if(models.length>0&&stores.size()>0&&pendingArrayLength!=null){
            dialogBuilder.dismiss();
        }
    }

    /**
     * Looks up the hardware model id for the serial field's text, kept in barcodeval. On success it
     * stores the id in hmodel_id and submits. Every non-success path closes the loading dialog.
     */
    public void getHmodels(){
        barcodeval = srl.getText().toString();
        // Only the first serial is sent for the lookup, also when sel is 2 or 3. The loading
        // dialog shown by the add handler stays open until registerProducts' callbacks close it.
        requestManager.doRequest().getHardware(barcodeval,new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                Log.e("Response b",string);
                // An answer that is not JSON leaves this empty, so the read below fails into the
                // JSONException handler.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj = new JSONObject(string);
                } catch (Exception e) {
                    Log.d("JSON Exception1", e.toString());
                }
                try {
                    // A reply without RESULT, or without MESSAGE on failure, throws JSONException
                    // into the catch below.
                    if (Objects.equals(jsonObj.getString("RESULT"), "SUCCESS")) {
                        JSONObject DATA = jsonObj.getJSONObject("DATA");
                        // hmodel_id keeps this value after the send, and registerProducts reads it
                        // for sel 0, 2 and 3.
                        RegisterPurchaseActivity.this.hmodel_id = DATA.getString("id");
                        registerProducts();
                    } else {
                        Toast.makeText(getApplicationContext(),jsonObj.getString("MESSAGE"),Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Error. Please try again",Toast.LENGTH_LONG).show();
                    dialogBuilder.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error closes the dialog without a toast, and nothing is sent.
                Log.d("Error.Response", "Didn't work");
                dialogBuilder.dismiss();
            }
        });
    }

    public void getCmodels() {
        // Fills models and modelsid on success. A reply that is not SUCCESS or fails to parse is
        // only logged, so models stays empty and the dialog stays open.
        requestManager.doRequest().getConsumables(new Response.Listener<String>() {
            @Override

            public void onResponse(String response) {

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj = new JSONObject(response);
                } catch (Exception e) {
                    Log.d("JSON Exception1", e.toString());
                }

                try {

                    if (Objects.equals(jsonObj.getString("RESULT"), "SUCCESS")) {
                        Log.e("Success","models");
                        ArrayList<StoreModel> posts = new ArrayList<StoreModel>();
                        try {

                            //Parse
                            ArrayList<ProductModel> productModels = ProductModelJSONParser.parse(jsonObj);
                            // The array and the map are rebuilt together: three models fill
                            // indices 0 to 2 in server order, and the map keys them by name.
                            models = new String[productModels.size()];
                            modelsid = new HashMap<String, Integer>();
                            for (int i = 0; i < productModels.size(); i++) {
                                modelsid.put(productModels.get(i).getModel(), productModels.get(i).getID());
                                models[i] = productModels.get(i).getModel();
                            }
                            // Closes the loading dialog here if the stores and the pending count
                            // arrived first.
                            checkPreLoad();

                        }
                        catch (Exception e)
                        {
                            Log.e("Exception",e.toString());
                        }
                    }

                } catch(JSONException e)
                {
                    Log.e("Exception",e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Error", "That didn't work!");
                // A network error calls preloadInfo, which requests again every part still
                // missing, not only the models.
                preloadInfo();

            }
        });
    }


    public void getStores(){
        // On success rebuilds stores and storeid and prepares the store picker, then calls
        // checkPreLoad; failures only log, except network errors, which call preloadInfo.
        requestManager.doRequest().getStores(new Response.Listener<String>() {
            @Override

            public void onResponse(String response) {

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj = new JSONObject(response);
                } catch (Exception e) {
                    Log.d("JSON Exception1", e.toString());
                }

                try {
                    if (Objects.equals(jsonObj.getString("RESULT"), "SUCCESS")) {
                        ArrayList<StoreModel> posts = new ArrayList<StoreModel>();
                        try {

                            //Parse
                            ArrayList<StoreModel> storeModels = StoreJSONParser.parse(jsonObj);
                            Integer size = storeModels.size() + 1;
                            stores = new ArrayList<String>();
                            storeid = new HashMap<String, Integer>();
                            // The loop runs one step past the last store to append "Others" with
                            // id 0. With two stores the list holds their two dealer-outlet names,
                            // then "Others".
                            for (int i=0;  i <= storeModels.size(); i++) {
                                if(i<storeModels.size()){
                                    // The key is dealer and outlet joined by "-", the same text
                                    // the picker shows; a repeated key keeps the last id.
                                    storeid.put(storeModels.get(i).getDealer()+"-"+storeModels.get(i).getOutlet(), storeModels.get(i).getID());
                                    stores.add(storeModels.get(i).getDealer()+"-"+storeModels.get(i).getOutlet());
                                }else{
                                    stores.add("Others");
                                    storeid.put("Others", 0);
                                }
                            }

                            // A new picker is built for each successful reply; this local
                            // dialogBuilder hides the loading dialog field inside this block.
                            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_city_list, null);

                            final AlertDialog dialogBuilder = new AlertDialog.Builder(actv).create();

                            dialogBuilder.setView(dialogView, 0, 0, 0, 0);

                            CityListAdapter adapter = new CityListAdapter(getApplicationContext(), R.layout.custom_item, R.id.store_name, stores);
                            final TextView autoCompleteTextView = dialogView.findViewById(R.id.search_city);
                            ListView recycleView = dialogView.findViewById(R.id.recycle_city);
                            final Filter filt = adapter.getFilter();
                            autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {
                                    filt.filter(s.toString());
                                }

                                public void beforeTextChanged(CharSequence s, int start,
                                                              int count, int after) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });
                            recycleView.setAdapter(adapter);
                            // The chosen row's label is copied into the store field, which is the
                            // exact text registerProducts looks up in storeid.
                            recycleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    TextView selectedTextView = view.findViewById(R.id.lbl_name);
                                    autoCompleteView.setText(selectedTextView.getText().toString());
                                    dialogBuilder.dismiss();
                                }
                            });

                            // Tapping the store field opens this picker; setOnClickListener
                            // replaces any earlier handler.
                            autoCompleteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogBuilder.show();
                                }
                            });

                            // Show the "please specify" field only when "Others" is chosen
                            autoCompleteView.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                                    // WRAP_CONTENT height shows the specify block and height 0
                                    // hides it. The comparison is exact, so only the text "Others"
                                    // shows it.
                                    LinearLayout lyt = findViewById(R.id.specify_hider);
                                    if (Objects.equals(charSequence.toString(), "Others")) {
                                        lyt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    } else {
                                        lyt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0));
                                    }
                                    // The store name is one of enableButtonChecker's conditions,
                                    // so every change rechecks the button.
                                    enableButtonChecker();
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });
                            checkPreLoad();

                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }
                    }

                } catch(JSONException e)
                {
                    Log.e("Exception",e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Error", "That didn't work!");
                // Same retry as for models: every missing part is requested again.
                preloadInfo();

            }
        });
    }


    public void getPendingItems(){
        // Called from preloadInfo until the count is known and again from every onResume; userID
        // is sent as text.
        requestManager.doRequest().getPendingRegistrations(userID.toString(), new Response.Listener<String>() {
            @Override

            public void onResponse(String response) {

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj = new JSONObject(response);
                } catch (Exception e) {
                    Log.e("JSON Exception1", e.toString());
                }
                try {
                    if (Objects.equals(jsonObj.getString("RESULT"), "SUCCESS")) {
                        Log.e("Success","pending items");
                        JSONArray data = jsonObj.getJSONArray("DATA");
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        LinearLayout hidenext = findViewById(R.id.next_hider);
                        // The count is stored before the switch so the checkPreLoad call below
                        // sees it. Counts 1 to 5 pick badges b1 to b5; 6 also shows a snackbar and
                        // disables add; 0 or more than 6 show the disabled badge and hide the next
                        // block.
                        pendingArrayLength  = data.length();
                        switch (data.length()) {
                            case 1:imageitem.setImageResource(R.drawable.b1);hidenext.setLayoutParams(params);
                                summaryButton.setEnabled(true);
                                break;
                            case 2:imageitem.setImageResource(R.drawable.b2);hidenext.setLayoutParams(params);
                                summaryButton.setEnabled(true);
                                break;
                            case 3:imageitem.setImageResource(R.drawable.b3);hidenext.setLayoutParams(params);
                                summaryButton.setEnabled(true);
                                break;
                            case 4:imageitem.setImageResource(R.drawable.b4);hidenext.setLayoutParams(params);
                                summaryButton.setEnabled(true);
                                break;
                            case 5:imageitem.setImageResource(R.drawable.b5);hidenext.setLayoutParams(params);
                                summaryButton.setEnabled(true);
                                break;
                            case 6:imageitem.setImageResource(R.drawable.b6);
                                summaryButton.setEnabled(true);hidenext.setLayoutParams(params);
                                Snackbar.make(findViewById(R.id.drawer_layout), "You have 6 pending items. Please confirm by clicking next before adding more items.", Snackbar.LENGTH_SHORT)
                                        .setAction("Action", null).show();
                                // This lasts until the next enableButtonChecker call, which sets
                                // the enabled state again from the inputs.
                                addButton.setEnabled(false);
                                break;
                            default:imageitem.setImageResource(R.drawable.reg_pur_disabled);hidenext.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                                summaryButton.setEnabled(false);
                                break;

                        }
                    } else {
                        // A reply that is not SUCCESS leaves pendingArrayLength as it was, so on
                        // the first load the dialog stays open.
                        Toast.makeText(getApplicationContext(),"failed to post",Toast.LENGTH_SHORT).show();
                    }

                    checkPreLoad();
                }catch(JSONException e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error.Response", "Didn't work");
                preloadInfo();
            }
        });
    }

    /**
     * Sends the form using the values in the fields at this moment. proof_base64 must already be
     * set by the add handler and, for sel 0, 2 and 3, hmodel_id by getHmodels. Every outcome
     * closes the loading dialog.
     */
    public void registerProducts() {
        // The store id is found by exact text; enableButtonChecker keeps Add off until the field
        // holds a name produced by getStores.
        Integer stores_id = storeid.get(autoCompleteView.getText().toString());
        qr_code = qr.getText().toString();
        // The serials are re-read from their fields here, as a field still being typed in has not
        // stored its value yet. The second field exists for sel 2 and 3, the third for sel 3.
        barcodeval = srl.getText().toString();
        if(sel==2||sel==3){
            barcodeval2 = srl2.getText().toString();
        }
        if(sel==3){
            barcodeval3 = srl3.getText().toString();
        }
        amt_paid = paid.getText().toString();
        // sel 4 sends an empty model id, because no branch below sets one; sel 0, 2 and 3 send " "
        // when no lookup has stored an id yet.
        String model_id = "";
        if(sel==0){
            if(hmodel_id==null){
            hmodel_id=" ";
            }
            model_id = hmodel_id;
        }else if(sel==1){
            // sel 1 sends the id of the picked model name, looked up in modelsid.
            model_id = modelsid.get(autoCompleteView2.getText().toString()).toString();
        }else if(sel==2){
            if(hmodel_id==null){
                hmodel_id=" ";
            }
            model_id = hmodel_id;
        }else if(sel==3){
            if(hmodel_id==null){
                hmodel_id=" ";
            }
            model_id = hmodel_id;
        }
        // stores_id is 0 for "Others"; the specify text is sent whatever store was chosen.
        requestManager.doRequest().registerProducts(userID.toString(), qr_code, barcodeval, barcodeval2, barcodeval3, sel ,amt_paid,
                stores_id.toString(), plsspec.getText().toString(), pdate.getText().toString(), proof_base64,model_id,new Response.Listener<String>() {
                    @Override

                    public void onResponse(String response) {
                        Log.e("hi",response);

                        // The dialog closes before the reply is parsed, so every branch below
                        // leaves it closed.
                        dialogBuilder.dismiss();

                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj = new JSONObject(response);
                        } catch (Exception e) {
                            Log.e("JSON Exception1", e.toString());
                        }
                        try {
                            if (Objects.equals(jsonObj.getString("RESULT"), "SUCCESS")) {
                                Log.e("Success","RegisterItem");
                                // DATA is read as an array, and its length drives the badge below.
                                JSONArray data = jsonObj.getJSONArray("DATA");
                                Snackbar.make(findViewById(R.id.drawer_layout), "Your product has been added to the queue pending confirmation", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();

                                ImageButton deletePhoto  = findViewById(R.id.delete1);
                                // Clicking the delete button runs the listener attached when the
                                // photo was chosen: it restores the placeholder, clears proof and
                                // rechecks the button.
                                deletePhoto.performClick();
                                // Clearing each field fires its watcher, which clears the matching
                                // flag as well.
                                qr.setText("");
                                srl.setText("");
                                // srl2 and srl3 are null until a two- or three-serial layout has
                                // been chosen; the empty catches absorb that case.
                                try {
                                    srl2.setText("");
                                }catch(Exception e){

                                }
                                try {
                                    srl3.setText("");
                                }catch(Exception e){

                                }
                                if(sel==1) {
                                    autoCompleteView2.setText("");
                                }
                                plsspec.setText("");
                                pdate.setText("");
                                paid.setText("");
                                autoCompleteView.setText("");


                                qrcode = false;
                                srlnum= false;
                                purchase = false;
                                proof = false;
                                amt=false;
                                // Clearing the stored barcode stops the next plain opening of this
                                // screen from filling in the code just sent.
                                canonApplication.setBarcode("");

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                LinearLayout hidenext = findViewById(R.id.next_hider);
                                Log.e("object length",":"+data.length());
                                // Same badge rules as getPendingItems, except that the default
                                // case uses reg_nav0 rather than reg_pur_disabled.
                                switch (data.length()) {
                                    case 1:
                                        imageitem.setImageResource(R.drawable.b1);
                                        summaryButton.setEnabled(true);
                                        hidenext.setLayoutParams(params);
                                        break;
                                    case 2:
                                        imageitem.setImageResource(R.drawable.b2);
                                        summaryButton.setEnabled(true);
                                        hidenext.setLayoutParams(params);
                                        break;
                                    case 3:
                                        imageitem.setImageResource(R.drawable.b3);
                                        summaryButton.setEnabled(true);
                                        hidenext.setLayoutParams(params);
                                        break;
                                    case 4:
                                        imageitem.setImageResource(R.drawable.b4);
                                        summaryButton.setEnabled(true);
                                        hidenext.setLayoutParams(params);
                                        break;
                                    case 5:
                                        imageitem.setImageResource(R.drawable.b5);
                                        summaryButton.setEnabled(true);
                                        hidenext.setLayoutParams(params);
                                        break;
                                    case 6:
                                        imageitem.setImageResource(R.drawable.b6);
                                        hidenext.setLayoutParams(params);
                                        summaryButton.setEnabled(true);
                                        Snackbar.make(findViewById(R.id.drawer_layout), "You have 6 pending items. Please confirm by clicking next before adding more items.", Snackbar.LENGTH_SHORT)
                                                .setAction("Action", null).show();
                                        // As in getPendingItems, this holds only until the next
                                        // enableButtonChecker call.
                                        addButton.setEnabled(false);
                                        break;
                                    default:
                                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                                        imageitem.setImageResource(R.drawable.reg_nav0);
                                        summaryButton.setEnabled(false);
                                        hidenext.setLayoutParams(params2);
                                        break;

                                }


                            } else {
                                String message = jsonObj.getString("MESSAGE");
                                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                                dialogBuilder.dismiss();
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Error. Please try again",Toast.LENGTH_LONG).show();
                            dialogBuilder.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error.Response", "Didn't work");
                // On a network error the form keeps its contents, so the user can press add again.
                Toast.makeText(getApplicationContext(),"Network Error. Check your internet and please try again",Toast.LENGTH_LONG).show();
                dialogBuilder.dismiss();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the pending count each time the screen comes to the front, for example on
        // return from the summary; on first start this request runs alongside the one from
        // preloadInfo.
        getPendingItems();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Menu item 1 is marked as the current screen in the drawer.
        navigationView.getMenu().getItem(1).setChecked(true);
        canonApplication.setUser_id(PrefUtils.getIntPreference(context,"user_id",0));
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // Same drawer setup as onResume, without the pending refresh or the user id.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(1).setChecked(true);
    }

    /**
     * Recomputes whether the add button may be used from the input flags and the chosen store. It
     * is called from every watcher and after the proof photo is set or removed.
     */
    private void enableButtonChecker(){
        // This assignment makes the specify flag true for every check below.
        specify = true;
        boolean enabled = false;
        // sel 2 adds the second serial and sel 3 the second and third serials; sel 0, 1 and 4 need
        // only the six common flags. For example, with sel 3 and an empty third field, srlnum3 is
        // false and the button stays off.
        switch(sel){
            case 2: enabled = ( qrcode  & srlnum & specify  & purchase & proof & amt & srlnum2 );
                break;
            case 3: enabled = ( qrcode & srlnum & specify & purchase & proof & amt & srlnum3 & srlnum2 );
                break;
            case 1: enabled = ( qrcode  & srlnum & specify  & purchase & proof & amt );
                break;
            case 0: enabled = ( qrcode  & srlnum & specify  & purchase & proof & amt );
                break;
            default: enabled = ( qrcode  & srlnum & specify  & purchase & proof & amt );
        }
        // The store field must hold one of the names that getStores listed, "Others" included.
        enabled = enabled && storeid != null && storeid.containsKey(autoCompleteView.getText().toString());
        if ( enabled) {
            addButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_button));
            addButton.setEnabled(true);
            // The click handler is attached on each enabling call, replacing the previous one.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogBuilder.show();
                    TextView loadingText = dialogView.findViewById(R.id.loading_text);
                    loadingText.setText("Adding your purchase to the queue...");
                    Float scale;
                    // Scale the proof photo down before encoding it
                    Bitmap b = BitmapFactory.decodeFile(path);
                    // A picked file that cannot be read or decoded gives no bitmap.
                    if(b == null){
                        dialogBuilder.dismiss();
                        Toast.makeText(getApplicationContext(),"Unable to get image",Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Landscape images are scaled to 800 px wide and other images to 600 px. A
                    // 4000x3000 photo gives scale 0.2 and 800x600; a 3000x4000 photo gives 0.2 and
                    // 600x800; a square photo takes the 600 rule. Smaller images are enlarged by
                    // the same rule.
                    if(b.getHeight() < b.getWidth()){
                        scale = 800/((float) b.getWidth());
                    }else{
                        scale = 600/((float) b.getWidth());
                    }
                    Log.e("scale",""+scale);
                    Bitmap proof = Bitmap.createScaledBitmap(b, (int)(b.getWidth()*scale), (int)(b.getHeight()*scale), true);
                    try {
                        // The EXIF orientation of the original file is applied to the scaled copy
                        // by BaseActivity.rotateBitmap. A missing tag or a read error is caught,
                        // and the photo is then sent without rotation.
                        ExifInterface exif = new ExifInterface(path);
                        String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                        Log.e("orient",orientString);
                        int orientation = Integer.parseInt(orientString);
                        proof = BaseActivity.rotateBitmap(proof, orientation);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // Quality 100 gives the largest JPEG for the scaled size; the scaling above is
                    // what bounds the upload.
                    proof.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                    byte[] ba = bao.toByteArray();
                    // Base64.DEFAULT wraps the encoded text with line breaks.
                    proof_base64 = Base64.encodeToString(ba, Base64.DEFAULT);
                    Log.e("se",Integer.toString(proof_base64.length()));
                            // sel 0, 2 and 3 need a hardware model id first, so they go through
                            // getHmodels; sel 1 takes its model from modelsid, and sel 4 sends
                            // none.
                            switch (sel) {
                                case 0:
                                    getHmodels();
                                    break;
                                case 1:
                                    registerProducts();
                                    break;
                                case 2:
                                    getHmodels();
                                    break;
                                case 3:
                                    getHmodels();
                                    break;
                            default:
                                registerProducts();
                                break;
                        }
                    }
            });


        }else{
            addButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_button_gray));
            addButton.setEnabled(false);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_BARCODE_CAPTURE) {
            // The target field comes from canonApplication, where it was stored when the scan was
            // started.
            qrbar = canonApplication.getQbar();
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    if(qrbar==0) {
                        try {
                            // The scanned text is read as a URI and its last path segment is taken
                            // as the code. A code failing checkMod7 shows a toast and leaves the
                            // field unchanged; any exception writes "Invalid URL", which the QR
                            // watcher treats as no code.
                            URI fullURL = new URI(barcode.displayValue);
                            Log.e("raw"+fullURL.getRawPath(),""+fullURL);
                            String url = fullURL.getPath();
                            Log.e("nyanpasu",url);
                            String code = url.substring(url.lastIndexOf('/') + 1);
                            Log.e(code,code);
                            if(checkMod7(code)) {
                                qr.setText(code);
                            }else{
                                Toast.makeText(getApplicationContext(),"Invalid QR code please scan again",Toast.LENGTH_SHORT).show();
                            }
                        }catch(Exception e){
                            Log.e(e.toString(),"hue");
                            qr.setText("Invalid URL");
                        }

                    }else if(qrbar==1) {
                        Log.e("barval2", barcode.displayValue);
                        // The field is looked up again because a spinner selection may have
                        // replaced the view held in srl.
                        srl = findViewById(R.id.serial);
                        srl.setText(barcode.displayValue);
                        barcodeval = barcode.displayValue;
                    }else if(qrbar==2) {
                        Log.e("barval2", barcode.displayValue);
                        srl2 = findViewById(R.id.dslr);
                        srl2.setText(barcode.displayValue);
                        barcodeval2 = barcode.displayValue;
                    }else if(qrbar==3) {
                        Log.e("barval", barcode.displayValue);
                        srl3 = findViewById(R.id.mirrorless);
                        srl3.setText(barcode.displayValue);
                        barcodeval3 = barcode.displayValue;
                    }else{
                        Log.e("barval", barcode.displayValue);
                        srl = findViewById(R.id.serial);
                        srl.setText(barcode.displayValue);
                        barcodeval = barcode.displayValue;
                    }
                } else {
                    // For a QR scan the second setText replaces the resource text with "No QR code
                    // captured", one of the texts the QR watcher treats as no code; for serials
                    // the first field gets the resource text.
                    if(qrbar==0) {
                        qr.setText(R.string.barcode_failure);
                        qr.setText("No QR code captured");
                    }else {
                        srl.setText(R.string.barcode_failure);
                    }
                    Log.d("hello", "No barcode captured, intent data is null");
                }
            } else {
                // Any failure status writes the formatted error into the QR field, whichever field
                // the scan was for.
                qr.setText(String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        }else if(requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK){
            final RegisterPurchaseActivity reg = this;
            // Runs one second later on the main thread and then uses mCurrentPhotoPath as the
            // proof photo.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    path = mCurrentPhotoPath;
                    proof = true;
                    final ImageView proof_view = reg.findViewById(R.id.purchase_img);
                    proof_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    final ImageButton deletePhoto = reg.findViewById(R.id.delete1);
                    deletePhoto.setEnabled(true);
                    deletePhoto.setBackgroundResource(R.drawable.circle_delete);
                    deletePhoto.setImageResource(R.drawable.delete_active);
                    deletePhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The delete button restores the placeholder with padding, hides itself,
                    // clears proof and rechecks the add button.
                    deletePhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Resources r =getResources();
                            // applyDimension turns dp into pixels for this display: at density 2,
                            // 50 dp is 100 px and 75 dp is 150 px.
                            int verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
                            int sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, r.getDisplayMetrics());
                            proof_view.setPadding(sidePadding,verticalPadding,sidePadding,verticalPadding);
                            proof_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            Glide.with(context).load(R.drawable.add_photo).into(proof_view);
                            deletePhoto.setEnabled(false);
                            deletePhoto.setVisibility(View.INVISIBLE);
                            proof = false;
                            enableButtonChecker();
                        }
                    });
                    proof = true;
                    proof_view.setBackground(null);
                    Log.e("path2", path.toString());
                    proof_view.setPadding(0, 0, 0, 0);
                    Log.e("path toglory", path);
                    Glide.with(context)
                            .load(path)
                            .into(proof_view);
                    // bringToFront keeps the delete button drawn above the photo.
                    deletePhoto.bringToFront();

                    deletePhoto.setVisibility(View.VISIBLE);
                    enableButtonChecker();
                }
            }, 1000);


        }else if (requestCode == SELECT_PICTURE){
            // This branch runs for any result code. A cancelled picker leaves data null, and the
            // exception that follows is caught and only logged, so the current photo stays.
            try {
                Uri uri = data.getData();
                try {
                    // getFilePath turns the content URI into a file path so the add handler can
                    // decode the file and read its EXIF data.
                    path = getFilePath(getApplicationContext(), uri);
                }catch(Exception e){
                    path = "Null";
                }
                Log.e("paths",path);
                proof = true;
                final ImageView proof_view = findViewById(R.id.purchase_img);
                final ImageButton deletePhoto = findViewById(R.id.delete1);
                proof_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                deletePhoto.setEnabled(true);
                deletePhoto.setBackgroundResource(R.drawable.circle_delete);
                deletePhoto.setImageResource(R.drawable.delete_active);
                deletePhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                deletePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Resources r =getResources();
                        int verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
                        int sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, r.getDisplayMetrics());
                        proof_view.setPadding(sidePadding,verticalPadding,sidePadding,verticalPadding);
                        proof_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Picasso.with(context).load(R.drawable.add_photo).into(proof_view);
                        deletePhoto.setEnabled(false);
                        deletePhoto.setVisibility(View.INVISIBLE);
                        proof = false;
                        enableButtonChecker();
                    }
                });
                proof = true;
                proof_view.setBackground(null);
                Log.e("path2", path.toString());
                proof_view.setPadding(0, 0, 0, 0);
                // The preview is loaded from the resolved path; the same path is decoded again
                // when add is pressed.
                Glide.with(context).load(path).into(proof_view);
                deletePhoto.bringToFront();

                deletePhoto.setVisibility(View.VISIBLE);
                enableButtonChecker();
            }catch(Exception e){
                Log.e(e.toString(),"Unable to get image");
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // checkMod7 for a typed code: a field without a number to check (empty, or holding a
    // message) makes checkMod7 throw, which is an invalid code as well.
    private boolean typedQrValid(String code){
        try {
            return checkMod7(code);
        } catch (RuntimeException e) {
            // RuntimeException covers the StringIndexOutOfBoundsException an empty text raises and
            // the NumberFormatException that non-digits or a one-character text raise.
            return false;
        }
    }

    // Checks the last digit of the code against the leading digits divided by 7
    public Boolean checkMod7(String virtualQR){
        // For "1234564" the leading part is "123456" and the check digit is 4. 123456/7 =
        // 17636.571428..., whose text after the point starts ".5"; 0.5 x 7 = 3.5, rounded up to 4,
        // which matches. The first digit after the point, times 7 and rounded up, equals the
        // remainder of the leading number divided by 7; here 123456 = 7 x 17636 + 4.
        String comparator = virtualQR.substring(0, virtualQR.length() - 1);
        Log.e(virtualQR+" ",comparator);
        String y = virtualQR.substring(virtualQR.length() - 1);
        Log.e(virtualQR+" "+comparator,y);
        Integer mod = Integer.parseInt(y);
        // The leading part must fit an int, so a number of more than ten digits throws
        // NumberFormatException.
        Integer code = Integer.valueOf(Integer.parseInt(comparator));
        double x = code.intValue()/7.0 ;
        String a = String.format(Locale.US,"%f",x);
        Log.e(a,""+x);
        // "%f" always prints six decimals, e.g. "17636.571429", and Locale.US keeps the point on
        // any device. From here on only the text after the point is used, so the integer part of
        // n/7 never affects the result.
        String b = a.substring(a.indexOf("."));
        // Keeps the point and one digit, such as ".5"; Double.parseDouble accepts a leading point.
        String c = b.substring(0,2);
        Log.e(c,""+x);
        double y1 = Double.parseDouble(c)*7.0;
        Log.e("y",""+y1);
        // Math.ceil turns 3.5 into 4. Products such as 0.1 x 7 come out slightly above 0.7 in
        // double arithmetic and so also round up, to 1.
        double z = Math.ceil(y1);
        Log.e(mod+"",""+z);
        if(z==mod.intValue()){
            return true;
        }else {
            // On a mismatch the two-digit variant gets a second try.
            return checkMod7Modified(virtualQR);
        }
    }

    /**
     * Keeps two digits after the point and rounds them up to one before multiplying. For
     * "1234565", ".57" becomes 0.6, and 0.6 x 7 = 4.2 rounds up to 5, which matches; so for this
     * leading number both 4 and 5 pass.
     */
    public Boolean checkMod7Modified(String virtualQR){
        String comparator = virtualQR.substring(0, virtualQR.length() - 1);
        Log.e(virtualQR+" ",comparator);
        String y = virtualQR.substring(virtualQR.length() - 1);
        Log.e(virtualQR+" "+comparator,y);
        Integer mod = Integer.parseInt(y);
        Integer code = Integer.valueOf(Integer.parseInt(comparator));
        double x = code.intValue()/7.0 ;
        String a = String.format(Locale.US,"%f",x);
        Log.e(a,""+x);
        String b = a.substring(a.indexOf("."));
        String c = b.substring(0,3);
        Log.e(c,""+x);
        double xy = Double.parseDouble(c);
        // new BigDecimal(double) holds the exact binary value of 0.57, just below it. Rounding UP
        // to one decimal moves away from zero and gives 0.6, while ".00" stays 0.
        BigDecimal a1 = new BigDecimal(xy);
        Log.e("a",""+a1);
        BigDecimal b1 = a1.setScale(1, RoundingMode.UP);
        Log.e("b",""+b1);
        double y1 = b1.doubleValue()*7.0;
        Log.e("y",""+y1);
        double z = Math.ceil(y1);
        Log.e(mod+"",""+z);
        if(z==mod.intValue()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * The chosen item is identified by its text; Cancel only closes the dialog.
     */
    private void selectImage() {

        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(actv, R.style.AlertDialogCustom);
        builder.setTitle("Select Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // setUpPhotoFile creates a file and records its path before the camera
                        // starts.
                        File photoPath = setUpPhotoFile();
                        mCurrentPhotoPath = photoPath.getAbsolutePath();
                        currentPhoto = mCurrentPhotoPath;
                        Log.d("camera here", "" + mCurrentPhotoPath);
                            // FileProvider.getUriForFile needs an authority that matches a
                            // provider declared for the app, and it returns a content URI the
                            // camera app can write to.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(RegisterPurchaseActivity.this,
                                        "com.ixlenor.CanonAGM.provider",
                                        createImageFile()));

                    } catch (IOException e) {
                        e.printStackTrace();
                        // If preparing the file throws, mCurrentPhotoPath is cleared and the
                        // camera is still started, without an output location.
                        mCurrentPhotoPath = null;
                    }
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST);

                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser lets any app that offers images answer; its result comes back as
                    // SELECT_PICTURE.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Creates the file through createImageFile and records its absolute path in both
     * mCurrentPhotoPath and currentPhoto.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        currentPhoto = mCurrentPhotoPath;
        Log.e("filesize",""+f.length());
        Log.d("camera", "" + mCurrentPhotoPath);
        return f;
    }

    private void updateLabel() {

        // A four-digit year, then two-digit month and day joined by dashes, with Locale.US so the
        // digits stay ASCII on any device; this text is what registerProducts sends as the
        // purchase date.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        purchasedate.setText(sdf.format(myCalendar.getTime()));
    }
}
