/*
 * Shows a fixed registration-complete screen: it inflates its layout, bolds the title text and
 * sets the image.
 */
package com.ixlenor.caladbolgii.canondemo.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.R;

public class RegCompleteFrag1 extends Fragment {

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    // newInstance constructor for creating fragment with arguments
    public static final RegCompleteFrag1 newInstance(String message) {
        // Puts message in the arguments under EXTRA_MESSAGE.
        RegCompleteFrag1 frag = new RegCompleteFrag1();
        Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_MESSAGE, message);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String title;
        // getArguments is null unless the fragment was built through newInstance, so creating it
        // any other way throws here.
        title = getArguments().getString(EXTRA_MESSAGE);



        View view = inflater.inflate(R.layout.reg_complete1_invalid, container, false);

        TextView title_alert = view.findViewById(R.id.textView15);
        title_alert.setTypeface(null, Typeface.BOLD);

        ImageView inval_img = view.findViewById(R.id.inval_img);
        // Replaces whatever image the layout defines.
        inval_img.setImageResource(R.drawable.reg_sent);


        return view;
    }
}
