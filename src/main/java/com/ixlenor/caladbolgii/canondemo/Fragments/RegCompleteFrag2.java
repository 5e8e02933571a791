/*
 * Shows a fixed registration-complete screen with its own layout. It bolds the title and leaves
 * the image as the layout defines it.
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

import com.ixlenor.caladbolgii.canondemo.CanonApplication;
import com.ixlenor.caladbolgii.canondemo.R;

public class RegCompleteFrag2 extends Fragment {

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    private CanonApplication mApp;


    // newInstance constructor for creating fragment with arguments
    public static final RegCompleteFrag2 newInstance(String message) {
        // Puts message in the arguments under EXTRA_MESSAGE.
        RegCompleteFrag2 frag = new RegCompleteFrag2();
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

        View view = inflater.inflate(R.layout.reg_complete2_valid, container, false);

        TextView title_alert = view.findViewById(R.id.textView15);
        title_alert.setTypeface(null, Typeface.BOLD);

        ImageView inval_img = view.findViewById(R.id.inval_img);


        return view;
    }
}
