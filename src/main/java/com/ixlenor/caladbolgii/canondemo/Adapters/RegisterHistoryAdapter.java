/*
 * Lists registration history: each row shows the date, item, dealer, category and points, taken
 * from the same index of five parallel arrays. The length of item sets the row count.
 */
package com.ixlenor.caladbolgii.canondemo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.R;

public class RegisterHistoryAdapter extends BaseAdapter {
    String[] item;
    String[] dealer;
    Integer[] point;
    String[] date;
    String[] category;
    Context context;
    /**
     * Static, so all instances share one inflater, and each new adapter replaces it.
     */
    private static LayoutInflater inflater=null;
    /**
     * The arguments arrive in the order date, item, dealer, category, point; date, dealer,
     * category and point must each be at least as long as item.
     */
    public RegisterHistoryAdapter(Context context, String[] date, String[] item, String[] dealer,
                                  String[] category, Integer[] point) {
        this.date = date;
        this.item = item;
        this.dealer=dealer;
        this.category = category;
        this.point = point;
        this.context=context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return item.length;
    }
    @Override
    public Object getItem(int position) {
        // Returns the position, not the history entry.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    public class Holder
    {
        TextView datetext;
        TextView itemtext;
        TextView dealertext;
        TextView categorytext;
        TextView pointtext;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder=new Holder();
        View rowView;
        // A new row is inflated for every position.
        rowView = inflater.inflate(R.layout.history_reg_item, null);
        holder.datetext=rowView.findViewById(R.id.date);
        holder.itemtext=rowView.findViewById(R.id.item);
        holder.dealertext=rowView.findViewById(R.id.dealer);
        holder.categorytext=rowView.findViewById(R.id.category);
        holder.pointtext=rowView.findViewById(R.id.point);

        holder.datetext.setText(date[position]);
        holder.itemtext.setText(item[position]);
        holder.dealertext.setText(dealer[position]);
        holder.categorytext.setText(category[position]);
        // Points are stored as Integer objects, so a null entry throws NullPointerException here.
        holder.pointtext.setText(point[position].toString());
        return rowView;
    }
}
