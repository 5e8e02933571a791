/*
 * Backs a ListView of merchants: each row shows a bold name, a red tagline, a hidden id and URL,
 * and an image loaded from that URL, and tapping a row opens RewardsActivity for that merchant.
 * The list passed in serves as both the adapter's own store and `filtered`, while `merchantList`
 * keeps a shallow copy of the full set, which the filters and getRewardsName read from. Calling
 * getFilter().filter(...) narrows the rows by category and then resizes the host ListView to fit
 * them. Building the last row dismisses the loading dialog that was passed in.
 */
package com.ixlenor.caladbolgii.canondemo.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.Activities.RewardsActivity;
import com.ixlenor.caladbolgii.canondemo.Models.RewardsListModel;
import com.ixlenor.caladbolgii.canondemo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

public class MerchantsAdapter extends ArrayAdapter<RewardsListModel> {
    private final Context context;
    /**
     * Rows currently shown; getView indexes into it, so it must hold the same items, in the same
     * order, as the adapter's contents.
     */
    public ArrayList<RewardsListModel> filtered;
    /**
     * Full set captured at construction; later changes to the list passed in do not reach it, but
     * the elements themselves are shared.
     */
    public ArrayList<RewardsListModel> merchantList;
    private Filter filter;
    /**
     * Host list whose height the category filter sets after each filtering pass.
     */
    private ListView lv;
    /**
     * Loading dialog that getView dismisses when it builds the last position.
     */
    private Dialog dialogBuilder;
    public MerchantsAdapter(Context context, ArrayList<RewardsListModel> values, ListView lv, Dialog dialogBuilder) {
        super(context, R.layout.rewards_item_redeemable, values);
        this.context = context;
        this.filtered = values;
        // The copy is a separate list, so clear() and add() in publishResults, which act on the
        // list given to super, cannot empty the full set.
        this.merchantList = (ArrayList<RewardsListModel>) values.clone();
        this.lv = lv;
        this.dialogBuilder = dialogBuilder;
    }

    /**
     * Inflates a fresh row on every call and fills it from filtered.get(position).
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.rewards_item_redeemable, parent, false);
        View rowView = inflater.inflate(R.layout.rewards_item_redeemable, null);

        TextView nametxt = rowView.findViewById(R.id.merchant_name);
        TextView taglineText = rowView.findViewById(R.id.merchant_tagline);
        final TextView idtext = rowView.findViewById(R.id.merchant_id);
        final TextView urlText = rowView.findViewById(R.id.merchant_url);
        ImageView imageView = rowView.findViewById(R.id.merchant_img);

        // Html.fromHtml renders the tags, so the TextView holds only the plain name text, which
        // onClick later reads back as merchant_name.
        nametxt.setText(Html.fromHtml("<b><font color=#454545>"
                + filtered.get(position).getMerchant_name() + "</font><b>"));
        taglineText.setText(Html.fromHtml("<font color=#cc0000>"
                + filtered.get(position).getTagline() + "</font>"));
        // A null id throws NullPointerException here.
        idtext.setText(filtered.get(position).getId().toString());
        urlText.setText(filtered.get(position).getUrl());
        // Picasso fetches the image asynchronously from the same URL shown in urlText and scales
        // it to 200x200.
        Picasso.with(context).load(filtered.get(position).getUrl())
                .resize(200,200).into(imageView);

        rowView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context.getApplicationContext(),RewardsActivity.class);
                i.putExtra("merchant_id",idtext.getText().toString());
                i.putExtra("merchant_name",nametxt.getText().toString());
                // NEW_TASK lets startActivity succeed even when context is not an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        // Dismiss the loading dialog once the last row has been built
        int lastItem = filtered.size() - 1;
        // With 5 rows, lastItem is 4 and the dialog is dismissed while position 4 is built; if
        // that row is built again, dismiss runs again.
        if (lastItem == position) {
            dialogBuilder.dismiss();
        }
        return rowView;
    }

    /**
     * Returns name unchanged when some merchant in the full set has exactly that name, compared
     * case-sensitively with Objects.equals, and null when none does.
     */
    public String getRewardsName(String name) {
        ArrayList<RewardsListModel> mFilteredList = new ArrayList<RewardsListModel>();
        synchronized (this) {
            // Copies under the lock, then scans the copy outside it.
            mFilteredList.addAll(merchantList);
        }
        int count = mFilteredList.size();
        for (int i = 0; i < count; i++) {
            final RewardsListModel m = mFilteredList.get(i);
            if (Objects.equals(m.getMerchant_name(),name)) {
                return m.getMerchant_name();
            }
        }
        return null;
    }

    /**
     * Creates the category filter once and returns the same instance afterwards, so filter(text)
     * always filters by category.
     */
    public Filter getFilter() {
        if (filter == null){
            filter = new MerchantCategoryFilter();
        }
        return filter;
    }

    /**
     * Keeps merchants whose name starts with the constraint, ignoring case; for example "ca" keeps
     * "Camera Hub". An empty constraint returns the full set.
     */
    private class MerchantFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();

            FilterResults result = new FilterResults();
            if(constraint != null && constraint.toString().length() > 0)
            {
                ArrayList<RewardsListModel> filteredItems = new ArrayList<RewardsListModel>();
                ArrayList<RewardsListModel> mOriginalValues = new ArrayList<RewardsListModel>();
                synchronized (this) {
                    mOriginalValues.addAll(merchantList);
                }
                int count = mOriginalValues.size();
                for (int i = 0; i < count; i++) {
                    final RewardsListModel m = mOriginalValues.get(i);
                    if (m.getMerchant_name().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        filteredItems.add(m);
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized(this)
                {
                    result.values = merchantList;
                    result.count = merchantList.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results)
        {
            // publishResults runs on the UI thread; after filtered is swapped, clear() and add()
            // rewrite the adapter's own list to match it, so getView's positions stay aligned.
            filtered = (ArrayList<RewardsListModel>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = filtered.size(); i < l; i++) {
                add(filtered.get(i));
            }
            notifyDataSetInvalidated();
        }
    }

    /**
     * Category filter: "all" in any case, an empty constraint or null returns the full set; any
     * other text keeps merchants whose category starts with it, ignoring case.
     */
    private class MerchantCategoryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // "ALL" or "All" matches as well, because the text is lowercased before comparing.
            if (constraint != null && constraint.toString().toLowerCase().equals("all")) {
                result.values = merchantList;
                result.count = merchantList.size();
            } else {
                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<RewardsListModel> filteredItems = new ArrayList<RewardsListModel>();
                    ArrayList<RewardsListModel> merchantCategoryList = new ArrayList<RewardsListModel>();
                    synchronized (this) {
                        merchantCategoryList.addAll(merchantList);
                    }
                    int count = merchantCategoryList.size();
                    for (int i = 0; i < count; i++) {
                        final RewardsListModel m = merchantCategoryList.get(i);
                        // "cam" keeps a merchant whose category is "Cameras"; a null category
                        // throws here.
                        if (m.getCategory().toLowerCase().startsWith(constraint.toString().toLowerCase())) {

                            filteredItems.add(m);
                        }
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    synchronized (this) {
                        result.values = merchantList;
                        result.count = merchantList.size();
                    }
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Same refill as MerchantFilter, followed by a ListView height derived from the row
            // count.
            filtered = (ArrayList<RewardsListModel>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = filtered.size(); i < l; i++) {
                add(filtered.get(i));
            }
            // Stretch the list so every row is shown without inner scrolling
            ViewGroup.LayoutParams params = lv.getLayoutParams();
            // Fixed 615 pixels per row: 4 rows give 2460, and 0 rows give 0.
            params.height = 615 *
                    filtered.size();
            lv.setLayoutParams(params);
            lv.requestLayout();
            notifyDataSetInvalidated();
        }
    }

}
