package com.renrotor.nowconferlite.uinew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.fragmentsnew.NotificationFragment;

/**
 * Shows today's notifications (NotificationFragment). It is opened from the home screen's bell
 * and from a tapped push notification; the latter carries database_id and the home tab indices
 * (selectedFragment, selectedSubFragmentHome, selectedSubFragmentConf), which are kept in Config
 * for the home screen in the same way NowConferHome applies them.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ContactsActivityEnterprise.setStatusBarGradiant(this);
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            Log.e("", "", e);
        }

        try {
            Bundle extras = getIntent().getExtras();
            // Only a push launch has a positive database_id; the bell passes no extras.
            if (extras != null && extras.getLong("database_id", 0) > 0) {
                Config.selectedFragment = extras.getInt("selectedFragment", Config.selectedFragment);
                Config.selectedSubFragmentHome = extras.getInt("selectedSubFragmentHome", Config.selectedSubFragmentHome);
                Config.selectedSubFragmentConf = extras.getInt("selectedSubFragmentConf", Config.selectedSubFragmentConf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The fragment reads and marks the notifications itself; on recreation the restored
        // fragment is replaced by a new one, so the list is read again.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.notification_container, new NotificationFragment());
        fragmentTransaction.commit();
    }

    /**
     * Opened from a push notification there is no screen of the app beneath this one, so back
     * goes to the home screen; opened from the home screen it simply returns there.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            Intent intent = new Intent(NotificationActivity.this, NowConferHome.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
