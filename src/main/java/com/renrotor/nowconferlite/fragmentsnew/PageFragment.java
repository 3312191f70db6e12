package com.renrotor.nowconferlite.fragmentsnew;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.uinew.GetStartedActivity;

/**
 * One page of the intro slider; its header and text come from GetStartedActivity.Content at this
 * page's position.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PageFragment extends Fragment {
    /**
     * The argument key for the page number this fragment represents.
     */
    private static final String ARG_POSITION = "com.example.PageFragments.ARG_POSITION";

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static PageFragment newInstance(int position) {
        // The position is stored in the arguments so it survives when the system recreates the
        // fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout resource which will be returned as the root View of Fragment
        return inflater.inflate(R.layout.layout_imageslide, container, false);
    }

    /**
     * Arguments must come from newInstance, and the position must be a valid index into
     * Content.values(). An out-of-range value throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set the content of the Views
        // Fetch the position of this fragment using getArguments()
        int pos = getArguments().getInt(ARG_POSITION);

        // Set the text of the Views using the position of this fragment
        String heading = GetStartedActivity.Content.values()[pos].getHeader();
        String text = GetStartedActivity.Content.values()[pos].getText();

        // Tags the root view with its page position, so code holding only the view can recover the
        // index.
        view.setTag(pos);
        TextView headerTV = (TextView) view.findViewById(R.id.header_tv);
        TextView txtTV = (TextView) view.findViewById(R.id.text_tv);

        headerTV.setText(heading);
        txtTV.setText(text);
    }
}
