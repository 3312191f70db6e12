/*
 * Shows three checkboxes (app, email and SMS) and, when any of them is toggled, tells the hosting
 * activity that saving should be enabled. The host becomes the listener in onAttach and is dropped
 * in onDetach. The checkbox fields are filled in onCreateView, and the change listeners are
 * attached in onActivityCreated, which runs after the view exists, so the fields are set by then.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renrotor.nowconferlite.R;

public class NotificationSettingFragment extends Fragment {

    private View view;

    private CheckBox checkApplication;
    private CheckBox checkEmail;
    private CheckBox checkSMS;

    /**
     * Holds the host activity between onAttach and onDetach, and is null outside that window.
     */
    private OnNotificationSettingFragmentListener mListener;

    public NotificationSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_notification_setting, container, false);

        // These lookups run on every view creation, so the fields always point at the current
        // layout's boxes.
        checkApplication = (CheckBox) view.findViewById(R.id.check_app);
        checkEmail = (CheckBox) view.findViewById(R.id.check_email);
        checkSMS = (CheckBox) view.findViewById(R.id.check_sms);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All three boxes share one handler, so any toggle on or off leads to the same
        // notification.
        checkApplication.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveNotificationChange();
            }
        });

        checkEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveNotificationChange();
            }
        });

        checkSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveNotificationChange();
            }
        });
    }

    /**
     * Always passes true, whichever box changed and whether it was checked or cleared; the box
     * states are not read here, so the host must read them itself if it needs the values.
     */
    private void saveNotificationChange(){
        mListener.onNotificationFragmentInteraction(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host cannot receive change events, rather than failing
        // later on the first toggle.
        if (context instanceof OnNotificationSettingFragmentListener) {
            mListener = (OnNotificationSettingFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnNotificationSettingFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding on to an activity it is no longer
        // attached to.
        mListener = null;
    }

    public interface OnNotificationSettingFragmentListener {
        void onNotificationFragmentInteraction(boolean isSaveEnabled);
    }

}
