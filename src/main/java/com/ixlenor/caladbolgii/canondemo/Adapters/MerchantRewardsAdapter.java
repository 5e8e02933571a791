/*
 * Lists one merchant's rewards and starts a redemption when the user taps one they can afford.
 * Rows are drawn from filtered, while merchantList is a copy of the starting list that
 * MerchantRewardsFilter starts from. Its publishResults replaces filtered and also refills the
 * ArrayAdapter's own list, so the row count ArrayAdapter reports matches the list getView indexes.
 * Each row's click handler compares the user's points with that reward's price before opening
 * RedeemRewardActivity.
 */
package com.ixlenor.caladbolgii.canondemo.Adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixlenor.caladbolgii.canondemo.Activities.RedeemRewardActivity;
import com.ixlenor.caladbolgii.canondemo.Models.MerchantRewardsModel;
import com.ixlenor.caladbolgii.canondemo.R;

import java.util.ArrayList;
import java.util.Objects;

public class MerchantRewardsAdapter extends ArrayAdapter<MerchantRewardsModel> {
    private final Context context;

    public ArrayList<MerchantRewardsModel> filtered;
    public ArrayList<MerchantRewardsModel> merchantList;
    private Filter filter;
    private Integer merchantID;
    private String merchantName;
    private String points;
    private String fine_print;

    public MerchantRewardsAdapter(Context context, ArrayList<MerchantRewardsModel> items, Integer merchantID, String merchantName, String points, String fine_print) {
        super(context, R.layout.merchant_redeemable, items);
        this.context = context;
        // Same list object that ArrayAdapter counts rows from, which publishResults later refills.
        this.filtered = items;
        // Shallow copy kept as the full set, because clear() in publishResults empties the list
        // handed to super.
        this.merchantList = (ArrayList<MerchantRewardsModel>) items.clone();
        this.merchantID = merchantID;
        this.merchantName = merchantName;
        this.points = points;
        this.fine_print = fine_print;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.merchant_redeemable, parent, false);
        // A fresh row is inflated on each call without a parent, and convertView is not reused.
        View view = inflater.inflate(R.layout.merchant_redeemable, null);
        TextView nametxt = view.findViewById(R.id.reward_name);
        TextView valuetext = view.findViewById(R.id.reward_value);
        TextView pricetext = view.findViewById(R.id.reward_price);
        TextView idtext = view.findViewById(R.id.reward_id);
        TextView urltxt = view.findViewById(R.id.reward_url);
        ImageView imageView = view.findViewById(R.id.reward_img);

        String sourceString = "<b><font color=#454545>" + filtered.get(position).getName() + "</font><b>";
        nametxt.setText(Html.fromHtml(sourceString));
        valuetext.setText(filtered.get(position).getValue().toString());
        pricetext.setText("Price: "+filtered.get(position).getPrice().toString() +" points");
        // Captured as a final local so the click handler checks this row's price.
        final String prices = filtered.get(position).getPrice().toString();
        Log.e("val",filtered.get(position).getPrice().toString());
        idtext.setText(filtered.get(position).getDenomination_id().toString());
        urltxt.setText(filtered.get(position).getLogo_url());

        // A tenth-size copy shows first. The memory cache is neither read nor filled.
        Glide.with(context).load(filtered.get(position).getLogo_url()).thumbnail(0.1f).skipMemoryCache(true).into(imageView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("prices",":"+prices);
                // points and the price must parse as integers, or Integer.valueOf throws
                // NumberFormatException, as with "1,000" or "12.5". For example, 500 points
                // against a price of 750 shows the toast. Equal values proceed. A balance that
                // didn't arrive (null) shows the toast too.
                if(points == null || Integer.valueOf(points)< Integer.valueOf(prices)) {
                    Toast.makeText(context, "Not enough points. Please select a different reward", Toast.LENGTH_LONG ).show();
                }else {

                    Intent intent = new Intent(context.getApplicationContext(), RedeemRewardActivity.class);
                    // merchantID travels as an Integer extra, while points and price travel as
                    // strings.
                    intent.putExtra("merchant_id", merchantID);
                    intent.putExtra("merchant_name", merchantName);
                    intent.putExtra("denomination_id", idtext.getText().toString());
                    intent.putExtra("value", valuetext.getText().toString());
                    intent.putExtra("price", prices);
                    intent.putExtra("points", points);
                    intent.putExtra("url", urltxt.getText().toString());
                    // getText on the HTML-built name yields the shown name without tags.
                    intent.putExtra("name", nametxt.getText().toString());
                    intent.putExtra("fine_print",fine_print);
                    // Needed for startActivity when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Returns the name of the first reward in merchantList whose name equals rewardName, or null if
     * none does. Objects.equals lets a null rewardName match a reward with a null name.
     */
    public String getRewardsName(String rewardName){

        ArrayList<MerchantRewardsModel> allItems = new ArrayList<>();
        // Scans a copy of the full list taken under a lock on the adapter.
        synchronized (this) {
            allItems.addAll(merchantList);
        }

        for(int i = 0, l = allItems.size(); i < l; i++) {
            MerchantRewardsModel item = allItems.get(i);
            if (Objects.equals(item.getName(), rewardName))
                return item.getName();
        }
        return null;
    }

    @Override
    public Filter getFilter() {
        if(filter == null)
            filter = new MerchantRewardsFilter();
        return filter;
    }


    private class MerchantRewardsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if(constraint != null && constraint.toString().length() > 0 ){

                ArrayList<MerchantRewardsModel> filteredItems = new ArrayList<>();
                ArrayList<MerchantRewardsModel> allItems = new ArrayList<>();

                synchronized (this) {

                    allItems.addAll(merchantList);
                }

                for(int i = 0, l = allItems.size(); i < l; i++) {

                    MerchantRewardsModel item = allItems.get(i);

                    // Case-insensitive prefix match on reward name: "gift" keeps "Gift Card" but
                    // not "eGift Card".
                    if (item.getName().toLowerCase().startsWith(constraint.toString().toLowerCase()))
                        filteredItems.add(item);
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            }else{
                // An empty constraint yields the full list object itself.
                synchronized(this) {

                    result.values = merchantList;
                    result.count = merchantList.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults result) {

            // filtered now refers to either the new match list or merchantList, never the list
            // ArrayAdapter holds, so clear() below leaves it intact.
            filtered = (ArrayList<MerchantRewardsModel>) result.values;
            notifyDataSetChanged();

            clear();
            // Refills the adapter's own list from filtered, so getCount, which ArrayAdapter takes
            // from that list, equals filtered.size() when getView indexes filtered by position.
            for(int i = 0, l = filtered.size(); i < l; i++)
                add(filtered.get(i));

            notifyDataSetInvalidated();

        }
    }


}
