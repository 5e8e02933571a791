/*
 * Collects a new individual account's details and keeps the register button enabled only while
 * every required field is filled and the passwords match. It then submits the details through the
 * shared requestManager. onCreate wires the views and watchers and then calls getCities, which
 * shows a loading dialog, fetches the city list and builds a searchable picker that fills the city
 * field. registerIndividual reuses the loading dialog and its view, which getCities stores in
 * fields, so getCities must have run first. The city code sent on registration is found by looking
 * up the picked "City, Province" label in the cities map that getCities builds.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlenor.caladbolgii.canondemo.Adapters.CityListAdapter;
import com.ixlenor.caladbolgii.canondemo.Models.CityItemModel;
import com.ixlenor.caladbolgii.canondemo.Models.CityParser;
import com.ixlenor.caladbolgii.canondemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateIndividualActivity extends BaseActivity {
    private Button register;
    private CheckBox comcheck,termcheck;
    private TextView fView,lview,mailView,passView,cpassView,mobileView,cityView,cityText,termsText;
    private Spinner spinner;
    /**
     * Maps each "City, Province" label shown in the picker to its numeric city code. It starts
     * empty in onCreate and is replaced whole on each successful city fetch.
     */
    private HashMap<String,Integer> cities;
    /**
     * Holds the labels in server order and backs the picker list. A label the server repeats
     * appears twice here, but cities keeps only the code of its last occurrence.
     */
    private ArrayList<String> cityList;
    /**
     * Each flag records whether its text input currently holds text. The watchers in onCreate set
     * them and enableButtonChecker reads them.
     */
    private boolean fname=false; private boolean lname=false; private boolean email=false; private boolean mnum=false; private boolean city=false;
    private boolean gender=false; private boolean pass=false; private boolean cpass=false;
    /**
     * The loading dialog is shared by getCities and registerIndividual. getCities replaces both
     * fields on every call, including each retry.
     */
    private View dialogView; private AlertDialog dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_reg_individual);

        register=findViewById(R.id.register_button);
        comcheck = findViewById(R.id.comms);
        termcheck = findViewById(R.id.terms);
        // cityText and cityView are bound to the same reg_citynum view. Picking a city through
        // cityText.setText therefore also fires the cityView watcher and sets the city flag.
        cityText = findViewById(R.id.reg_citynum);
        spinner = findViewById(R.id.reg_gender);
        mobileView=findViewById(R.id.reg_mobile);
        cpassView=findViewById(R.id.reg_cpassword);
        passView=findViewById(R.id.reg_password);
        cityView=findViewById(R.id.reg_citynum);
        mailView=findViewById(R.id.reg_email);
        lview=findViewById(R.id.reg_lname);
        fView=findViewById(R.id.reg_fname);
        termsText = findViewById(R.id.register);

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.back);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(getLayoutInflater().inflate(R.layout.actionbar_title_only, null), new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ab.setDisplayHomeAsUpEnabled(true);
        TextView act_title = findViewById(R.id.act_title);
        act_title.setText("CREATE INDIVIDUAL ACCOUNT");

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.gender_arrays,R.layout.spinner_custom);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_custom);
        spinner.setAdapter(adapter);
        spinner.setTextAlignment(android.view.View.TEXT_ALIGNMENT_CENTER);
        cities= new HashMap<>();

            // The button starts disabled, and only enableButtonChecker turns it on.
            register.setEnabled(false);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerIndividual();
            }
        });

        termsText.setText(Html.fromHtml("<font color=#454545>I agree to the </font>"+
                "<font color=#cc0000>Terms and Conditions</font>"));
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.terms);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        fView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
              // This check runs before the flag is updated. The calls in onTextChanged and
              // afterTextChanged recheck with the new state.
              enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // count is the number of characters just inserted, so any insertion marks the
                // field filled, and a deletion clears the flag only when it empties the field. For
                // example, typing "a" sets true, deleting one character of "ab" leaves it true,
                // and deleting the last character sets false.
                if(count>0){
                    fname=true;
                }else if(s.length()==0){
                    fname=false;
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
                if(count>0){
                    lname=true;
                }else if(s.length()==0){
                    lname=false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable s) {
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
                if(count>0){
                    email=true;
                }else if(s.length()==0){
                    email=false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableButtonChecker();
            }
        });
        cityView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(count>0){
                    city=true;
                }else if(s.length()==0){
                    city=false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableButtonChecker();
            }
        });

        passView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(count>0){
                    pass=true;
                }else if(s.length()==0){
                    pass=false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableButtonChecker();
            }
        });
        // Watching the confirm field also re-runs the password equality test in
        // enableButtonChecker, so the button follows the two fields as they match or differ.
        cpassView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                enableButtonChecker();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(count>0){
                    cpass=true;
                }else if(s.length()==0){
                    cpass=false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableButtonChecker();
            }
        });
        mobileView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                enableButtonChecker();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(count>0){
                    mnum=true;
                }else if(s.length()==0){
                    mnum=false;
                }
                enableButtonChecker();
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableButtonChecker();

            }
        });
        // The checkboxes have no flags because enableButtonChecker reads isChecked directly, so a
        // toggle only needs a recheck.
        comcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableButtonChecker();
            }
        });
        termcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableButtonChecker();
            }
        });
        // Starts the city fetch at once. Its loading dialog ignores outside taps until a response
        // or error dismisses it.
        getCities();
    }


    @Override
    protected void onResume() {

        super.onResume();
    }


    /**
     * Shows a loading dialog, requests the cities and, on success, builds the lookup map, the
     * label list and the picker dialog. Every error response calls this method again.
     */
    public void getCities() {
        dialogView = getLayoutInflater().inflate(R.layout.loading_dialog,null);
        dialogBuilder = new AlertDialog.Builder(this).create();
        dialogBuilder.setView(dialogView,0,0,0,0);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();

        requestManager.doRequest().getCities(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Starts as an empty object, so a body that is not valid JSON makes the getString
                // below throw. That throw lands in the JSONException branch, which shows the retry
                // toast.
                JSONObject obj = new JSONObject();
                try {
                    obj = new JSONObject(response);
                } catch (Exception e) {
                    Log.d("JSON Exception1", e.toString());
                    dialogBuilder.dismiss();
                }
                try {

                    if(Objects.equals(obj.getString("RESULT"), "SUCCESS")) {
                            Log.e("Success", "cities");
                            ArrayList<CityItemModel> data = new ArrayList<>();

                            try{
                                // Each parsed item supplies a city, a province and a code. The
                                // label "City, Province" is both the map key and the text shown in
                                // the list.
                                ArrayList<CityItemModel> items = CityParser.parse(obj);
                                cityList =new ArrayList<>();
                                cities= new HashMap<>();

                                for(int i= 0 ; i<items.size();i++) {
                                    //search by city
                                    cities.put(items.get(i).getCity()+", "+items.get(i).getProvince(),items.get(i).getCitycode());
                                    cityList.add(items.get(i).getCity()+", "+items.get(i).getProvince());
                                }

                                // This second dialog is local to the callback and holds the
                                // picker. Its name shadows the loading-dialog field, which is why
                                // the field is reached below through
                                // CreateIndividualActivity.this.
                                final View dialogView = getLayoutInflater().inflate(R.layout.dialog_city_list, null);
                                final AlertDialog dialogBuilder = new AlertDialog.Builder(actv).create();
                                dialogBuilder.setView(dialogView,0,0,0,0);
                                CityListAdapter customAdapter = new CityListAdapter(getApplicationContext(), R.layout.custom_item, R.id.store_name, cityList);
                                TextView searchCity = dialogView.findViewById(R.id.search_city);
                                ListView lv = dialogView.findViewById(R.id.recycle_city);
                                // Each keystroke in the search box re-filters the adapter by the
                                // typed text. Android's Filter does this work asynchronously.
                                final Filter filt = customAdapter.getFilter();
                                searchCity.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        filt.filter(s.toString());
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                                lv.setAdapter(customAdapter);
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Copies the tapped row's label, which is exactly the key
                                        // registerIndividual later looks up in cities.
                                        TextView city = view.findViewById(R.id.lbl_name);
                                        cityText.setText(city.getText().toString());
                                        dialogBuilder.dismiss();
                                    }
                                });

                                // The picker opens only on a tap of the city field, and only after
                                // a successful fetch has attached this listener.
                                cityText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogBuilder.show();
                                    }
                                });
                                CreateIndividualActivity.this.dialogBuilder.dismiss();
                            }catch (Exception e){
                                Log.d("Exception",e.toString());
                            }
                    }else{
                        Toast.makeText(getApplicationContext(), "Unable to retrieve cities from server please try again", Toast.LENGTH_SHORT).show();
                    }
                    // dialogBuilder here refers to the loading-dialog field again, because the
                    // picker's local variable is out of scope.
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
                Log.e("Error", "That didn't work!");
                Toast.makeText(getApplicationContext(), "Unable to retrieve cities from server.Check your internet connection", Toast.LENGTH_SHORT).show();
                // Each failure issues a fresh request through getCities, which also replaces the
                // dialogView and dialogBuilder fields, so the current dialog is dismissed first.
                dialogBuilder.dismiss();
                getCities();

            }
        });
    }

    /**
     * Reuses the loading dialog from getCities with new text. The changed text stays on that
     * dialog for any later showing.
     */
    public void registerIndividual(){
        dialogBuilder.show();
        TextView loadText = dialogView.findViewById(R.id.loading_text);
        loadText.setText("Creating your account...");
        // The lookup needs an exact label, so cityText must hold a label chosen from the picker.
        // Its code is sent as a decimal string.
        Integer city= cities.get(cityText.getText().toString());
        String f= fView.getText().toString();
        String c=city.toString();
        String l=lview.getText().toString();
        String e=mailView.getText().toString();
        // The spinner's currently selected gender_arrays entry is sent as its displayed text.
        String g=spinner.getSelectedItem().toString();
        String m=mobileView.getText().toString();
        String p=passView.getText().toString();

        // Arguments go in this order: first name, last name, email, mobile, city code, gender,
        // password.
        requestManager.doRequest().createIndividualAccount(f, l, e, m, c, g,p, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject obj=new JSONObject();
                try {
                    obj = new JSONObject(response);
                }catch (Exception e){
                    Log.d("JSON Exception1", e.toString());
                    dialogBuilder.dismiss();
                }
                try {
                    String s = obj.getString("RESULT");
                    String message = obj.getString("MESSAGE");
                    // DATA is optional. When it is absent or not an array, getJSONArray throws,
                    // the empty catch swallows the exception, and errors stays null, so only
                    // MESSAGE is shown. For example, DATA ["Email taken","Weak password"] builds
                    // "\n•Email taken\n•Weak password\n".
                    JSONArray errors = null;
                    String errorMessages="\n";
                    try{
                      errors = obj.getJSONArray("DATA");
                        Log.e("err",errors.toString());
                        if(errors!=null) {
                            for (int i=0;i<errors.length();i++){
                                errorMessages+="\u2022"+errors.get(i).toString()+"\n";
                            }
                        }
                    }catch (JSONException e){

                    }
                    // On success the email is read from the field again at response time and
                    // passed to SignedUpActivity. This activity is not finished.
                    if(Objects.equals(s, "SUCCESS")) {
                        Log.e("Success", "Boo");
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                        Intent i=new Intent(getApplicationContext(),SignedUpActivity.class);
                        i.putExtra("email",mailView.getText().toString());
                        startActivity(i);
                    }else {
                        if(errors!=null){
                            // The bullet list is appended only for non-success results that
                            // carried a DATA array.
                            message += errorMessages;
                        }
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();

                    }
                    // The dialog is dismissed for both outcomes. The error listener below does the
                    // same for network failures.
                    dialogBuilder.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Failed to connect to server please try again", Toast.LENGTH_SHORT).show();
                    dialogBuilder.dismiss();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", "Didn't work");
                Toast.makeText(getApplicationContext(), "Failed to connect to server please try again", Toast.LENGTH_SHORT).show();
                dialogBuilder.dismiss();
            }
        });
    }

    /**
     * Uses non-short-circuit &, so every operand, including both isChecked calls and the text
     * comparison, is evaluated each time. The button enables only with all seven text flags set,
     * both boxes ticked and identical password text. For example, "abc" against "abd" keeps the
     * rounded_button_gray drawable and leaves the button disabled.
     */
    private void enableButtonChecker(){
        if(fname & lname & email & city &pass & cpass & mnum & comcheck.isChecked() & termcheck.isChecked() & Objects.equals(passView.getText().toString(), cpassView.getText().toString())){
            register.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_button));
            register.setEnabled(true);
        }else{
            register.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_button_gray));
            register.setEnabled(false);

        }
    }
}
