/*
 * Sends every backend call as a Volley string request. Each public method builds its URL from the
 * domain string resource plus a fixed path. POST calls add form fields through an anonymous
 * getParams override. Each method then sets its own timeout and retry policy and adds the request
 * to the one shared RequestQueue. Nothing comes back from these void methods: the raw response
 * body or the failure reaches the caller's Response.Listener or ErrorListener, which Volley
 * delivers on the main thread. Requests from one instance run on Volley's dispatcher threads, with
 * no ordering promised between them.
 */
package com.ixlenor.caladbolgii.canondemo.Network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixlenor.caladbolgii.canondemo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Only code in this package can create an instance, since the constructor has no access modifier.
 * Each instance starts its own queue and dispatcher threads, so creating several proxies creates
 * several queues.
 */
public class RequestProxy {

    /**
     * Used only to resolve R.string.domain. The lookup happens on every call, not once, so each
     * request reads the resource as it is at that moment.
     */
    private Context context;
    /**
     * Created and started once in the constructor. Every method adds to it, and nothing in this
     * class cancels requests or stops the queue.
     */
    private RequestQueue requestQueue;


    /**
     * Each path is concatenated directly onto the domain resource and begins with a slash. A
     * domain value that already ends in a slash would therefore produce a double slash before ws
     * in every URL.
     */
    final static String LOGIN = "/ws/ln";
    final static String CREATE_INDIVIDUAL_ACCOUNT = "/ws/cia";
    final static String CREATE_CORPORATE_ACCOUNT = "/ws/cca";
    final static String GET_MERCHANTS = "/ws/rwrds";
    final static String GET_USER_POINTS = "/ws/pn";
    final static String SUBMIT_REGISTRATION = "/ws/submit_reg";
    final static String DELETE_REGESTRATION = "/ws/dreg";
    final static String GET_PENDING_REGISTRATIONS = "/ws/pending_reg";
    final static String REGISTER_PRODUCTS = "/ws/rprod";
    final static String GET_HARDWARE ="/ws/hmodel";
    final static String GET_CONSUMABLES = "/ws/cmodels";
    final static String GET_STORES = "/ws/stores";
    final static String UPDATE_CORPORATE_PROFILE = "/ws/ucp";
    final static String REDEEM_REWARDS = "/ws/rdm_rwrds";
    final static String GET_REDEEMED_REWARDS = "/ws/usr_rwrds";

    /**
     * Store-locator paths used by getCities, searchStores, getNearbyStores, getStoreDetails,
     * getStoreRatings and getProducts below.
     */
    final static String GET_CITIES = "/ws/cities";
    final static String SEARCH_STORE = "/ws/sd";
    final static String GET_NEARBY_STORES = "/ws/gns";
    final static String GET_STORE_DETAILS = "/ws/store";
    final static String GET_STORE_RATINGS = "/ws/gsr";
    final static String GET_PRODUCTS = "/ws/pcat";

    final static String GET_USER_INFO = "/ws/gui";
    final static String UPDATE_USER_PROFILE = "/ws/uip";

    final static String CHANGE_PASSWORD = "/ws/cp";
    final static String REGISTRATION_HISTORY = "/ws/th";

    final static String GET_PROMOS ="/ws/get_promos";

    /**
     * The queue is built from the application context, so it does not hold on to the passed
     * context. The passed context itself is kept in the field as given and is used for string
     * lookups.
     */
    RequestProxy(Context context) {
        this.context = context;
        requestQueue =  Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * <b>Get ongoing promos</b>
     *
     * @param listener
     * @param errorListener
     */
    public void getPromos(Response.Listener<String> listener,Response.ErrorListener errorListener){
        // A GET with no parameters has no body, which is why getParams is not overridden here.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,context.getString(R.string.domain) + GET_PROMOS,listener,errorListener);
        // Times out at 60 s and retries once. With Volley's default backoff multiplier of 1, the
        // retry's timeout grows by its own length to 120 s. A caller may therefore wait about
        // three minutes before the error listener fires.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }

    /**
     * <b>Gets the registration history of the user</b>
     *
     * @param userID
     * @param startDate
     * @param endDate
     * @param listener
     * @param errorListener
     */
    public void getRegistrationHistory(final String userID,final String startDate,final String endDate, Response.Listener<String> listener, Response.ErrorListener errorListener){

        // getParams is not called here. Volley calls it when it encodes the form body on a network
        // thread, reading the captured final arguments at that time. Because the map is rebuilt on
        // each attempt, the retry sends the same fields again.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + REGISTRATION_HISTORY,listener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", userID);
                // The keys only name the expected date format. startDate and endDate are forwarded
                // unchanged, so callers must already format them as year-month-day strings.
                params.put("from_YYYY-MM-dd", startDate);
                params.put("to_YYYY-MM-dd", endDate);
                return params;
            }
        };
        // Waits 20 s, then retries once with a 40 s timeout, because the multiplier of 1 doubles
        // it. The worst case is about 60 s before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);

    }

    public void getProducts(Response.Listener<String> listener, Response.ErrorListener errorListener){
        // Like every request here, the listener receives the raw response string, and parsing it
        // is left to the caller.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,context.getString(R.string.domain) + GET_PRODUCTS,listener,errorListener);

        // Shorter than the promos policy: 20 s, plus one retry at 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }

    public void getCities(Response.Listener<String> listener, Response.ErrorListener errorListener){
        // A parameterless GET with the same 20 s policy as getProducts.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,context.getString(R.string.domain) + GET_CITIES,listener,errorListener);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }



    /**
     * <b>Gets the details of the user</b>
     *
     * @param userID
     * @param listener
     * @param errorListener
     *
     */
    public void getUserInfo(final String userID,Response.Listener<String> listener, Response.ErrorListener errorListener){

        // This call only reads data, yet it is a POST, so the user id travels in the form body and
        // not in the URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + GET_USER_INFO,listener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", userID);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }


    /**
     *
     * <b>Updates the user profile</b>
     *
     * @param userID
     * @param fname
     * @param lname
     * @param email
     * @param mobile
     * @param city
     * @param gender
     * @param birthday
     * @param address
     * @param listener
     * @param errorListener
     */
    public void updateUserInfo(
            final String userID,
            final String fname,
            final String lname,
            final String email,
            final String mobile,
            final String city,
            final String gender,
            final String birthday,
            final String address,
            Response.Listener<String> listener, Response.ErrorListener errorListener){

        // Every field is put into the map unconditionally, unlike updateCorporateInfo, which
        // leaves out some keys when their argument is null. Parameter and key names differ here:
        // mobile goes out as mobile_no.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + UPDATE_USER_PROFILE,listener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", userID);
                params.put("first_name", fname);
                params.put("last_name", lname);
                params.put("email", email);
                params.put("mobile_no", mobile);
                params.put("city", city);
                params.put("gender", gender);
                // The birthday string is sent exactly as given under a key that names the
                // year-month-day format. It is not formatted or checked here.
                params.put("birth_dateYYYY-MM-dd",birthday);
                params.put("address",address);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }


    public void changePassword(final String userID,
                               final String oldPass,
                               final String newPass,
                               final String cnewPass,
                               Response.Listener<String> listener, Response.ErrorListener errorListener){

        // The old password, the new one and its confirmation go out as three separate fields. This
        // method does not compare newPass with cnewPass; both are sent as given.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + CHANGE_PASSWORD,listener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", userID);
                params.put("oldPass",oldPass);
                params.put("newPass",newPass);
                params.put("confNewPass",cnewPass);
                return params;
            }
        };
        // Keeps the common policy, so after a 20 s timeout the same form is posted once more with
        // a 40 s timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);

    }

    public void getStores(Response.Listener<String> listener, Response.ErrorListener errorListener){
        // Lists stores with no filters. searchStores and getNearbyStores query other paths and
        // pass filters in a POST body.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,context.getString(R.string.domain) + GET_STORES,listener,errorListener);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }

    public void getConsumables(Response.Listener<String> listener, Response.ErrorListener errorListener){
        // Another parameterless GET on the 20 s policy, differing from getStores only in its path.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,context.getString(R.string.domain) + GET_CONSUMABLES,listener,errorListener);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }

    public void getHardware(final  String barcode,Response.Listener<String> listener, Response.ErrorListener errorListener){
        // Posts the barcode string under the key barcode. An empty string is still sent, as a key
        // with an empty value.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + GET_HARDWARE,listener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("barcode",barcode);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }

    public void getPendingRegistrations(final String user_id, Response.Listener<String> listener,Response.ErrorListener errorListener){
        // Has the same body as getUserInfo, submitRegisteredItems and getUserPoints, user_id
        // alone. Only the path differs, plus the longer 60 s policy for getUserPoints.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + GET_PENDING_REGISTRATIONS,listener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", user_id);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));

        requestQueue.add(stringRequest);
    }

    public void registerProducts(final String userID,
                                 final String qr_code,
                                 final String barcodeval,
                                 final String barcodeval2,
                                 final String barcodeval3, final Integer sel, final String amt_paid, final String dealer_id, final String other_dealer, final String purchase_date,final String proof_base64,final String model,Response.Listener<String> listener, Response.ErrorListener errorListener){
        // The proof of purchase is carried as a base64 string inside the form body, so this body
        // can be far larger than any other here. The policy allows 30 s, then 60 s on the single
        // retry.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + REGISTER_PRODUCTS,listener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                // These keys, plus model after the branch, are sent whatever sel is.
                params.put("user_id", userID);
                params.put("qr_code", qr_code);
                params.put("amount_paid",amt_paid);
                params.put("dealer_id",dealer_id);
                params.put("other_dealer",other_dealer);
                // purchase_date is forwarded unchanged, so the caller supplies it already
                // formatted as year-month-day.
                params.put("purchase_date_YYYY-MM-dd",purchase_date);
                params.put("proof_of_purchase",proof_base64);
                // sel decides how many barcodes go out: 0 sends barcode only, 2 adds barcode2, and
                // 3 adds barcode3 as well. Any other value, such as 1, sends no barcode key at
                // all. sel is unboxed inside getParams, so a null sel throws a
                // NullPointerException on Volley's thread when the body is built, not when
                // registerProducts is called.
                if(sel==0){
                    params.put("barcode",barcodeval);
                }else if(sel==2){
                    params.put("barcode",barcodeval);
                    params.put("barcode2",barcodeval2);
                }else if(sel==3){
                    params.put("barcode",barcodeval);
                    params.put("barcode2",barcodeval2);
                    params.put("barcode3",barcodeval3);
                }
                params.put("model",model);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }

    public void deleteRegisteredItem(final String userID,final String productRegID,Response.Listener<String> listener,Response.ErrorListener errorListener){
        // Identifies the item to delete by both the user id and the product registration id.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + DELETE_REGESTRATION,listener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", userID);
                params.put("product_reg_id",productRegID);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);

    }

    public void submitRegisteredItems(final String userID,Response.Listener<String> listener,Response.ErrorListener errorListener){
        // Sends only user_id on the 20 s policy. The server chooses which of that user's items it
        // acts on.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + SUBMIT_REGISTRATION,listener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", userID);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }

    public void getUserPoints(final String userID,Response.Listener<String> listener,Response.ErrorListener errorListener){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + GET_USER_POINTS,listener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", userID);
                return params;
            }
        };
        // Waits 60 s, with one retry at 120 s: the same long policy as getPromos and getMerchants.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }


    public void getMerchants(Response.Listener<String> listener, Response.ErrorListener errorListener){
        // A parameterless GET on the 60 s policy, so a failure can take about three minutes to
        // reach the error listener.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, context.getString(R.string.domain) + GET_MERCHANTS, listener, errorListener);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }

    /**
     *
     * @param userID
     * @param fname
     * @param lname
     * @param email
     * @param mobile
     * @param city
     * @param company
     * @param industry
     * @param company_idb64
     * @param bus_permitb64
     * @param address
     * @param listener
     * @param errorListener
     */
    public void updateCorporateInfo(
            final String userID,
            final String fname,
            final String lname,
            final String email,
            final String mobile,
            final String city,
            final String company,
            final String industry,
            final String company_idb64,
            final String bus_permitb64,
            final String address,
            Response.Listener<String> listener, Response.ErrorListener errorListener){

        // The name, contact, city, company and industry fields are always sent. The two base64
        // documents and the address are optional.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + UPDATE_CORPORATE_PROFILE,listener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", userID);
                params.put("first_name", fname);
                params.put("last_name", lname);
                params.put("email", email);
                params.put("mobile_no", mobile);
                params.put("city", city);
                params.put("company", company);
                params.put("industry",industry);
                // A null argument leaves its key out of the body entirely. An empty string is not
                // null, so it still sends the key with an empty value.
                if(company_idb64!=null)
                    params.put("company_id",company_idb64);
                if(bus_permitb64!=null)
                    params.put("business_permit",bus_permitb64);
                if(address!=null)
                    params.put("address",address);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }

    /**
     * <b>To redeem rewards online</b>
     * @param userID the id of the consumer
     * @param merchantID merchant's id
     * @param denominationID id of the denomination chosen
     * @param price the cash value of the reward
     * @param quantity the quantity of the reward to be redeemed
     * @param merchantName name of the merchant
     * @param listener
     * @param errorListener
     */
    public void redeemRewards(final String userID,final String merchantID,final String denominationID,final String price,final String quantity,final String merchantName, final String value, Response.Listener<String> listener, Response.ErrorListener errorListener){

        // price, qty and value are forwarded as the caller's strings. Nothing is parsed,
        // multiplied or checked here, so any total is left to the server.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + REDEEM_REWARDS,listener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", userID);
                params.put("merchant_id", merchantID);
                params.put("denomination_id", denominationID);
                params.put("price", price);
                params.put("qty", quantity);
                params.put("merchant_name", merchantName);
                params.put("value", value);
                return params;
            }
        };
        // A redemption is never posted twice: one that times out after 30 s fails, since the
        // server may have redeemed it already.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }
    /**
     * Reads past redemptions with one retry, unlike redeemRewards, which never re-posts.
     */
    public void getRedeemedRewards(final String userID, Response.Listener<String> listener, Response.ErrorListener errorListener)    {


        // 30 s, then one retry at 60 s.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + GET_REDEEMED_REWARDS,listener,errorListener){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String,String>();
                params.put("user_id", userID);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }

    /**
     * <b>Logs in the user</b>
     *
     * @param userID
     * @param password
     * @param listener
     * @param errorListener
     */
    public void login(final String userID,final String password,Response.Listener<String> listener,Response.ErrorListener errorListener){


        // The credentials go in the POST body under the single-letter keys n for userID and d for
        // password, so neither appears in the URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + LOGIN,listener,errorListener){

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String,String>();
                params.put("n", userID);
                params.put("d",password);
                return params;
            }

        };

        // A timed-out login is posted again once with a 60 s timeout. The error listener can
        // therefore take up to about 90 s to fire.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));

        requestQueue.add(stringRequest);
    }

    /**
     * <b>Create a new account for individuals</b>
     *
     * @param fname
     * @param lname
     * @param email
     * @param mobile
     * @param city_cd
     * @param gender
     * @param password
     * @param listener
     * @param errorListener
     */
    public void createIndividualAccount(final String fname,
                                        final String lname,
                                        final String email,
                                        final String mobile,
                                        final String city_cd,
                                        final String gender,
                                        final String password,
                                        Response.Listener<String> listener,
                                        Response.ErrorListener errorListener){


        // All seven keys are put unconditionally. city_cd goes out under the key city and mobile
        // under mobile_no.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + CREATE_INDIVIDUAL_ACCOUNT,listener,errorListener){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String,String>();
                params.put("first_name", fname);
                params.put("last_name",lname);
                params.put("email",email);
                params.put("mobile_no",mobile);
                params.put("city",city_cd);
                params.put("gender",gender);
                params.put("password",password);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));

        requestQueue.add(stringRequest);
    }


    /**
     * <b>Create a new account for corporates</b>
     *
     * @param fname
     * @param lname
     * @param email
     * @param mobile
     * @param city_cd
     * @param company
     * @param industry
     * @param company_idb64
     * @param bus_permitb64
     * @param password
     * @param listener
     * @param errorListener
     */
    public void createCorporateAccount(final String fname,
                                       final String lname,
                                       final String email,
                                       final String mobile,
                                       final String city_cd,
                                       final String company,
                                       final String industry,
                                       final String company_idb64,
                                       final String bus_permitb64,
                                       final String password,
                                       Response.Listener<String> listener,
                                       Response.ErrorListener errorListener){


        // Handles the two base64 documents the same way as updateCorporateInfo, omitting each key
        // when it is null. No address key is sent at all, and the password key is put first,
        // though HashMap fixes no order in the body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + CREATE_CORPORATE_ACCOUNT,listener,errorListener){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String,String>();
                params.put("password",password);
                params.put("first_name", fname);
                params.put("last_name",lname);
                params.put("email",email);
                params.put("mobile_no",mobile);
                params.put("city",city_cd);
                params.put("company",company);
                params.put("industry",industry);
                if(company_idb64!=null)
                    params.put("company_id",company_idb64);
                if(bus_permitb64!=null)
                    params.put("business_permit",bus_permitb64);
                return params;
            }
        };


        // Uses the longest policy in the class, shared with the promo, points and merchant calls:
        // 60 s, then 120 s on the single retry, about three minutes in all.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));

        requestQueue.add(stringRequest);
    }

    /**
     * <b>Searches the stores in the given city, optionally filtered by product category</b>
     * @param city_cd
     * @param category 0 for all categories
     * @param listener
     * @param errorListener
     */
    public void searchStores(final Integer city_cd,final Integer category,Response.Listener<String> listener,Response.ErrorListener errorListener){


        // Both Integers are dereferenced inside getParams, so a null for either one throws on
        // Volley's thread when the body is built.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + SEARCH_STORE,listener,errorListener){

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String,String>();
                params.put("city_cd", city_cd.toString());
                // category 0 omits category_id altogether. For example, city_cd 5 with category 0
                // posts only city_cd=5, while category 3 also adds category_id=3.
                if(category!=0)
                    params.put("category_id",category.toString());

                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }

    /**
     * <b>Getting the list of nearby registered stores</b>
     * @param latitude
     * @param longitude
     * @param listener
     * @param errorListener
     */
    public void getNearbyStores(final Double latitude,final Double longitude,Response.Listener<String> listener,Response.ErrorListener errorListener){

        // The coordinates are formatted by Double.toString, so 14.5 is sent as 14.5, but a
        // magnitude below 0.001 switches to exponent form: 0.0005 is sent as 5.0E-4. A null
        // coordinate throws inside getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + GET_NEARBY_STORES,listener,errorListener){

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String,String>();
                // Putting longitude first has no effect, because the encoded body follows HashMap
                // order, not insertion order.
                params.put("longitude", longitude.toString());
                params.put("latitude", latitude.toString());

                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }


    /**
     * <b>Getting the details of the store</b>
     * @param dealer_id
     * @param listener
     * @param errorListener
     */
    public void getStoreDetails(final String dealer_id,Response.Listener<String> listener,Response.ErrorListener errorListener){

        // Has the same body as getStoreRatings, dealer_id alone; only the path differs.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + GET_STORE_DETAILS,listener,errorListener){

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String,String>();
                params.put("dealer_id", dealer_id);

                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }




    /**
     * <b>To retrieve the ratings of the store</b>
     * @param dealer_id
     * @param listener
     * @param errorListener
     */
    public void getStoreRatings(final String dealer_id,Response.Listener<String> listener,Response.ErrorListener errorListener){

        // Shares the 30 s policy, with one 60 s retry, used by the other store-locator POST calls:
        // search, nearby and details.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,context.getString(R.string.domain) + GET_STORE_RATINGS,listener,errorListener){

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String,String>();
                params.put("dealer_id", dealer_id);

                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }


}
