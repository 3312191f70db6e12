/*
 * Runs an onboarding screen with three swipeable pages, a dot indicator and a login button that
 * opens SendOTPActivity. onCreate styles the system bars, copies the six page strings from
 * resources into static fields, and then attaches the pager adapter. The adapter sizes the pager
 * from the Content enum and builds each page with PageFragment.newInstance(position). Content's
 * getters read those static fields, so page text reflects whatever onCreate last loaded. The XMPP
 * hooks required by XmppActivity are left empty.
 */
package com.renrotor.nowconferlite.uinew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.balysv.materialripple.MaterialRippleLayout;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.fragmentsnew.PageFragment;
import com.renrotor.nowconferlite.ui.XmppActivity;

import me.relex.circleindicator.CircleIndicator;

public class GetStartedActivity extends XmppActivity {

	ViewPager viewPager = null;
	/**
	 * Static, so the values are shared by all instances and by Content. They stay empty until
	 * onCreate fills them from string resources.
	 */
	static String header_1 = "",header_2= "",header_3 = "",text_1= "",text_2 = "",text_3 = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The bars are styled before setContentView, so the colours apply from the first frame.
		setStatusBarGradiant(this);
		setContentView(R.layout.activity_get_started_activity);
		try {
			// getSupportActionBar can return null. Any exception from hiding the action bar is
			// swallowed, and the screen carries on.
			getSupportActionBar().hide();
		} catch (Exception e) {
		}
		
		// These must be assigned before Content is first used. Its getters read the current values
		// each time they are called.
		header_1= getResources().getString(R.string.started_header_1);
		header_2= getResources().getString(R.string.started_header_2);
		header_3= getResources().getString(R.string.started_header_3);
		text_1= getResources().getString(R.string.started_text_1);
		text_2=  getResources().getString(R.string.started_text_2);
		text_3= getResources().getString(R.string.started_text_3);
		
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));

		CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
		// The adapter is attached first, so the indicator can read the three-page count from the
		// pager.
		indicator.setViewPager(viewPager);

		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(GetStartedActivity.this, SendOTPActivity.class);
				startActivity(intent);
			}
		});

		// Wraps the button in a ripple at 20% alpha drawn over the content, with hover ripples
		// turned off.
		MaterialRippleLayout.on(btnLogin)
				.rippleColor(getResources().getColor(R.color.ripplecolor))
				.rippleAlpha(0.2f).rippleOverlay(true).rippleHover(false)
				.create();
	}

	private static class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// position runs from 0 to 2. PageFragment receives only the index, not the Content
			// value.
			return PageFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// Three constants give three pages. Adding a constant adds a page, but getHeader and
			// getText map any constant other than ONE and TWO to the third strings.
			return Content.values().length;
		}
	}

	public static enum Content {
		/**
		 * The constructor arguments are captured when the enum class initialises, which can be
		 * before onCreate sets the strings. The getters therefore ignore the stored header and
		 * text fields and read the statics instead.
		 */
		ONE(header_1, text_1, Color.GREEN),
		TWO(header_2, text_2, Color.GREEN), THREE(header_3, text_3, Color.GREEN);

		private final String header;
		private final String text;
		private final int mColor;

		private Content(String header, String text, int color) {
			this.header = header;
			this.text = text;
			this.mColor = color;
		}

		public String getHeader() {
			// Chooses by identity. ONE gives header_1, TWO gives header_2, and every other
			// constant gives header_3.
			return this == ONE ? header_1 : this == TWO ? header_2 : header_3;
		}

		public String getText() {
			return this == ONE ? text_1 : this == TWO ? text_2 : text_3;
		}

		public int getColor() {
			return this.mColor;
		}

	}

	@Override
	public void showMULTI() {
	}

	@Override
	public void onMULTIDenied() {
	}

	@Override
	public void onBackendConnected() {
	}

	@Override
	public void showContacts() {
	}

	@TargetApi(21)
	public static void setStatusBarGradiant(Activity activity) {
		try {
			if (Build.VERSION.SDK_INT >= 21) {
				Window window = activity.getWindow();
				Drawable background = new ColorDrawable(activity.getResources().getColor(R.color.white));
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(activity.getResources().getColor(R.color.white));
				window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Window w = activity.getWindow();
				w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
