/*
 * Runs a corporate sign-up form. It collects a company name, contact names, email, mobile number,
 * password, an industry from a spinner, a city from a searchable list fetched from the server, and
 * two photos (a business permit and a company ID) taken by camera or picked from the gallery. Each
 * input sets a boolean flag, and enableButtonChecker turns the register button on only when every
 * flag is set, both check boxes are ticked and the two passwords match. On register, both photos
 * are downscaled, turned upright from their EXIF orientation, JPEG-encoded and Base64-encoded,
 * then sent with the text fields by registerCorporate. The city fetch and the registration call
 * share one loading dialog, so onCreate must build it before getCities runs.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.ixlenor.caladbolgii.canondemo.Utils.BaseAlbumDirFactory;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCorporateActivity extends BaseActivity {


    /**
     * Only enableButtonChecker reads these two check boxes. Their state is not sent with the
     * registration.
     */
    CheckBox comcheck, termcheck;
    Button register;
    /**
     * Maps each display label "City, Province" to its numeric city code. getCities rebuilds it
     * from the server, and registerCorporate reads it, so the city field's text must match a key
     * exactly.
     */
    private HashMap<String, Integer> cities;
    private View content;
    /**
     * cityView and cityText are both looked up from R.id.reg_city, so they are one view. Text the
     * city picker writes through cityText fires the watcher added on cityView.
     */
    private TextView cpassView, mobile, passView, mailView, lview, fview, companyView, cityView,cityText;
    private Spinner industryView;
    /**
     * Base64 JPEG of the company ID photo at pathid. The register click fills it just before
     * registerCorporate sends it.
     */
    private String company_idb64;
    /**
     * Base64 JPEG of the business permit photo at path. It is filled at the same point as
     * company_idb64.
     */
    private String bus_permitb64;
    private ImageView compID, busPermit;
    /**
     * Chooses which photo slot the next camera or gallery result fills. 1 is the business permit
     * (busPermit, path, img1), and any other value is the company ID (compID, pathid, img2).
     */
    private int img;
    private PopupWindow mPopupWindow;
    /**
     * File paths of the business permit (path) and company ID (pathid) photos. onActivityResult
     * sets them, and the register click decodes them again.
     */
    String path, pathid;
    /**
     * Readiness flags that enableButtonChecker checks together. The text watchers set the field
     * flags, and onActivityResult and the delete buttons set img1 and img2. industry starts true
     * and nothing in this class changes it, so the spinner never holds the button back.
     */
    boolean img1 = false, img2 = false, company = false, fname = false, lname = false, email = false, mnum = false, city = false, industry = true, pass = false, cpass = false;
    private View dialogView;
    /**
     * One loading dialog reused by getCities and the registration. Its loading_text view is
     * changed to show what is in progress.
     */
    private AlertDialog dialogBuilder;
    /**
     * Path recorded by setUpPhotoFile before the camera opens. onActivityResult copies it into
     * path or pathid once the camera returns RESULT_OK.
     */
    private String mCurrentPhotoPath;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    public String currentPhotoFileName;
    public String currentPhotoTimeStamp;
    public String currentPhoto;

    /**
     * Display labels in server order, parallel to the keys of cities, and fed to the picker's
     * adapter. A repeated label appears twice here, while cities keeps only the last code for it.
     */
    private ArrayList<String> cityList;

    private BaseAlbumDirFactory mAlbumStorageDirFactory = null;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int SELECT_PICTURE = 1;

    /**
     * Wires up the form. It finds the views, attaches listeners that keep the readiness flags
     * current, sets up the action bar and info pop-ups, builds the loading dialog and last starts
     * the city fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_reg_corporate);
        register = findViewById(R.id.reg_button);
        comcheck = findViewById(R.id.comms1);
        termcheck = findViewById(R.id.terms1);
        content = findViewById(R.id.individual_register);
        cpassView = findViewById(R.id.reg_cpassword);
        mobile = findViewById(R.id.reg_mobile);
        passView = findViewById(R.id.reg_password);
        mailView = findViewById(R.id.reg_email);
        lview = findViewById(R.id.reg_lname);
        fview = findViewById(R.id.reg_fname);
        companyView = findViewById(R.id.reg_company);
        industryView = findViewById(R.id.reg_industry);
        cityView = findViewById(R.id.reg_city);
        compID = findViewById(R.id.imageButton2);
        busPermit = findViewById(R.id.imageButton);
        cityText=findViewById(R.id.reg_city);
        // The button starts disabled. Only enableButtonChecker enables it, once every requirement
        // holds.
        register.setEnabled(false);

        mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        cities = new HashMap<String, Integer>();

        img1 = false;
        img2 = false;
        register.setEnabled(false);


        // The button can only be tapped after enableButtonChecker has seen img1 and img2 set, so
        // at this point both path and pathid hold the paths recorded when the photos were chosen.
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows "Creating your account..." while both photos are encoded in this click
                // handler on the main thread and the request is sent.
                dialogBuilder.show();
                TextView view = dialogView.findViewById(R.id.loading_text);
                view.setText("Creating your account...");

                // Loads the full-resolution image into memory before scaling it down.
                final Bitmap bitmap = BitmapFactory.decodeFile(path);

                // The scale factor fixes the output width at 800 px for landscape and 600 px for
                // portrait or square, keeping the aspect ratio. For a 4000x3000 photo, 800/4000 =
                // 0.2 gives 800x600. For a 3000x4000 photo, 600/3000 = 0.2 gives 600x800.
                float scalex;
                if (bitmap.getHeight() < bitmap.getWidth()) {
                    scalex = (float) 800 / bitmap.getWidth();
                } else {
                    scalex = (float) 600 / bitmap.getWidth();
                }
                Log.e("scale", scalex + "");

                // The final true asks for filtering while scaling, which smooths the downsized
                // image.
                Bitmap bm = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * (scalex)), (int) (bitmap.getHeight() * (scalex)), true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Rotation runs after scaling, so the smaller bitmap is the one rotated. If the
                // orientation tag is missing or cannot be parsed, the exception is caught and the
                // scaled bitmap is sent unrotated.
                try {
                    ExifInterface exif = new ExifInterface(path);
                    String orient = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    Log.e("orient", orient);
                    bm = rotateBitmap(bm, Integer.parseInt(orient));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Quality 100 keeps the JPEG at full quality. Base64.DEFAULT breaks the output
                // into lines, and the logged length is the size of the text that goes into the
                // request.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();
                bus_permitb64 = Base64.encodeToString(b, Base64.DEFAULT);
                Log.e("se", Integer.toString(bus_permitb64.length()));

                // Repeats the same scale, rotate, compress and encode steps for the company ID
                // photo at pathid, producing company_idb64.
                final Bitmap bitmap2 = BitmapFactory.decodeFile(pathid);

                float scalex2;
                if (bitmap2.getHeight() < bitmap2.getWidth()) {
                    scalex2 = (float) 800 / bitmap2.getWidth();
                } else {
                    scalex2 = (float) 600 / bitmap2.getWidth();
                }
                Log.e("scale2", scalex2 + "");

                Bitmap bm2 = Bitmap.createScaledBitmap(bitmap2, (int) (bitmap2.getWidth() * (scalex2)), (int) (bitmap2.getHeight() * (scalex2)), true);
                ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                try {
                    ExifInterface exif2 = new ExifInterface(pathid);
                    String orient2 = exif2.getAttribute(ExifInterface.TAG_ORIENTATION);
                    Log.e("orient", orient2);
                    bm2 = rotateBitmap(bm2, Integer.parseInt(orient2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bm2.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
                byte[] b2 = baos2.toByteArray();
                company_idb64 = Base64.encodeToString(b2, Base64.DEFAULT);
                Log.e("se", Integer.toString(company_idb64.length()));

                // Both Base64 strings are filled at this point, and registerCorporate sends them
                // as they are.
                registerCorporate();
            }
        });

        // Replaces the default title with a custom layout and shows the back arrow from
        // R.drawable.back.
        ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.back);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            // LayoutInflater to inflate your custom layout here we will get the view and will add to action bar.

            LayoutInflater inflater = getLayoutInflater();
            View customView = inflater.inflate(R.layout.actionbar_title_only, null);
            // Width wraps the content, height fills the bar and gravity is centered, so the title
            // sits in the middle of the action bar.
            android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            actionBar.setCustomView(customView, layoutParams);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // act_title lives in the custom action bar view. The activity can only find it after
            // setCustomView has attached that view.
            TextView titleTV = findViewById(R.id.act_title);
            titleTV.setText("CREATE CORPORATE ACCOUNT");
            TextView corpNote = findViewById(R.id.reg_corptxt);
            // Html.fromHtml turns the font tags into colored spans, so the note shows grey and the
            // "What's this?" link red and italic in one TextView.
            corpNote.setText(Html.fromHtml("<font color=#454545>*Note: if you are a govenment agency, kindly upload an authorization leter using your official letterhead.</font><i> <font color=#cc0000>What's this?</font></i>"));
            // Each tap inflates a fresh full-screen pop-up and stores it in mPopupWindow,
            // replacing the earlier reference. Tapping the pop-up's root view dismisses the
            // current one.
            corpNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View customView = layoutInflater.inflate(R.layout.whats_this_popup,null);
                    mPopupWindow = new PopupWindow(
                            customView,
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT
                    );
                    customView.findViewById(R.id.whats_popup).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                        }
                    });
                    // The pop-up is centered and anchored on the form's root view, which supplies
                    // the window token showAtLocation needs.
                    mPopupWindow.showAtLocation(content, Gravity.CENTER,0,0);
                }
            });
            TextView permitText = findViewById(R.id.permit_txt);
            permitText.setText(Html.fromHtml("<font color=#454545>Scanned Copy of Business Permit</font><font color=#cc0000>*</font>"));
            TextView companyID = findViewById(R.id.company_id);
            companyID.setText(Html.fromHtml("<font color=#454545>Company ID    </font><i><font color=#cc0000>What's this?</font></i>"));
            // Uses the same pop-up pattern as the note above, with the company ID explanation
            // layout.
            companyID.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View customView = layoutInflater.inflate(R.layout.whats_this_popup2,null);
                    mPopupWindow = new PopupWindow(
                            customView,
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT
                    );
                    customView.findViewById(R.id.whats_popup2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                        }
                    });

                    mPopupWindow.showAtLocation(content, Gravity.CENTER,0,0);
                }
            });
            TextView terms = findViewById(R.id.register);

            terms.setText(Html.fromHtml("<font color=#454545>I agree to the </font><font color=#cc0000>Terms and Conditions</font>"));
            // Opens the terms URL from a string resource with ACTION_VIEW, so the system chooses
            // the app that shows it.
            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getString(R.string.terms);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });

            // Both photo slots start with the add_photo placeholder.
            Picasso.with(getApplicationContext()).load(R.drawable.add_photo).into(busPermit);

        busPermit.setOnClickListener(new View.OnClickListener()

    {
        @Override
        public void onClick (View v){
            // img must be set before selectImage, because onActivityResult reads it later to route
            // the result to the business permit slot.
            img = 1;
            selectImage();
        }
    });

            Picasso.with(getApplicationContext()).load(R.drawable.add_photo).into(compID);

        compID.setOnClickListener(new View.OnClickListener()

    {
        @Override
        public void onClick (View v){
            // Marks the company ID slot as the target of the coming result.
            img = 2;
            selectImage();
        }
    });

         // Each text watcher follows one rule in onTextChanged. Any insertion (count > 0) marks
         // the field filled, and an empty field marks it unfilled. Deleting one of two characters
         // gives count 0 and length 1, so the flag keeps its value. All three callbacks call
         // enableButtonChecker, so the button tracks every keystroke.
         cityView.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            enableButtonChecker();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0) {
                city = true;
            } else if (s.length() == 0) {
                city = false;
            }
            enableButtonChecker();
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableButtonChecker();
        }
    });

    // Spinner entries come from R.array.industry_arrays, and registerCorporate sends the selected
    // entry's text.
    final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
            R.array.industry_arrays, R.layout.spinner_item);

            adapter.setDropDownViewResource(R.layout.spinner_dropdown_custom);
            industryView.setAdapter(adapter);
            industryView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Sets the company flag by the same insertion-or-empty rule as the city field.
            companyView.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            enableButtonChecker();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0) {
                company = true;
            } else if (s.length() == 0) {
                company = false;
            }
            enableButtonChecker();
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableButtonChecker();
        }
    });

            // Sets the first-name flag. The last-name watcher below does the same for lname.
            fview.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            enableButtonChecker();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0) {
                fname = true;
            } else if (s.length() == 0) {
                fname = false;
            }
            enableButtonChecker();
        }

        @Override
        public void afterTextChanged(Editable s) {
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
            } else if (s.length() == 0) {
                lname = false;
            }
            enableButtonChecker();
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableButtonChecker();
        }
    });
            // Sets the email flag from emptiness alone. The address format is not checked here.
            mailView.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            enableButtonChecker();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0) {
                email = true;
            } else if (s.length() == 0) {
                email = false;
            }
            enableButtonChecker();
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableButtonChecker();
        }
    });
            // The password and confirmation flags only record non-empty text. enableButtonChecker
            // checks whether the two match on every change of either field.
            passView.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            enableButtonChecker();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0) {
                pass = true;
            } else if (s.length() == 0) {
                pass = false;
            }
            enableButtonChecker();
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableButtonChecker();
        }
    });
            cpassView.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            enableButtonChecker();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0) {
                cpass = true;
            } else if (s.length() == 0) {
                cpass = false;
            }
            enableButtonChecker();
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableButtonChecker();
        }
    });
            // Sets the mobile number flag from emptiness alone, with no format or length check.
            mobile.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            enableButtonChecker();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0) {
                mnum = true;
            } else if (s.length() == 0) {
                mnum = false;
            }
            enableButtonChecker();
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableButtonChecker();
        }
    });

            // Ticking or unticking either box re-runs the check, since both must be ticked.
            comcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()

    {
        @Override
        public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
            enableButtonChecker();
        }
    });

            termcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()

    {
        @Override
        public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
            enableButtonChecker();
        }
    });
            // The loading dialog must exist before getCities, which shows it straight away. Zero
            // spacing lets the layout fill the dialog, and setCanceledOnTouchOutside(false) stops
            // outside taps from closing it.
            dialogView=getLayoutInflater().inflate(R.layout.loading_dialog,null);
            dialogBuilder = new AlertDialog.Builder(this).create();
            dialogBuilder.setCanceledOnTouchOutside(false);

            dialogBuilder.setView(dialogView,0,0,0,0);
            // Starts the city fetch. The city field opens its picker only after this request
            // succeeds.
            getCities();
}

    /**
     * Shows a three-item chooser. The result comes back through onActivityResult with
     * CAMERA_REQUEST or SELECT_PICTURE, and img, set by the caller, decides which slot it fills.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle("Select Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Items are matched by label text, so renaming an entry in items needs the same
                // change in these comparisons.
                if (items[item].equals("Take Photo")) {
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // setUpPhotoFile records a file path in mCurrentPhotoPath. The content Uri
                    // handed to the camera through EXTRA_OUTPUT comes from FileProvider under the
                    // given authority, which has to match a provider declared for the app.
                    try {
                        File f = setUpPhotoFile();
                        mCurrentPhotoPath = f.getAbsolutePath();
                        currentPhoto = mCurrentPhotoPath;

                        Log.d("camera here", "" + mCurrentPhotoPath);
                        Uri fullPhotoUri = FileProvider.getUriForFile(CreateCorporateActivity.this, "com.ixlenor.CanonAGM.provider", createImageFile());
                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, fullPhotoUri);
                    } catch (IOException e) {
                        // If creating a file fails, mCurrentPhotoPath is cleared and the camera
                        // still launches, but without EXTRA_OUTPUT.
                        e.printStackTrace();
                        mCurrentPhotoPath = null;

                    }
                    startActivityForResult(takePicture, CAMERA_REQUEST);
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



    /**
     * When every condition holds, it enables the register button with the active background.
     * Otherwise it disables the button and greys it out.
     */
    private void enableButtonChecker() {
        // The non-short-circuit & evaluates every term. The last term compares the two password
        // texts, so "abc" and "abc" pass while "abc" and "abd" keep the button off even with all
        // other flags set.
        if (fname & lname & email & pass & cpass & mnum & company & industry & city & img1 & img2 & comcheck.isChecked() & termcheck.isChecked() & Objects.equals(passView.getText().toString(), cpassView.getText().toString())) {
            register.setBackgroundResource(R.drawable.rounded_button);
            register.setEnabled(true);
        } else {
            register.setBackgroundResource(R.drawable.rounded_button_gray);
            register.setEnabled(false);
        }
    }

    /**
     * Puts a returned photo into the slot chosen by img. It records the path, shows the photo with
     * Glide, activates that slot's delete button, sets img1 or img2 and re-runs
     * enableButtonChecker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result is used only on RESULT_OK. A cancelled capture leaves path, pathid and
        // the flags unchanged.
        if (requestCode == CAMERA_REQUEST && resultCode == BaseActivity.RESULT_OK) {

            if (img == 1) {
                path = mCurrentPhotoPath;
                Log.e("path", path);

                // R.id.imageButton is the same view as busPermit, so the background and scale
                // changes apply to the slot Glide then loads into.
                ImageView imageView = findViewById(R.id.imageButton);
                img1 = true;
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageButton delButtom = findViewById(R.id.delete1);
                delButtom.setEnabled(true);
                delButtom.setBackgroundResource(R.drawable.circle_delete);
                delButtom.setImageResource(R.drawable.delete_active);
                delButtom.setScaleType(ImageView.ScaleType.FIT_XY);
                // Restores the empty slot: the padding frames the placeholder, img1 goes false and
                // the re-run check disables register. path keeps the old value, but img1 being
                // false holds the button off until a new photo is chosen.
                delButtom.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Resources resources = getResources();
                        // Converts dp to pixels for the current screen. At a density of 2.0, 50 dp
                        // is 100 px and 75 dp is 150 px, giving 150 px left and right and 100 px
                        // top and bottom.
                        int px1 = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                50,
                                resources.getDisplayMetrics()
                        );
                        int px2 = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                75,
                                resources.getDisplayMetrics()
                        );
                        busPermit.setPadding(px2, px1, px2, px1);
                        busPermit.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Picasso.with(getApplicationContext()).load(R.drawable.add_photo).into(busPermit);
                        delButtom.setEnabled(false);
                        delButtom.setVisibility(View.INVISIBLE);
                        img1 = false;
                        enableButtonChecker();
                    }
                });
                imageView.setBackground(null);
                // Clearing the padding lets the photo fill the slot. bringToFront then keeps the
                // delete button drawn above the image.
                busPermit.setPadding(0, 0, 0, 0);

                Glide.with(getApplicationContext()).load(path).into(busPermit);
                delButtom.bringToFront();
                delButtom.setVisibility(View.VISIBLE);

            } else {
                // Any img value other than 1 fills the company ID slot, using compID, pathid and
                // img2.
                pathid = mCurrentPhotoPath;
                Log.e("pathid", pathid);

                ImageView imageView = findViewById(R.id.imageButton2);
                img2 = true;
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageButton delButtom = findViewById(R.id.delete);
                delButtom.setEnabled(true);
                delButtom.setBackgroundResource(R.drawable.circle_delete);
                delButtom.setImageResource(R.drawable.delete_active);
                delButtom.setScaleType(ImageView.ScaleType.FIT_XY);

                delButtom.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Resources resources = getResources();
                        int px1 = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                50,
                                resources.getDisplayMetrics()
                        );
                        int px2 = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                75,
                                resources.getDisplayMetrics()
                        );
                        compID.setPadding(px2, px1, px2, px1);
                        compID.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Picasso.with(getApplicationContext()).load(R.drawable.add_photo).into(compID);
                        delButtom.setEnabled(false);
                        delButtom.setVisibility(View.INVISIBLE);
                        img2 = false;
                        enableButtonChecker();
                    }
                });
                imageView.setBackground(null);
                compID.setPadding(0, 0, 0, 0);
                Glide.with(getApplicationContext()).load(pathid).into(compID);
                delButtom.bringToFront();
                delButtom.setVisibility(View.VISIBLE);
            }

            enableButtonChecker();
        } else if (requestCode == SELECT_PICTURE) {
            try {
                Uri selectedImage = data.getData();

                if (img == 1) {
                    try {
                        // If the Uri cannot be resolved to a file, the user is told and the slot
                        // is left as it was.
                        path = getFilePath(getApplicationContext(), selectedImage);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Error. Please try again", Toast.LENGTH_LONG).show();
                        return;
                    }

                    ImageView imageView = findViewById(R.id.imageButton);
                    img1 = true;
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    final ImageButton delButtom = findViewById(R.id.delete1);
                    delButtom.setEnabled(true);
                    delButtom.setBackgroundResource(R.drawable.circle_delete);
                    delButtom.setImageResource(R.drawable.delete_active);
                    delButtom.setScaleType(ImageView.ScaleType.FIT_XY);

                    delButtom.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Resources resources = getResources();
                            int px1 = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    50,
                                    resources.getDisplayMetrics()
                            );
                            int px2 = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    75,
                                    resources.getDisplayMetrics()
                            );
                            busPermit.setPadding(px2, px1, px2, px1);
                            busPermit.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            Picasso.with(getApplicationContext()).load(R.drawable.add_photo).into(busPermit);
                            delButtom.setEnabled(false);
                            delButtom.setVisibility(View.INVISIBLE);
                            img1 = false;
                            enableButtonChecker();
                        }
                    });
                    imageView.setBackground(null);
                    busPermit.setPadding(0, 0, 0, 0);

                    Glide.with(getApplicationContext()).load(path).into(busPermit);
                    delButtom.bringToFront();
                    delButtom.setVisibility(View.VISIBLE);

                } else {
                    try {
                        // As with the business permit, a Uri that cannot be turned into a path
                        // shows a toast and returns before the slot or img2 changes.
                        pathid = getFilePath(getApplicationContext(), selectedImage);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Error. Please try again", Toast.LENGTH_LONG).show();
                        return;
                    }

                    ImageView imageView = findViewById(R.id.imageButton2);
                    img2 = true;
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    final ImageButton delButtom = findViewById(R.id.delete);
                    delButtom.setEnabled(true);
                    delButtom.setBackgroundResource(R.drawable.circle_delete);
                    delButtom.setImageResource(R.drawable.delete_active);
                    delButtom.setScaleType(ImageView.ScaleType.FIT_XY);

                    delButtom.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {

                            Resources resources = getResources();
                            int px1 = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    50,
                                    resources.getDisplayMetrics()
                            );
                            int px2 = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    75,
                                    resources.getDisplayMetrics()
                            );
                            compID.setPadding(px2, px1, px2, px1);
                            compID.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            Picasso.with(getApplicationContext()).load(R.drawable.add_photo).into(compID);
                            delButtom.setEnabled(false);
                            delButtom.setVisibility(View.INVISIBLE);
                            img2 = false;
                            enableButtonChecker();
                        }
                    });
                    imageView.setBackground(null);
                    compID.setPadding(0, 0, 0, 0);
                    Glide.with(getApplicationContext()).load(pathid).into(compID);
                    delButtom.bringToFront();
                    delButtom.setVisibility(View.VISIBLE);

                }
                // Runs for either slot after a gallery pick that resolved to a path.
                enableButtonChecker();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the photo file and records its absolute path in mCurrentPhotoPath and currentPhoto
     * before returning it. onActivityResult reads mCurrentPhotoPath after the camera returns.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        currentPhoto = mCurrentPhotoPath;
        Log.e("filesize", f.length() + "");
        Log.d("camera", "" + mCurrentPhotoPath);

        return f;
    }

    /**
     * Reads the form, maps the chosen city label to its code and sends every field plus both
     * Base64 photos through requestManager. The listeners parse the JSON reply, show the outcome
     * and dismiss the loading dialog.
     */
    public void registerCorporate(){
        dialogBuilder.show();

        // The lookup key is the exact text in the city field, which the picker sets to a label
        // built in getCities, in the form "City, Province".
        Integer cityCode=cities.get(cityText.getText().toString());


        String city=cityCode.toString();
        String fname=fview.getText().toString();
        String lname=lview.getText().toString();
        String email=mailView.getText().toString();
        String mnum=mobile.getText().toString();
        String comname=companyView.getText().toString();
        // The spinner's text, not its index, is sent as the industry.
        String industry= industryView.getSelectedItem().toString();
        String pass=passView.getText().toString();

        requestManager.doRequest().createCorporateAccount(fname, lname, email, mnum,city, comname, industry, company_idb64, bus_permitb64, pass, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If the body is not valid JSON, jsonBody stays an empty object. getString below
                // then throws JSONException, and the user sees the connection-failure toast.
                JSONObject jsonBody=new JSONObject();
                try {
                    jsonBody = new JSONObject(response);
                }catch (Exception e){
                    Log.d("JSON Exception1", e.toString());
                    dialogBuilder.dismiss();
                }
                try {
                    String result=jsonBody.getString("RESULT");
                    String message=jsonBody.getString("MESSAGE");
                    // DATA is optional. When it is missing, getJSONArray throws, the exception is
                    // ignored and data stays null. Each entry becomes a bullet line, so ["A","B"]
                    // turns err into "\n•A\n•B\n".
                    JSONArray data = null;
                    String err="\n";
                    try{
                        data=jsonBody.getJSONArray("DATA");
                        Log.e("err",data.toString());
                        if (data!=null) {
                            for (int i = 0; i < data.length(); i++) {
                                err=err+"\u2022"+data.get(i).toString()+"\n";
                            }
                        }
                    } catch (JSONException e) {// do nothing
                    }


                    // On SUCCESS the entered email is passed to SignedUpActivity. Otherwise the
                    // server message is shown, with the bullet list appended only when DATA was
                    // present.
                    if (Objects.equals(result, "SUCCESS")) {
                        Log.e("Success", "Boo");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();

                        Intent intent=new Intent(getApplicationContext(), SignedUpActivity.class);
                        intent.putExtra("email", mailView.getText().toString());

                        startActivity(intent);

                    } else {

                        String toastMessage = (data!=null) ? message+err : message;
                        Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();
                    }
                    // Dismissing a dialog that is no longer showing has no effect, so this call
                    // changes nothing after the branch above.
                    dialogBuilder.dismiss();


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Failed to connect to server please try again", Toast.LENGTH_SHORT).show();
                    dialogBuilder.dismiss();
                }
            }
        }, new Response.ErrorListener() {
        // A network or HTTP error reaches this listener instead of onResponse. It only tells the
        // user and closes the dialog, so the form keeps its entries for another try.
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(getApplicationContext(), "Failed to connect to server please try again", Toast.LENGTH_SHORT).show();
            Log.d("Error.Response", "Didn't work");
            dialogBuilder.dismiss();
        }
    });


    }

    /**
     * Shows the loading dialog, fetches the city list, and builds the searchable picker that fills
     * the city field. A failure dismisses the dialog and tells the user.
     */
    public void getCities(){

        // Every path below dismisses the dialog: the success path, a non-SUCCESS result, a JSON
        // failure and a network error.
        dialogBuilder.show();

            requestManager.doRequest().getCities(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // As in registerCorporate, a malformed body leaves an empty object, and the code
                // ends in the JSONException handler.
                JSONObject jsonBody=new JSONObject();
                try {
                    jsonBody = new JSONObject(response);
                }catch (Exception e){
                    Log.d("JSON Exception1", e.toString());
                    dialogBuilder.dismiss();
                }
                try {
                    String result=jsonBody.getString("RESULT");


                    if (Objects.equals(result, "SUCCESS")) {
                        Log.e("Success", "cities");
                        ArrayList<CityItemModel> itemList=new ArrayList();
                        try {
                            // Any exception from parsing to the end of the picker set-up is
                            // logged. The dialog is still dismissed below, but the city field gets
                            // no click listener.
                            itemList=CityParser.parse(jsonBody);

                            cityList=new ArrayList();
                            // A fresh map and list replace any earlier ones, so a repeated fetch
                            // does not mix old entries with new ones.
                            cities=new HashMap<>();

                            for (int i=0;i<itemList.size();i++){

                                // The "City, Province" format must stay the same in both lines,
                                // because registerCorporate looks up the code with the text shown
                                // in the list.
                                cities.put(itemList.get(i).getCity()+", "+itemList.get(i).getProvince(), itemList.get(i).getCitycode());

                                cityList.add(itemList.get(i).getCity()+", "+itemList.get(i).getProvince());

                            }

                            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_city_list, null);

                            // The picker dialog is built once per successful fetch and shown again
                            // on every tap of the city field.
                            final AlertDialog cityDialog = new AlertDialog.Builder(actv).create();
                            cityDialog.setView(dialogView, 0, 0, 0, 0);

                            final CityListAdapter itemListAdapter =
                                    new CityListAdapter(getApplicationContext(), R.layout.custom_item, R.id.store_name, cityList);

                            final TextView search = dialogView.findViewById(R.id.search_city);
                            ListView cityListView = dialogView.findViewById(R.id.recycle_city);

                            // The adapter's Filter narrows the list on every onTextChanged call of
                            // the search box.
                            final Filter filt = itemListAdapter.getFilter();

                            search.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    filt.filter(s.toString());
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });

                            cityListView.setAdapter(itemListAdapter);

                            cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                                    // The label is read from the tapped row's view rather than
                                    // from cityList by position, so the right city is taken even
                                    // while the list is filtered. Setting cityText fires the
                                    // cityView watcher, which marks the city as filled.
                                    TextView cityLabel = view.findViewById(R.id.lbl_name);
                                    cityText.setText(cityLabel.getText().toString());
                                    cityDialog.dismiss();
                                }
                            });

                            // The field opens the picker only after a successful load, since this
                            // listener is added only here.
                            cityText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cityDialog.show();
                                }
                            });
                            dialogBuilder.dismiss();
                        }catch(Exception e){
                            Log.d("Exception", e.toString());
                        }
                    } else {
                            Toast.makeText(getApplicationContext(), "Unable to retrieve cities from server please try again", Toast.LENGTH_SHORT).show();
                    }
                    dialogBuilder.dismiss();


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Unable to retrieve cities from server please try again", Toast.LENGTH_SHORT).show();
                    dialogBuilder.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error","That didn't work!");
                Toast.makeText(getApplicationContext(), "Unable to retrieve cities from server.Check your internet connection", Toast.LENGTH_SHORT).show();
                dialogBuilder.dismiss();
            }
        });

    }
    
    /**
     * Only calls the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
