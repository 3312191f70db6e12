/*
 * Screen for a blocked list that tints the system bars and opens IntegrationActivity from its add
 * icon. onCreate inflates the layout, applies setStatusBarGradiant, then wires the click listener.
 * setStatusBarGradiant is public and static, so other activities can apply the same colours.
 */
package com.renrotor.nowconferlite.uinew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renrotor.nowconferlite.R;

public class ViewBlockdListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_blockd_list);
        setStatusBarGradiant(ViewBlockdListActivity.this);

        // imgAddNew must exist in activity_view_blockd_list, or setting the listener throws.
        ImageView imageView=(ImageView)findViewById(R.id.imgAddNew);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ViewBlockdListActivity.this, IntegrationActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * This method sets the colors of the status bar and navigation bar
     * @param activity
     */

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void  setStatusBarGradiant(Activity activity)
    {
        // Below API 21 the bars are left as they are, because the colour setters need Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
            // Without this flag the window does not paint the bar backgrounds, so the two colours
            // below would not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));

        }
    }
}
