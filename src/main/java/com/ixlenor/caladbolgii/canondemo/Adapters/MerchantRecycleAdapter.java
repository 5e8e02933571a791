/*
 * Lists reward merchants in a RecyclerView. Position 0 is a header with a points summary and a
 * category spinner, and each later position is one merchant row. Rows are drawn from filtered,
 * while merchantList is a copy of the starting list that every MerchantCategoryFilter run starts
 * from. Picking a category in the spinner runs the filter, whose publishResults replaces filtered
 * and redraws, so each position p above 0 reads filtered.get(p - 1). Tapping a row opens
 * RewardsActivity for that merchant.
 */
package com.ixlenor.caladbolgii.canondemo.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.gif.GifResourceEncoder;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResourceEncoder;
import com.ixlenor.caladbolgii.canondemo.Activities.RewardsActivity;
import com.ixlenor.caladbolgii.canondemo.Models.RewardsListModel;
import com.ixlenor.caladbolgii.canondemo.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MerchantRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{


    private List<RewardsListModel> mRewards;
    private Context mContext;
    /**
     * Spinner position last applied as a filter. It outlives header rebinds so the spinner shows
     * the current category again.
     */
    private int select = 0 ;
    private int sel = 0 ;
    public ArrayList<RewardsListModel> merchantList;
    public ArrayList<RewardsListModel> filtered;
    private Filter filter;
    private ArrayList<String> categoryList;
    private String cur_earned;
    private String cur_redeemed;
    private String cur_points;
    private String date_r;

    private static final int VIEW_TYPE_FIRST = 0;
    private static final int VIEW_TYPE_SECOND = 1;


    public MerchantRecycleAdapter(Context mContext,ArrayList<RewardsListModel> mRewards, String cur_earned, String cur_points, String cur_redeemed, String date_r, ArrayList<String> categoryList){
        this.mRewards = mRewards;
        this.mContext = mContext;
        this.cur_earned = cur_earned;
        this.cur_points = cur_points;
        this.cur_redeemed = cur_redeemed;
        this.date_r = date_r;
        this.categoryList = categoryList;
        // Same list object as mRewards at first. publishResults later points it at a different
        // list.
        this.filtered = mRewards;
        // Shallow copy: the entries are shared, but later adds or removals on mRewards do not
        // reach it.
        this.merchantList = (ArrayList<RewardsListModel>) mRewards.clone();


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Both layouts are inflated on each call, and only the one matching viewType is kept.
        View items = inflater.inflate(R.layout.rewards_item_redeemable, parent, false);
        View header = inflater.inflate(R.layout.point_item, parent, false);
        switch (viewType) {
            case VIEW_TYPE_FIRST:
                viewHolder = new ViewHeader(header);
                break;
            default:
                viewHolder = new ViewHolder(items);
                break;
        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {

            case VIEW_TYPE_FIRST:
                final ViewHeader viewHeader = (ViewHeader) holder;

                NumberFormat formatter = NumberFormat.getInstance();
                formatter.setGroupingUsed(true);
                // Grouping on and no fractional digits, so in a US locale "12345.6" shows as
                // "12,346". Double.valueOf throws on a null or non-numeric string, so the three
                // point strings must be numeric.
                formatter.setMaximumFractionDigits(0);

                viewHeader.points.setText(formatter.format(Double.valueOf(cur_points))+ " POINTS");
                viewHeader.earned.setText("Earned: "+ formatter.format(Double.valueOf(cur_earned)) + " points");
                viewHeader.redeemed.setText("Redeemed: "+formatter.format(Double.valueOf(cur_redeemed)) + " points");
                viewHeader.date.setText("As of "+ date_r + " you currently have");

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item_grayborder, categoryList);
                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_custom);
                viewHeader.spinner.setAdapter(spinnerArrayAdapter);
                viewHeader.spinner.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // Restores the last applied category, since each rebind gives the spinner a fresh
                // adapter.
                viewHeader.spinner.setSelection(select);

                viewHeader.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Comparing with select skips the callback for the position just restored
                        // by setSelection, so a rebind does not run the filter again. The item's
                        // text, not its index, becomes the constraint, so an entry reading "All"
                        // in any case restores the full list.
                        if (position != select) {
                            select = position;
                            getFilter().filter(viewHeader.spinner.getSelectedItem().toString());

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


                break;
            case VIEW_TYPE_SECOND:
                final RewardsListModel rewards = mRewards.get(holder.getAdapterPosition()-1);
                final ViewHolder viewHolder = (ViewHolder) holder;

                // Position 0 is the header, so merchant rows read filtered one index back: adapter
                // position 1 shows filtered.get(0).
                String sourceString = "<b><font color=#454545>" + filtered.get(viewHolder.getAdapterPosition()-1).getMerchant_name() + "</font><b>";
                viewHolder.nametxt.setText(Html.fromHtml(sourceString));
                String source1 = "<font color=#cc0000>" + filtered.get(viewHolder.getAdapterPosition()-1).getTagline() + "</font>";
                viewHolder.tagtext.setText(Html.fromHtml(source1));
                viewHolder.idtext.setText(filtered.get(viewHolder.getAdapterPosition()-1).getId().toString());
                viewHolder.urltxt.setText(filtered.get(viewHolder.getAdapterPosition()-1).getUrl());

                // Pairs a PNG encoder at quality 100 for still images with a GIF encoder, so Glide
                // can encode either kind of loaded result.
                BitmapEncoder drawableEncoder =
                        new BitmapEncoder(Bitmap.CompressFormat.PNG, 100);
                GifResourceEncoder gifEncoder =
                        new GifResourceEncoder(Glide.get(mContext).getBitmapPool());
                GifBitmapWrapperResourceEncoder resourceEncoder =
                        new GifBitmapWrapperResourceEncoder(drawableEncoder, gifEncoder);

                Glide.with(mContext)
                        .load(filtered.get(viewHolder.getAdapterPosition()-1).getUrl())
                        .fitCenter().thumbnail(.1f)
                        .encoder(resourceEncoder)
                        .skipMemoryCache(true).into(viewHolder.image);

                viewHolder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext.getApplicationContext(), RewardsActivity.class);
                        // The extras carry the text the row shows. getText on the HTML-built name
                        // yields the rendered text without tags.
                        intent.putExtra("merchant_id", viewHolder.idtext.getText().toString());
                        intent.putExtra("merchant_name", viewHolder.nametxt.getText().toString());
                        // Needed for startActivity when mContext is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
                break;

        }

    }

    @Override
    public int getItemCount() {
        // One extra position for the header, so an empty filter result still shows the header.
        return filtered.size()+1;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused afterwards.
        if(filter == null)
            filter = new MerchantCategoryFilter();
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_FIRST;
        } else {
            return VIEW_TYPE_SECOND;
        }
    }

    public static class ViewHeader extends RecyclerView.ViewHolder{

        TextView points;
        TextView earned;
        TextView redeemed;
        TextView date;
        Spinner spinner;

        public ViewHeader(View v) {
            super(v);

            date = v.findViewById(R.id.date_curr);
            points = v.findViewById(R.id.points);
            earned = v.findViewById(R.id.earned);
            redeemed = v.findViewById(R.id.redeemed);
            spinner = v.findViewById(R.id.sort_spinner);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView nametxt;
        TextView tagtext;
        TextView idtext;
        TextView urltxt;
        LinearLayout item;
        ImageView image;
        public ViewHolder(View v) {
            super(v);
            nametxt = v.findViewById(R.id.merchant_name);
            tagtext = v.findViewById(R.id.merchant_tagline);
            idtext = v.findViewById(R.id.merchant_id);
            urltxt = v.findViewById(R.id.merchant_url);
            image = v.findViewById(R.id.merchant_img);
            item = v.findViewById(R.id.merc_item);
        }
    }

    private class MerchantCategoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();

            // "all" in any case returns the full list object itself, not a copy.
            if (prefix!=null && prefix.toString().toLowerCase().equals("all")) {
                results.values = merchantList;
                results.count = merchantList.size();

            }else if(prefix != null && prefix.toString().length() > 0 ){

                ArrayList<RewardsListModel> filteredItems = new ArrayList<>();
                ArrayList<RewardsListModel> allItems = new ArrayList<>();
                // Copies the full list under a lock on this filter object before scanning it.
                synchronized (this) {
                    allItems.addAll(merchantList);
                }

                for(int i = 0, l = allItems.size(); i < l; i++) {
                    RewardsListModel item = allItems.get(i);
                    // Case-insensitive prefix match on category: "food" keeps "Food & Drink" but
                    // not "Fast Food".
                    if (item.getCategory().toLowerCase().startsWith(prefix.toString().toLowerCase()))
                        filteredItems.add(item);
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            }else{
                // A null or empty constraint also yields the full list.
                synchronized(this) {

                    results.values = merchantList;
                    results.count = merchantList.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults result) {

            // filtered may now be merchantList itself. getItemCount and every row binding read the
            // new list on the redraw.
            filtered = (ArrayList<RewardsListModel>) result.values;
            notifyDataSetChanged();
        }
    }
}
