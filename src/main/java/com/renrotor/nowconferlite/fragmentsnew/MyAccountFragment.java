/*
 * Inflates R.layout.test_layout as this fragment's view, with no other setup, state or data
 * loading.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrotor.nowconferlite.R;

public class MyAccountFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.test_layout,container, false);
    }
}
