/*
 * Supplies city names to a text field's suggestion list and narrows them by the typed prefix. The
 * constructor keeps the names twice. One is items, the same list the ArrayAdapter shows, which
 * clear() and add() change. The other is tempItems, a copy that every filter run searches.
 * nameFilter builds matches in performFiltering on a worker thread, then publishResults swaps them
 * into the shown list, and getView draws each row from it.
 */
package com.ixlenor.caladbolgii.canondemo.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends ArrayAdapter<String> {

    HashMap<Character, Integer> alphabet = new HashMap<>();
    Context context;
    int resource, textViewResourceId;
    List<String> items, tempItems;
    List<String> suggestions;
    int listCount;

    public CityListAdapter(Context context, int resource, int textViewResourceId, List<String> items) {
        super(context, resource, textViewResourceId, items);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.items = items;
        // Copy taken before any filtering, so the full set survives when publishResults empties
        // the shown list.
        tempItems = new ArrayList<String>(items);
        suggestions = new ArrayList<String>();
        listCount = items.size();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Only a fresh row is inflated, and always from
        // autocomplete_item, not from the resource passed to the constructor.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.autocomplete_item, parent, false);
        }
        // The row is read from the list as it stands after the last filter.
        String city = items.get(position);
        if (city != null) {
            TextView label = view.findViewById(R.id.lbl_name);
            if (label != null) {
                label.setText(city);
            }

        }
        return view;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // A new list for each run, as the previous run's list may still be read by publishResults.
                suggestions = new ArrayList<String>();
                for (String names : tempItems) {
                    // Case-insensitive prefix match: typing "sa" keeps "San Jose" and "Salem" but
                    // not "Lhasa".
                    if (names.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(names);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                Log.e("filtered","");
                return filterResults;
            } else {
                Log.e("filtered","");
                // A null constraint yields results with no values and a count of 0, which
                // publishResults treats as no matches.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults result) {
            ArrayList<String> filterList = (ArrayList<String>) result.values;
            notifyDataSetChanged();
            // The shown list is emptied before the count is checked, so a run with no matches
            // leaves no suggestions rather than the previous ones.
            clear();
            if(result != null && result.count > 0) {
                clear();
                // Rows are added from this run's own list in result.values, which a later run
                // does not change.
                for(int i = 0, l = filterList.size(); i < l; i++)
                    add(filterList.get(i));
                Log.e("notify","");
                notifyDataSetInvalidated();
            } 
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
