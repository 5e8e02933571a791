/*
 * Backs a spinner whose list starts with a fixed, unselectable title row ahead of the given
 * strings. getCount and getItem shift every real entry down by one position, so position 3 shows
 * objects.get(2). getDropDownView builds each drop-down row from the dropdown_header layout.
 */
package com.ixlenor.caladbolgii.canondemo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.R;

import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<String> {
	private String title;

	public CustomArrayAdapter(Context context, int textViewResourceId, List<String> objects, String title) {
		// textViewResourceId is handed to ArrayAdapter as its layout resource.
		super(context, textViewResourceId, objects);
		this.title = title;

	}
	/**
	 *  The first position holds the title and cannot be selected
	 */
	@Override
	public boolean isEnabled(int position) {
		return position != 0;
	}

	/**
	 * One extra position for the title
	 */
	@Override
	public int getCount() {
		return super.getCount() + 1;
	}
	@Override
	public String getItem(int position) {
		if (position == 0) {
			return this.title;
		}
		else {
			// Positions 1 and up map back one place in the underlying list.
			return super.getItem(position - 1);
		}
	}

	/**
	 * Rows after the title are twice the text size tall
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LinearLayout view = null;
		if (position == 0) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (LinearLayout) inflater.inflate(R.layout.dropdown_header, parent, false);
			TextView textView = view.findViewById(R.id.dropdown_item);
			textView.setText(getItem(position));
		}
		else {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (LinearLayout) inflater.inflate(R.layout.dropdown_header, parent, false);
			TextView textView = view.findViewById(R.id.dropdown_item);
			textView.setText(getItem(position));
			// For example, a text size of 42 px gives a row height of 84 px. The title row keeps
			// the height from its layout.
			textView.setHeight((int) ( 2 * textView.getTextSize()));
		}
		return view;
	}
}
