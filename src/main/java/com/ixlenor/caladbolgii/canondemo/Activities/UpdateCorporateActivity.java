/*
 * Shows a profile form for a corporate account inside the shared navigation-drawer layout, fills
 * it from the server and sends the edited values back. onResume calls getCities, which builds the
 * city label and code maps and the city picker and then calls getUserInfo to fill the fields. The
 * text watchers keep one flag per required field, and enableButtonChecker turns those flags into
 * the update button's state. Two photo slots take pictures from the camera or the gallery through
 * selectImage and onActivityResult, with the img field recording which slot asked. Pressing update
 * scales, rotates and Base64-encodes the chosen photos, then updateCorporateInfo posts everything
 * along with the code looked up for the shown city label.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.ixlenor.caladbolgii.canondemo.Adapters.CityListAdapter;
import com.ixlenor.caladbolgii.canondemo.Models.CityItemModel;
import com.ixlenor.caladbolgii.canondemo.Models.CityParser;
import com.ixlenor.caladbolgii.canondemo.R;
import com.ixlenor.caladbolgii.canondemo.Utils.TypefaceSpan;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class reads requestManager, userID, actv and getFilePath without declaring them, so they
 * come from BaseNavigationActivity or one of its ancestors. It also calls the static
 * BaseActivity.rotateBitmap.
 */
public class UpdateCorporateActivity extends BaseNavigationActivity    {
    public String currentPhotoFileName;
    /**
     * Holds the same path as mCurrentPhotoPath; selectImage and setUpPhotoFile set both fields
     * together.
     */
    public String currentPhoto;
    /**
     * Absolute path of the file created for the last camera request. onActivityResult copies it
     * into path or pathid when the camera returns RESULT_OK. It is null when the file could not be
     * created.
     */
    private String mCurrentPhotoPath;
    public String currentPhotoTimeStamp;
    /**
     * The two photo slots: busPermit is slot 1 (img == 1) and compID is slot 2 (any other img
     * value).
     */
    private ImageView busPermit,compID;
    private View content;
    Button register;
     /**
      * citiesText and cityView are both looked up from R.id.reg_city, so they are the same view.
      * Text set through citiesText also reaches the cityView watcher and its city flag.
      */
     private TextView citiesText,fview,lview,mobile,mailView,cpassView,addressView,cityView,companyView;
    private Spinner industryView;
    private Calendar myCalendar;
    private DatePickerDialog.OnDateSetListener date;
    private ArrayList<String> cityList;
    /**
     * Slot that the open picker belongs to: 1 for the business permit, anything else for the
     * company ID. The click handlers set it before selectImage, and onActivityResult reads it when
     * the result comes back.
     */
    private int img;
    /**
     * Local file paths of the photos chosen for slot 1 (path) and slot 2 (pathid). A non-null path
     * is decoded and encoded when update is pressed, and the delete buttons set it back to null.
     */
    String path,pathid;
    /**
     * Maps each "City, Province" label to its city code. updateCorporateInfo uses it to turn the
     * label shown in the city field into the code it sends.
     */
    private HashMap<String,Integer> cities;
    /**
     * Reverse of cities, from city code to label; getUserInfo uses it to show the stored city. It
     * stays null until getCities succeeds, and onResume uses that to decide whether to load again.
     */
    private HashMap<Integer,String> cities_rev;
    ImageButton store;
    /**
     * One flag per watched field, set true when the field gains text and false when it becomes
     * empty. industry starts true because the spinner always has a selected item and has no
     * watcher. img1 and img2 are set by the photo results and cleared by the delete buttons.
     */
    boolean img1 = false,img2 =false,
            company = false,
            fname = false,
            lname = false,
            email = false,
            mnum=false,
            city=false,
            industry=true,
            address=false,cpass=false;
    /**
     * Base64 JPEG of the business-permit photo, built when update is pressed. A delete resets it
     * to null, and updateCorporateInfo sends whatever value it holds at that moment, null
     * included.
     */
    private String bus_permitb64 = null;
    private String company_idb64 = null;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick (SELECT_PICTURE) from a
     * camera capture (CAMERA_REQUEST).
     */
    private static final int SELECT_PICTURE = 1;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * One loading dialog shared by all three server calls. Each call's success, failure and error
     * paths dismiss it, and its text view is relabelled before each show.
     */
    private AlertDialog dialogBuilder;
    private View dialogView;
    private PopupWindow mPopupWindow;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflates the shared signed-in layout, then swaps the update form into its content
        // container so the toolbar and drawer stay in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_signed);
        LinearLayout s = findViewById(R.id.content_navbar);
        // Clears whatever the shared layout placed in the container before the form is added, so
        // only the form appears in it.
        s.removeAllViews();
        s.removeAllViewsInLayout();
        s.addView(getLayoutInflater().inflate(R.layout.content_update_corporate, null));
        s.setGravity(Gravity.TOP);
        Toolbar toolbar = findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's home button; syncState sets the indicator to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer,toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Title text gets a red colour span and a custom typeface span covering its whole length,
        // from 0 to the end.
        Spannable wordtoSpan = new SpannableString("UPDATE PROFILE");
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#cc0000")), 0, wordtoSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        wordtoSpan.setSpan (new TypefaceSpan(this, "sanfrancisco.otf"), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tv = findViewById(R.id.title_signed);
        tv.setText(wordtoSpan);
        register = findViewById(R.id.update_corp_button);
        content = findViewById(R.id.individual_register);
        citiesText = findViewById(R.id.reg_city);
        store = findViewById(R.id.store_locator);
        mobile = findViewById(R.id.reg_mobile);
        addressView = findViewById(R.id.reg_addess_corp);
        mailView= findViewById(R.id.reg_email);
        lview = findViewById(R.id.reg_lname);
        fview = findViewById(R.id.reg_fname);
        companyView = findViewById(R.id.reg_company);
        industryView = findViewById(R.id.reg_industry);
         cityView = findViewById(R.id.reg_city);
        compID             = findViewById(R.id.imageButton2);
        busPermit         = findViewById(R.id.imageButton);

        TextView permitT             = findViewById(R.id.permit_txt);
        // Both labels are built from small HTML fragments so their font colour comes from the
        // markup.
        Spanned permitHTML = Html.fromHtml("<font color=#454545>Scanned Copy of Business Permit</font><font color=#cc0000></font>");
        permitT.setText(permitHTML);

        TextView companyLabel             = findViewById(R.id.company_id);
        Spanned compHTML = Html.fromHtml("<font color=#454545>Company ID    </font>");
        companyLabel.setText(compHTML);

        LayoutInflater inflater = this.getLayoutInflater();
        // The loading dialog is built once here with zero padding around its view and reused by
        // the calls below.
        dialogView = inflater.inflate(R.layout.loading_dialog, null);
        dialogBuilder = new AlertDialog.Builder(this).create();
        dialogBuilder.setView(dialogView, 0, 0, 0, 0);

        // Starts as an empty map so a lookup made before the cities load finds no entry; getCities
        // replaces it with the loaded map.
        cities                =  new HashMap<>();

        img1 = false;
        img2 = false;

        // The button starts disabled. Only enableButtonChecker enables it, once all required flags
        // are true.
        register.setEnabled(false);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shown here is dismissed by one of updateCorporateInfo's callbacks.
                dialogBuilder.show();
                ((TextView) dialogView.findViewById(R.id.loading_text)).setText("Updating your account...");
                float scale;
                // Without a chosen permit photo nothing is encoded, and bus_permitb64 keeps its
                // current value, which is null after a delete or on first use.
                if (path != null) {

                    Bitmap b1 = BitmapFactory.decodeFile(path);
                    // Landscape images are scaled so the width becomes 800; all others (portrait
                    // or square) so the width becomes 600. For example, 4000x3000 gives scale 0.2
                    // and 800x600, while 3000x4000 also gives 0.2 and 600x800.
                    if(b1.getHeight()<b1.getWidth()){ scale = (float) 800/b1.getWidth(); }
                        else{ scale = (float) 600/b1.getWidth(); }
                    Log.e("scale",""+scale);
                    // The height gets the same factor, so the aspect ratio is kept, and filtering
                    // is on for smoother downscaling.
                    Bitmap b1new = Bitmap.createScaledBitmap(b1, (int) (b1.getWidth()*scale) , (int) (b1.getHeight()*scale), true);


                    ByteArrayOutputStream  baos1  = new ByteArrayOutputStream ();
                    try{
                        // EXIF orientation is read from the original file because the scaled
                        // bitmap has no metadata, then applied with rotateBitmap. Any exception
                        // here, such as a missing orientation tag, is caught and the unrotated
                        // scaled bitmap is used.
                        ExifInterface exif = new ExifInterface(path);
                        String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                        Log.e("orient",orientString);
                        b1new = BaseActivity.rotateBitmap(b1new, Integer.parseInt(orientString));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // Quality 100 keeps JPEG loss to a minimum; the byte count then depends on the
                    // 800 or 600 wide bitmap.
                    b1new.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
                    byte[] ba1  = baos1.toByteArray();
                    // Base64.DEFAULT inserts line breaks into the output and ends
                    // it with a newline.
                    bus_permitb64 = Base64.encodeToString(ba1,Base64.DEFAULT);
                    Log.e("se",Integer.toString(bus_permitb64.length()));
               }
                // The company ID photo goes through the same steps (scale, EXIF rotation, JPEG,
                // Base64) into company_idb64.
                if (pathid != null){

                    Bitmap b2 = BitmapFactory.decodeFile(pathid);
                    if(b2.getHeight()<b2.getWidth()){ scale = (float) 800/b2.getWidth(); }
                        else{ scale = (float) 600/b2.getWidth(); }
                    Log.e("scale2",""+scale);
                    Bitmap b2new = Bitmap.createScaledBitmap(b2, (int) (b2.getWidth()*scale) , (int) (b2.getHeight()*scale), true);


                    ByteArrayOutputStream  baos2  = new ByteArrayOutputStream ();
                    try{
                        ExifInterface exif = new ExifInterface(pathid);
                         String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                          Log.e("orient",orientString);
                        b2new = BaseActivity.rotateBitmap(b2new, Integer.parseInt(orientString));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    b2new.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
                    byte[] ba2  = baos2.toByteArray();
                    company_idb64 = Base64.encodeToString(ba2,Base64.DEFAULT);
                }
              // Runs after both encodings on the UI thread, so the request carries the strings
              // produced above.
              updateCorporateInfo();



            }
        });

        // Both slots start with the add-photo placeholder, which the delete buttons restore later.
        Picasso.with(getApplicationContext()).load(R.drawable.add_photo).into(busPermit);
        busPermit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // img must be set before selectImage so that onActivityResult stores the result in
                // this slot.
                img = 1;
                selectImage();
            }
        });
        Picasso.with(getApplicationContext()).load(R.drawable.add_photo).into(compID);
        compID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img = 2;
                selectImage();
            }
        });

        // Opens FindStoresActivity on top of this screen; the form keeps its state when the user
        // returns.
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UpdateCorporateActivity.this.getApplicationContext(),FindStoresActivity.class);
                startActivity(i);
            }
        });

        cityView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // All three watcher callbacks call enableButtonChecker. Only the call after
                // onTextChanged sees the updated flag, and the others re-check the same state.
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count > 0 means characters were inserted, which sets the flag. Otherwise the
                // flag is cleared only when the field is empty. For example, deleting one
                // character from "abc" gives count 0 and length 2, so the flag stays true;
                // deleting the last character gives length 0 and clears it.
                if (count > 0) {
                    city = true;
                }else if(s.length()==0) {
                    city = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        // Spinner items come from the industry_arrays resource. getUserInfo later selects the
        // entry whose text matches the stored occupation.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.industry_arrays,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_custom);
        industryView.setAdapter(adapter);
        industryView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        companyView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the city watcher. Text filled in by getUserInfo also fires this, so
                // loading a profile sets the flags without typing.
                if (count > 0) {
                    company = true;
                }else if(s.length()==0) {
                    company = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        fview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    fname = true;
                }else if(s.length()==0) {
                    fname = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        lview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    lname = true;
                }else if(s.length()==0) {
                    lname = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        mailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    email = true;
                }else if(s.length()==0) {
                    email = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });

        addressView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    // The address flag is kept up to date like the others, but enableButtonChecker
                    // does not read it.
                    address = true;
                }else if(s.length()==0) {
                    address = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });


        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    // The mobile field drives the mnum flag, which is one of the seven that
                    // enableButtonChecker requires.
                    mnum = true;
                }else if(s.length()==0) {
                    mnum = false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableButtonChecker();
            }
        });
    }

    public void getCities() {
        // This dialog is shown here. On success it is closed at the handoff to getUserInfo; a
        // failure closes it where the failure is told.
        dialogBuilder.show();
        ((TextView) dialogView.findViewById(R.id.loading_text)).setText("Retrieving account details...");
        // If the body is not valid JSON, responseJSON stays an empty object. The
        // getString("RESULT") below then throws JSONException and the failure toast is shown.
        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Check JSON Response
                JSONObject responseJSON = new JSONObject();
                try { responseJSON = new JSONObject(response); } catch(Exception e) { Log.d("JSON Exception1", e.toString()); }

                try {
                    boolean success = Objects.equals(responseJSON.getString("RESULT"), "SUCCESS");

                    if(success) {
                        Log.e("Success","cities");
                            ArrayList<CityItemModel> items = new ArrayList<CityItemModel>();
                            try {
                                // Each parsed city becomes a "City, Province" label, for example
                                // city X in province Y gives "X, Y", mapped both ways to its code
                                // and added to cityList. A repeated label keeps the last code in
                                // the maps but appears twice in cityList.
                                items = CityParser.parse(responseJSON);
                                cityList = new ArrayList<String>();
                                cities = new HashMap<>();
                                cities_rev                =  new HashMap<>();
                                for (int i=0; i<items.size(); i++) {
                                    cities.put(items.get(i).getCity() + ", " + items.get(i).getProvince(), items.get(i).getCitycode());
                                    cities_rev.put(items.get(i).getCitycode(), items.get(i).getCity() + ", " + items.get(i).getProvince());
                                    cityList.add(items.get(i).getCity() + ", " +items.get(i).getProvince());
                                }
                                LayoutInflater inflater = getLayoutInflater();
                                final View dialogLayout = inflater.inflate(R.layout.dialog_city_list, null);
                                // The picker dialog is created once per successful load, but only
                                // the click listener set below opens it.
                                final AlertDialog dialogB  = new AlertDialog.Builder(actv).create();
                                dialogB.setView(dialogLayout, 0, 0, 0, 0);
                                CityListAdapter dataAdapter;
                                dataAdapter = new CityListAdapter(getApplicationContext(), R.layout.custom_item, R.id.store_name, cityList);
                                final TextView searchCity = dialogLayout.findViewById(R.id.search_city);
                                ListView recycleCity = dialogLayout.findViewById(R.id.recycle_city);
                                // Typing in the search box runs the adapter's filter on each
                                // change, narrowing the list shown in the dialog.
                                final Filter filt = dataAdapter.getFilter();
                                searchCity.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        filt.filter(s.toString());
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });


                                recycleCity.setAdapter(dataAdapter);
                                recycleCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The label is read from the tapped row's view rather than
                                        // from cityList by position, because after filtering the
                                        // row positions no longer match cityList indices.
                                        TextView text = view.findViewById(R.id.lbl_name);
                                        // Setting the label here fires the city watcher, so
                                        // picking a city also updates the city flag and the button
                                        // state.
                                        citiesText.setText(text.getText().toString());
                                        dialogB.dismiss();
                                    }
                                });
                                // The city field opens the picker only after a successful load,
                                // because this listener is installed here.
                                citiesText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogB.show();
                                    }
                                });
                                // The dialog is dismissed before getUserInfo starts, so the
                                // profile loads without a visible loading dialog. getUserInfo must
                                // run after the maps are built because it looks the stored city
                                // code up in cities_rev.
                                dialogBuilder.dismiss();
                                getUserInfo();
                            }catch (Exception e){
                                Log.d("Exception",e.toString());
                                Toast.makeText(getApplicationContext(),"Unable to retrieve cities from server please try again",Toast.LENGTH_SHORT).show();
                                dialogBuilder.dismiss();
                            }
                    }else {
                        Toast.makeText(getApplicationContext(),"Unable to retrieve cities from server please try again",Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Unable to retrieve cities from server please try again",Toast.LENGTH_SHORT).show();
                    dialogBuilder.dismiss();
                }
            }
        };

        // Error block
        Response.ErrorListener onError = new Response.ErrorListener() {
            // A network or HTTP error leaves cities_rev null, so the next onResume tries the load
            // again.
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.e("Error", "That didn't work!");
                Toast.makeText(getApplicationContext(),"Failed to connect to server please try again",Toast.LENGTH_SHORT).show();
                dialogBuilder.dismiss();
            }
        };

        // Make request to server
        requestManager.doRequest().getCities(success, onError);
    }

    /**
     * Called only from getCities after the city maps exist. It requests this user's record by
     * userID and copies its DATA fields into the form.
     */
    public void getUserInfo() {
        // Parse response
        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Check JSON Response
                JSONObject responseJSON = new JSONObject();
                // An unparseable body leaves an empty object, and the RESULT lookup then throws
                // into the JSONException branch.
                try { responseJSON = new JSONObject(response); } catch(Exception e) { Log.d("JSON Exception1", e.toString()); }

                try {
                    JSONObject user = null;
                    boolean success = Objects.equals(responseJSON.getString("RESULT"), "SUCCESS");
                    if (success) {
                        user = responseJSON.getJSONObject("DATA");
                        companyView.setText(user.getString("company"));
                        // Selects the spinner entry whose text equals the stored occupation. The
                        // loop does not stop at a match, so with repeated entries the last one
                        // wins, and with no match the current selection stays.
                        for(int i=0; i<industryView.getCount(); i++){
                            if(Objects.equals(industryView.getItemAtPosition(i).toString(), user.getString("occupation"))){
                                industryView.setSelection(i);
                            }
                        }
                        // Each setText fires that field's watcher, which sets the matching flag
                        // and re-checks the button, so a complete profile enables update.
                        fview.setText(user.getString("first_name"));
                        lview.setText(user.getString("last_name"));
                        mailView.setText(user.getString("email"));
                        mobile.setText(user.getString("mobile_no"));
                        // The stored city code is turned back into its "City, Province" label
                        // through cities_rev.
                        Integer cid = user.getJSONObject("address").getInt("city");
                        citiesText.setText(cities_rev.get(cid));
                        addressView.setText(user.getJSONObject("address").getString("address1"));
                    }else {
                        Toast.makeText(getApplicationContext(), "Error retrieving", Toast.LENGTH_SHORT).show();
                    }
                    dialogBuilder.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error retrieving", Toast.LENGTH_SHORT).show();
                    dialogBuilder.dismiss();
                }
            }
        };

        // Error block
        Response.ErrorListener onError = new Response.ErrorListener() {
            // A network error only logs and dismisses the dialog, with no toast, and onResume does
            // not retry because cities_rev is already set.
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d("Error.Response", "Retrieve user info failed");
                dialogBuilder.dismiss();
            }
        };

        // Make request to server
        requestManager.doRequest().getUserInfo(userID.toString(), success, onError);
    }

    /**
     * Reads every value from the form at call time. The city code comes from looking up the shown
     * label in cities, so the city text must match a label built by getCities.
     */
    public void updateCorporateInfo() {
        Integer cid = cities.get(citiesText.getText().toString());
        String fname = fview.getText().toString();
        String lname = lview.getText().toString();
        String email =  mailView.getText().toString();
        String mobileNo = mobile.getText().toString();
        String address = addressView.getText().toString();
        String company = companyView.getText().toString();
        // The spinner's selected text is sent as the industry value.
        String industry = industryView.getSelectedItem().toString();

        // Parse response
        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Check JSON Response
                JSONObject responseJSON = new JSONObject();
                // An unparseable body leaves an empty object, so reading RESULT throws and the
                // connection-failure toast is shown.
                try { responseJSON = new JSONObject(response); } catch(Exception e) { Log.d("JSON Exception1", e.toString()); }

                try {
                    String status = null;
                    String message = null;
                    status = responseJSON.getString("RESULT");
                    // MESSAGE must be present along with RESULT. A missing MESSAGE also goes to
                    // the JSONException branch.
                    message = responseJSON.getString("MESSAGE");


                    // On success the server message is shown with a fixed suffix and MainActivity
                    // is started; this activity is not finished here.
                    if(Objects.equals(status, "SUCCESS")) {
                        Log.e("Success","Boo");
                        Toast.makeText(getApplicationContext(),message+". Your profile has been updated",Toast.LENGTH_LONG).show();
                        dialogBuilder.dismiss();
                        Intent i = new Intent(getApplicationContext(),MainActivity.class);
                        startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Failed to connect to server please try again",Toast.LENGTH_SHORT).show();
                    dialogBuilder.dismiss();
                }
            }
        };

        // Error block
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Toast.makeText(getApplicationContext(),"Failed to connect to server please try again",Toast.LENGTH_SHORT).show();
                Log.d("Error.Response", "Didn't work");
                dialogBuilder.dismiss();
            }
        };


        // Make request to server
        requestManager.doRequest().updateCorporateInfo(userID.toString(), fname, lname, email, mobileNo, cid.toString(), company, industry, company_idb64, bus_permitb64, address, success, onError);
    }

    private void selectImage() {


        // The handler below matches the tapped item by its text, so renaming an item means
        // changing both places.
        final CharSequence[] items = { "Take Photo", "Choose from Library",
                "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateCorporateActivity.this,R.style.AlertDialogCustom);
        builder.setTitle("Select Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Create the File where the photo should go
                    try {
                        // setUpPhotoFile creates a file and records its path in mCurrentPhotoPath,
                        // which onActivityResult reads when the capture returns.
                        File photoFile = setUpPhotoFile();
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                        currentPhoto=mCurrentPhotoPath;
                        Log.d("camera here", ""+mCurrentPhotoPath);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(UpdateCorporateActivity.this,
                                        "com.ixlenor.CanonAGM.provider",
                                        createImageFile()));

                    } catch (IOException e) {
                        e.printStackTrace();

                        // When a file cannot be created the recorded path is cleared, but the
                        // camera intent below is still started.
                        mCurrentPhotoPath = null;
                    }
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST);

                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void enableButtonChecker() {
        // The non-short-circuit & reads every flag, and the button is enabled only when all seven
        // are true. The address, cpass, img1 and img2 flags do not take part.
        if(fname&lname&email&mnum&company&industry&city){
            register.setBackgroundResource(R.drawable.rounded_button);
            register.setEnabled(true);
        }else{
            register.setBackgroundResource(R.drawable.rounded_button_gray);
            register.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. A cancelled camera or gallery request leaves paths,
        // previews and flags unchanged.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK ) {
            if(img == 1) {
                // Slot 1 takes the camera file path recorded when the capture started.
                path = mCurrentPhotoPath;
                Log.e("path", path);
                ImageView photoPrev = findViewById(R.id.imageButton);
                img1 = true;
                final ImageButton del1 = findViewById(R.id.delete1);
                del1.setEnabled(true);
                del1.setBackgroundResource(R.drawable.circle_delete);
                del1.setImageResource(R.drawable.delete_active);
                del1.setScaleType(ImageView.ScaleType.FIT_XY);
                // This delete listener is installed each time a photo arrives for the slot,
                // replacing the earlier one.
                del1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Resources r = getResources();
                        // Padding is converted from dp to pixels: 50 dp top and bottom, 75 dp left
                        // and right. For example, at density 2.0 that gives 100 px and 150 px,
                        // which frames the placeholder as at first.
                        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                50, r.getDisplayMetrics());
                        int hor = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                75, r.getDisplayMetrics());
                        busPermit.setPadding(hor, pad, hor, pad);
                        busPermit.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Picasso.with(getApplicationContext()).load(R.drawable.add_photo).fit().centerInside().into(busPermit);

                        // Removing a photo hides its delete button and resets img1, path and the
                        // encoded photo, so no deleted photo is sent.
                        del1.setEnabled(false);
                        del1.setVisibility(View.INVISIBLE);
                        img1 = false;
                        path = null;
                        bus_permitb64 = null;
                        enableButtonChecker();
                    }
                });
                // Background and padding are removed so the photo loaded by Glide fills the slot.
                photoPrev.setBackground(null);
                busPermit.setPadding(0,0,0,0);

                Glide.with(getApplicationContext()).load(path).into(busPermit);

                // bringToFront places the delete button above the photo so it can still be tapped.
                del1.bringToFront();
                del1.setVisibility(View.VISIBLE);

            }else{
                // Any img value other than 1 sends the photo to the company ID slot.
                pathid = mCurrentPhotoPath;
                Log.e("pathid", pathid);
                ImageView photoPrev = findViewById(R.id.imageButton2);
                img2 = true;
                final ImageButton del = findViewById(R.id.delete);
                del.setEnabled(true);
                del.setBackgroundResource(R.drawable.circle_delete);
                del.setImageResource(R.drawable.delete_active);
                del.setScaleType(ImageView.ScaleType.FIT_XY);
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Resources r = getResources();
                        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                50, r.getDisplayMetrics());
                        int hor = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                75, r.getDisplayMetrics());
                        // Restores the company ID placeholder with the same 50 dp and 75 dp
                        // padding as the permit slot.
                        compID.setPadding(hor, pad, hor, pad);
                        compID.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Picasso.with(getApplicationContext()).load(R.drawable.add_photo).fit().centerInside().into(compID);
                        del.setEnabled(false);
                        del.setVisibility(View.INVISIBLE);

                        img2 = false;
                        pathid = null;
                        company_idb64 = null;
                        enableButtonChecker();

                    }
                });
                photoPrev.setBackground(null);
                compID.setPadding(0,0,0,0);
                Glide.with(getApplicationContext()).load(pathid).into(compID);

                del.bringToFront();
                del.setVisibility(View.VISIBLE);


            }
            enableButtonChecker();
        }
        else if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {


            // The picked image's URI is turned into a local file path by getFilePath. Encoding on
            // update decodes from that path.
            Uri selectedImageUri = data.getData();

            //MEDIA GALLERY
            if(img == 1) {
                try{
                    path = getFilePath(getApplicationContext(), selectedImageUri);
                }catch(Exception e){
                    // When resolving the URI fails, the pick is dropped as a cancelled one is: the
                    // slot keeps its earlier path, preview and flag.
                    return;
                }
                ImageView photoPrev = findViewById(R.id.imageButton);
                img1 = true;
                final ImageButton del1 = findViewById(R.id.delete1);
                del1.setEnabled(true);
                del1.setBackgroundResource(R.drawable.circle_delete);
                del1.setImageResource(R.drawable.delete_active);
                del1.setScaleType(ImageView.ScaleType.FIT_XY);
                del1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Resources r = getResources();
                        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                50, r.getDisplayMetrics());
                        int hor = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                75, r.getDisplayMetrics());
                        busPermit.setPadding(hor, pad, hor, pad);
                        busPermit.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Picasso.with(getApplicationContext()).load(R.drawable.add_photo).fit().centerInside().into(busPermit);

                        del1.setEnabled(false);
                        del1.setVisibility(View.INVISIBLE);
                        img1 = false;
                        path = null;
                        bus_permitb64 = null;
                        enableButtonChecker();
                    }
                });
                photoPrev.setBackground(null);
                busPermit.setPadding(0,0,0,0);

                Glide.with(getApplicationContext()).load(path).into(busPermit);

                del1.bringToFront();
                del1.setVisibility(View.VISIBLE);
            }else{

                try{
                    // A URI that cannot be resolved returns early, leaving the company ID slot as
                    // it was.
                    pathid = getFilePath(getApplicationContext(), selectedImageUri);
                }catch(Exception e){
                    return;
                }
                ImageView photoPrev = findViewById(R.id.imageButton2);
                img2 = true;
                final ImageButton del = findViewById(R.id.delete);
                del.setEnabled(true);
                del.setBackgroundResource(R.drawable.circle_delete);
                del.setImageResource(R.drawable.delete_active);
                del.setScaleType(ImageView.ScaleType.FIT_XY);
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Resources r = getResources();
                        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                50, r.getDisplayMetrics());
                        int hor = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                75, r.getDisplayMetrics());
                        compID.setPadding(hor, pad, hor, pad);
                        compID.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Picasso.with(getApplicationContext()).load(R.drawable.add_photo).fit().centerInside().into(compID);
                        del.setEnabled(false);
                        del.setVisibility(View.INVISIBLE);

                        img2 = false;
                        pathid = null;
                        company_idb64 = null;
                        enableButtonChecker();

                    }
                });
                // From here the gallery result for slot 2 does the same preview and delete setup
                // as the camera result.
                photoPrev.setBackground(null);
                compID.setPadding(0,0,0,0);
                Glide.with(getApplicationContext()).load(pathid).into(compID);
                del.bringToFront();
                del.setVisibility(View.VISIBLE);


            }
            enableButtonChecker();
        }
    }

    /**
     * Writes myCalendar as yyyy-MM-dd into the address field, with US locale digits and
     * zero-padded month and day. For example, the fourth day of March ends in "-03-04".
     */
    private void updateLabel() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        addressView.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Creates the capture file with createImageFile and records its absolute path in both path
     * fields; the IOException from file creation goes to the caller.
     */
    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        currentPhoto=mCurrentPhotoPath;
        Log.e("filesize",""+f.length());
        Log.d("camera", "" + mCurrentPhotoPath);

        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the cities and the profile once; cities_rev stays null until the cities have
        // loaded, so returning from a photo pick keeps what was typed and only a failed load is
        // tried again.
        if (cities_rev == null) {
            getCities();
        }
        // MAIN NAVIGATION LIFE CYCLE
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The activity itself handles drawer item clicks, through the listener type it inherits.
        navigationView.setNavigationItemSelectedListener(this);
        // Marks the first entry of the submenu under drawer menu item index 9 as checked, so the
        // drawer highlights this screen.
        navigationView.getMenu().getItem(9).getSubMenu().getItem(0).setChecked(true);
    }

}
