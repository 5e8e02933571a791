/*
 * Lists merchants from parallel arrays, using the same row layout as MerchantsAdapter: a bold grey
 * HTML name, a plain tagline, a hidden id and URL, and an image that Glide loads from the URL. The
 * length of merchant sets the row count; tag, ids and urls must be at least as long.
 */
package com.ixlenor.caladbolgii.canondemo.Adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlenor.caladbolgii.canondemo.R;

public class PointsAdapter extends  BaseAdapter {
    String[] merchant;
    Integer[] ids;
    String[] urls;
    String[] tag;
    Context context;
    /**
     * Static, so all instances share one inflater, and each constructor call overwrites it with
     * one from its own context.
     */
    private static LayoutInflater inflater=null;
    public PointsAdapter(Context context, String[] merchant, String[] tag,
                         Integer[] ids, String[] urls) {
        this.merchant=merchant;
        this.tag = tag;
        this.ids = ids;
        this.urls = urls;
        this.context=context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return merchant.length;
    }
    @Override
    public Object getItem(int position) {
        // Returns the position, not the merchant data.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    public class Holder
    {
        TextView nametxt,tagtext,idtext,urltxt;
        ImageView image;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new Holder and a new row are built for every position.
        Holder holder=new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.rewards_item_redeemable, null);
        holder.nametxt=rowView.findViewById(R.id.merchant_name);
        holder.tagtext=rowView.findViewById(R.id.merchant_tagline);
        holder.idtext=rowView.findViewById(R.id.merchant_id);
        holder.urltxt=rowView.findViewById(R.id.merchant_url);
        holder.image=rowView.findViewById(R.id.merchant_img);
        String bold_text=("<b><font color=#454545>" + merchant[position] + "</font><b>");
        holder.nametxt.setText(Html.fromHtml(bold_text));
        holder.tagtext.setText(tag[position]);
        // A null id throws NullPointerException here.
        holder.idtext.setText(ids[position].toString());
        holder.urltxt.setText(urls[position]);
        // Loads the image at 200x200, shows a preview at one-tenth size until the full image
        // arrives, and skips the memory cache, so each bind decodes the image again.
        Glide
                .with(context)
                .load(urls[position])
                .override(200,200)
                .thumbnail(0.1f)
                .skipMemoryCache(true)
                .into(holder.image);

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        return rowView;
    }
}
