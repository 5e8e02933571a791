/*
 * Lists completed purchases: each row shows an item number, a product name and a warranty or
 * points value, taken from the same index of three parallel String arrays. The length of itemno
 * sets the row count.
 */
package com.ixlenor.caladbolgii.canondemo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.R;

public class PurchaseCompleteAdapter extends BaseAdapter {
    String[] prodname;
    String[] itemno;
    String[] warrantpoint;
    Context context;
    /**
     * Static, so all instances share one inflater, and each new adapter replaces it.
     */
    private static LayoutInflater inflater=null;
    /**
     * The constructor takes itemno before prodname, the reverse of the field order; prodname and
     * warrantpoint must each be at least as long as itemno.
     */
    public PurchaseCompleteAdapter(Context context, String[] itemno, String[] prodname,
                                   String[] warrantpoint) {
        this.prodname=prodname;
        this.itemno = itemno;
        this.warrantpoint=warrantpoint;
        this.context=context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return itemno.length;
    }
    @Override
    public Object getItem(int position) {
        // Returns the position, not the row's data.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    public class Holder
    {
        TextView item,prod, pointwarranty;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder=new Holder();
        View rowView;
        // A new row is inflated for every position, and the three strings are set as given.
        rowView = inflater.inflate(R.layout.warranty_reg_item, null);
        holder.item=rowView.findViewById(R.id.item);
        holder.prod=rowView.findViewById(R.id.product);
        holder.pointwarranty=rowView.findViewById(R.id.warranty);
        holder.item.setText(itemno[position]);
        holder.prod.setText(prodname[position]);
        holder.pointwarranty.setText(warrantpoint[position]);
        return rowView;
    }
}
