/*
 * Lists redeemed rewards: each row shows the name, quantity, date, an image, and the total points
 * spent, which is the per-item cost multiplied by the quantity. Tapping a row opens that row's
 * stored link with ACTION_VIEW after stripping JSON punctuation from it. All data comes in
 * parallel String arrays indexed by position, and the length of redeemed_name sets the row count.
 */
package com.ixlenor.caladbolgii.canondemo.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.R;
import com.squareup.picasso.Picasso;

public class RedeemedAdapter extends BaseAdapter {
    String[] redeemed_name;
    String[] redeemed_ref;
    String[] redeemed_cost;
    String[] image;
    String[] date;
    String[] quantity;
    String[] urlList;
    Context context;
    /**
     * Static, so all instances share one inflater, and each constructor call replaces it.
     */
    private static LayoutInflater inflater=null;
    /**
     * refs is stored as redeemed_ref and points as redeemed_cost. The argument order differs from
     * the field order.
     */
    public RedeemedAdapter(Context context, String[] name_redeemed, String[] refs,
                           String[] points, String[] image, String[] urlList, String[] date,
                           String[] quantity) {
        this.redeemed_name=name_redeemed;
        this.redeemed_ref = refs;
        this.redeemed_cost=points;
        this.image = image;
        this.date = date;
        this.quantity = quantity;
        this.urlList = urlList;
        this.context=context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return redeemed_name.length;
    }
    @Override
    public Object getItem(int position) {
        // Returns the position, not the reward data.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    public class Holder
    {
        TextView name,refno,cost,quantity,date;
        ImageView image;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder=new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.redeemed_item, null);

        holder.name=rowView.findViewById(R.id.redeemed_name);
        holder.cost=rowView.findViewById(R.id.redeemed_points);
        holder.image=rowView.findViewById(R.id.redeemed_image);
        holder.quantity=rowView.findViewById(R.id.quantity);
        holder.date=rowView.findViewById(R.id.redeem_date);

        holder.name.setText(redeemed_name[position]);
        holder.quantity.setText(quantity[position]);
        holder.date.setText(date[position]);
        // Cost "150" times quantity "2" gives 300; text that is not a number throws
        // NumberFormatException, and a product above Integer.MAX_VALUE wraps around.
        Integer points_total = Integer.valueOf(redeemed_cost[position])*Integer.valueOf(quantity[position]);
        holder.cost.setText(points_total.toString());
        // fit() with centerInside() scales the image to the ImageView bounds while keeping its
        // aspect ratio.
        Picasso.with(context).load(image[position]).fit().centerInside().into(holder.image);

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Strip JSON array brackets, quotes and escapes from the stored URL
                String urls = urlList[position].replaceAll("\\[","")
                        .replaceAll("\\]","").replaceAll("\"","")
                        .replaceAll("\\\\","");
                // For example, ["a\/b"] becomes a/b; a value holding several entries keeps the
                // commas between them and is parsed as one URI. If no app handles the URI,
                // startActivity throws ActivityNotFoundException.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urls));
                context.startActivity(i);
            }
        });
        return rowView;
    }
}
