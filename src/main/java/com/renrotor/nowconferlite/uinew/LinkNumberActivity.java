/*
 * Shows the stored country code and mobile number in two editable fields, read from
 * SecuredSharedPreferences under the keys "country_code" and "mobile_number". The back image
 * leaves through onBackPressed. btnSms receives only a ripple effect and no click listener, and
 * the fields are not written back.
 */
package com.renrotor.nowconferlite.uinew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;

public class LinkNumberActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_number);
		setStatusBarGradiant(this);
		
		ImageView back_header = (ImageView) findViewById(R.id.back_header);
		Button btnSms = (Button) findViewById(R.id.btnSms);
		EditText country_code_et = (EditText) findViewById(R.id.country_code_et);
		EditText phone_number_et = (EditText) findViewById(R.id.phone_number_et);
		SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
		// A missing key yields the empty default, so each field starts blank rather than showing a
		// placeholder.
		String mobile_number = securedSharedPreferences.getString("mobile_number", "");
		String country_code = securedSharedPreferences.getString("country_code", "");
		country_code_et.setText(country_code);
		phone_number_et.setText(mobile_number);
		back_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The ripple uses the same look as the login button, 20% alpha drawn over the content with
		// no hover effect.
		MaterialRippleLayout
		.on(btnSms)
		.rippleColor(getResources().getColor(R.color.ripplecolor))
		.rippleAlpha(0.2f)
		.rippleOverlay(true)
		.rippleHover(false)
		.create();





	}
	@TargetApi(21)
	public static void setStatusBarGradiant(Activity activity) {

		if (Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			Drawable background = new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
			window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
			window.setBackgroundDrawable(background);
		}

	}

}
