/*
 * Fills a ListView of nearby stores from parallel arrays, where index i of each array describes
 * the same store and the length of name_store sets the row count. Each row shows the name, product
 * type, a rating bar with its whole number, the address, a badge picked from the rating, and a
 * distance line that is hidden when the distance is zero. Coordinates and contact details sit in
 * hidden text fields. Tapping a row passes that store's values as extras to StoreDetailActivity.
 */
package com.ixlenor.caladbolgii.canondemo.Adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.Activities.StoreDetailActivity;
import com.ixlenor.caladbolgii.canondemo.R;

public class NearbyStoresAdapter extends BaseAdapter{
    String[] name_store;
    String[] type_prod;
    Float[] rate_store;
    String[] location_store;
    Float[] dist;
    Integer[][] medal_list;
    Context context;
    private LayoutInflater inflater=null;
    String[] store_badge;
    Float[] latd;
    Float[] longd;
    String[] contact_store;
    String[] image_store;
    String[] email_store;
    String[] id;
    /**
     * The arrays are kept by reference, not copied; each one read in getView must be at least as
     * long as name_store.
     */
    public NearbyStoresAdapter(Context context, String[] name_store, String[] type_prod,
                               Float[] rate_store, Integer[][] medal_list, String[] location_store,
                               Float[] dist, Float[] latd, Float[] longd, String[] contact_store,
                               String[] email_store, String[] image_store, String[] id) {
        this.name_store=name_store;
        this.type_prod = type_prod;
        this.rate_store=rate_store;
        this.location_store = location_store;
        this.dist = dist;
        this.medal_list = medal_list;
        this.latd = latd;
        this.longd = longd;
        this.contact_store = contact_store;
        this.image_store = image_store;
        this.email_store = email_store;
        this.id = id;
        this.context=context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return name_store.length;
    }
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the store's data.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Row view references; a new Holder is filled on each getView call and is not stored on the
     * view.
     */
    public class Holder
    {
        TextView store,product_type, location,textrate,store_dist,storelat,storelong,
                storecontact,storeemail, storeimage;
        ImageView badge;
        RatingBar store_rate;
        LinearLayout badgeholder;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder=new Holder();
        View rowView;
        // A new row is inflated for every position.
        rowView = inflater.inflate(R.layout.store_item, null);
        holder.store=rowView.findViewById(R.id.store_item);
        holder.product_type=rowView.findViewById(R.id.item_product);
        holder.store_rate=rowView.findViewById(R.id.store_rate);
        holder.textrate=rowView.findViewById(R.id.text_rate);
        holder.location=rowView.findViewById(R.id.item_address);
        holder.store_dist=rowView.findViewById(R.id.store_dist);
        holder.badgeholder=rowView.findViewById(R.id.badges);
        holder.storelat=rowView.findViewById(R.id.store_lat);
        holder.storelong=rowView.findViewById(R.id.store_long);
        holder.storecontact=rowView.findViewById(R.id.store_contact);
        holder.storeemail=rowView.findViewById(R.id.store_email);
        holder.storeimage=rowView.findViewById(R.id.store_image);
        // Sets both the height and the width of the badge container to WRAP_CONTENT.
        ViewGroup.LayoutParams params2=holder.badgeholder.getLayoutParams();
        params2.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        params2.width=params2.height;
        holder.badge=rowView.findViewById(R.id.badge1);
        // Pick the badge from the store rating
        if(rate_store[position]<=2){
            holder.badge.setImageResource(R.drawable.bronze_thumb);
        }
        else if(rate_store[position]>=2&&rate_store[position]<=3){
            holder.badge.setImageResource(R.drawable.silver_thumb);
        }
        else if(rate_store[position]>3&&rate_store[position]<=5){
            holder.badge.setImageResource(R.drawable.gold_thumb);
        }
        else{
            holder.badge.setImageResource(R.drawable.gold_thumb);
        }
        holder.store.setText(name_store[position]);
        holder.product_type.setText(type_prod[position]);
        holder.store_rate.setRating(rate_store[position]);
        // Shows only the whole part: a rate of 3.7 displays "3".
        holder.textrate.setText(String.valueOf(rate_store[position].intValue()));
        holder.location.setText(location_store[position]);
        ViewGroup.LayoutParams params=holder.store_dist.getLayoutParams();
        Log.e("dist",""+dist[position]);
        // A distance of 0 collapses the TextView to zero height instead of showing "0.0km".
        if(dist[position]==0){
            Log.e("true","huhu");
            params.height=0;
            holder.store_dist.setLayoutParams(params);
        }
        else{
            Log.e("true","false");
            // A distance of 2.345 shows "2.3km"; the decimal separator follows the default locale.
            holder.store_dist.setText(String.format("%.1f",dist[position])+"km");
        }
        holder.store_rate.setFitsSystemWindows(true);
        holder.storelat.setText(String.valueOf(latd[position]));
        holder.storelong.setText(String.valueOf(longd[position]));
        holder.storecontact.setText(contact_store[position]);
        holder.storeemail.setText(email_store[position]);
        holder.storeimage.setText(image_store[position]);
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context.getApplicationContext(),StoreDetailActivity.class);
                i.putExtra("store_name",name_store[position]);
                i.putExtra("store_id",id[position]);
                i.putExtra("store_address",location_store[position]);
                i.putExtra("store_prodtype",type_prod[position]);
                // Sends the unrounded value, so 2.345 is passed as "2.345km", not as the
                // one-decimal text shown in the row.
                i.putExtra("store_proximity",dist[position]+"km");
                // These are boxed Float values, so they resolve to the Serializable putExtra
                // overload, not the float one.
                i.putExtra("store_rate",rate_store[position]);
                i.putExtra("lat",latd[position]);
                i.putExtra("long",longd[position]);
                i.putExtra("contact",contact_store[position]);
                i.putExtra("email",email_store[position]);
                i.putExtra("image",image_store[position]);
                // setFlags replaces any flags already set on the intent with NEW_TASK alone.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
        return rowView;
    }
}
