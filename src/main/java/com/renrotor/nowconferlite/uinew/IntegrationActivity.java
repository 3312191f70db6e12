package com.renrotor.nowconferlite.uinew;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.ui.XmppActivity;

/**
 * Integrations screen, opened from SettingsActivity and ViewBlockdListActivity. It offers the
 * calendar links: the layout's buttons call XmppActivity's facebookLogin, linkedInLogin and
 * googlePlusLogin through android:onClick.
 */
public class IntegrationActivity extends XmppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integration);
        SettingsActivity.setStatusBarGradiant(this);

        ImageView back_header = (ImageView) findViewById(R.id.back_header);
        back_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The XmppActivity callbacks are left empty because this screen does not use them.
     */
    @Override
    public void onBackendConnected() {
    }

    @Override
    public void showContacts() {
    }

    @Override
    public void showMULTI() {
    }

    @Override
    public void onMULTIDenied() {
    }
}
