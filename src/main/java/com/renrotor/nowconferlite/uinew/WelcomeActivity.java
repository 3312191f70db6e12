/*
 * Full-screen welcome screen with a language picker and a next button that opens
 * GetStartedActivity. A spinner holds four fixed language labels, and the text view beside it both
 * shows the current choice and opens the spinner when tapped. Choosing an item only copies its
 * label into that text view; the choice is not stored or applied in this file. The XmppActivity
 * callbacks at the end are left empty.
 */
package com.renrotor.nowconferlite.uinew;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.ui.XmppActivity;

import java.util.ArrayList;

public class WelcomeActivity extends XmppActivity{
	@Override
	protected void onCreate(final @Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			//Remove notification bar
			Window window = this.getWindow();
			// Window features must be requested before setContentView, or the framework throws;
			// the catch logs that instead.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}
		catch (Exception el) {
			Log.e("", "", el);
		}
		setContentView(R.layout.activity_welcome);

		try {
			this.getSupportActionBar().hide();
		} catch (Exception ex) {
		}
		final  Spinner language_spinner = (Spinner)findViewById(R.id.language_spinner);
		final ArrayList<String> languageList = new ArrayList<String>();
		final  TextView language_tv = (TextView)findViewById(R.id.language_tv);
		ImageButton next_btn = (ImageButton)findViewById(R.id.next_button);

		languageList.add("ENGLISH (UNITED STATES)");
		languageList.add("CHINESE");
		languageList.add("JAPANESE");
		languageList.add("KOREAN");
		ArrayAdapter adp1 = new ArrayAdapter(WelcomeActivity.this,R.layout.welcome_dropdown,R.id.textview,languageList);
		language_spinner.setAdapter(adp1);
		// Shows the first entry at start, matching the spinner's default position 0.
		language_tv.setText(languageList.get(0));
		// Wraps next_btn in a ripple layout with the overlay drawn above the button at 20% alpha.
		MaterialRippleLayout.on(next_btn)
				.rippleColor(getResources().getColor(R.color.ripplecolor))
				.rippleAlpha(0.2f)
				.rippleOverlay(true)
				.rippleHover(false)
				.create();
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this,GetStartedActivity.class);
				startActivity(intent);
			}
		});

		language_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text view acts as the visible trigger; performClick opens the spinner's
				// dropdown.
				language_spinner.performClick();
			}
		});

		language_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built from languageList, so position indexes it directly, e.g. 2
				// gives "JAPANESE".
				String language = languageList.get(position);

				// Blank labels are ignored so the text view keeps its previous value.
				if(language != null && !language.trim().equalsIgnoreCase("")) {
					language_tv.setText(language);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * This screen needs no backend, so the connection callback does nothing.
	 */
	@Override
	public void onBackendConnected() {

	}

	@Override
	public void showMULTI() {

	}

	@Override
	public void showContacts() {

	}

	@Override
	public void onMULTIDenied() {

	}
}
