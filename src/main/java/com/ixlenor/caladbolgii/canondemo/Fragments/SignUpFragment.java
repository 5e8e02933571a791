/*
 * Supplies the view for a plain `android.app.Fragment` by inflating the signup_popup layout. It
 * attaches no listeners and reads no arguments, so all content comes from the layout.
 */
package com.ixlenor.caladbolgii.canondemo.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlenor.caladbolgii.canondemo.R;

public class SignUpFragment extends Fragment{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the framework, which adds the returned view
        // to the container itself.
        View v = inflater.inflate(R.layout.signup_popup,container,false);

        return v;

    }

}
