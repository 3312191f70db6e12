/*
 * Collects a country code and a mobile number, validates them, and requests a one-time password
 * through VolleyRequest, sending the joined number and a device identifier as query parameters.
 * Valid country codes come from the CountryCodes string array, which a background thread parses
 * into countryCodesList when the screen is created. On a "success" response the sent values are
 * saved to secured preferences and passed to VerifyOTPActivity, while error statuses and codes 400
 * and 303 show warnings. The screen also makes the "License Agreement" and "Privacy Policy"
 * phrases of its legal text open web pages, and wires two extra buttons to Utility.testIt and to a
 * direct JSON request.
 */
package com.renrotor.nowconferlite.uinew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.NonUnderlinedClickableSpan;
import com.renrotor.nowconferlite.utilsnew.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks on the back and send buttons itself through onClick.
 */
public class SendOTPActivity extends XmppActivity implements View.OnClickListener{
	
	/**
	 * Filled by a background thread and read by isValidCountryCode on the UI thread, which is why
	 * it is synchronized; until parsing finishes it is empty, so a check made that early rejects
	 * every code.
	 */
	public List<String> countryCodesList = Collections.synchronizedList(new ArrayList<String>());
	private static final String TAG = SendOTPActivity.class.getSimpleName();
	/**
	 * Captured when the request goes out and read by callbackRequestOTP, so the result uses the
	 * values that were sent rather than the current field contents.
	 */
	private String sentCountryCode;
	private String sentMobileNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_otp);
		setStatusBarGradiant(this);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		ImageView backButton = (ImageView) findViewById(R.id.back_header);
		Button sendButton = (Button) findViewById(R.id.sendOtpBtn);
		TextView licenseTextView = (TextView) findViewById(R.id.license_text);
		initializeCountryCodeList();
		MaterialRippleLayout.on(sendButton)
				.rippleColor(getResources().getColor(R.color.ripplecolor))
				.rippleAlpha(0.2f)
				.rippleOverlay(true)
				.rippleHover(false)
				.create();

		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		String sTemp = getString(R.string.license_agrement_text);
		SpannableString spanTxt = new SpannableString(sTemp);
		licenseTextView.setMovementMethod(LinkMovementMethod.getInstance());

		// The text must contain "License Agreement", then " &", then "Privacy Policy", then " of",
		// or substring throws. Each phrase is cut off one character before its delimiter, and the
		// span adds one back: with the phrase at 23 and " &" at 40, fistString is 23..38 (length
		// 16), and the span runs from 23 to 40, stopping just before " &".
		String licenseStart = sTemp.substring(0, sTemp.indexOf("License Agreement"));
		String fistString = sTemp.substring(sTemp.indexOf("License Agreement"), sTemp.indexOf(" &")-1);
		String privacyStart = sTemp.substring(0, sTemp.indexOf("Privacy Policy"));
		String secondString= sTemp.substring(sTemp.indexOf("Privacy Policy"), sTemp.indexOf(" of")-1);

		SpannableStringBuilder ss = new SpannableStringBuilder();
		ss.append(sTemp);
		ss.setSpan(new NonUnderlinedClickableSpan(){
			@Override
			public void onClick(View view) {

				// Opens the license agreement page in a browser; the second span does the same for
				// the privacy policy.
				Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://www.vendor.example/license-agreement.html" ) );
				startActivity(browse);
			}
		}, licenseStart.length(), licenseStart.length()+fistString.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(new NonUnderlinedClickableSpan(){
			@Override
			public void onClick(View view) {

				Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://www.vendor.example/privacy-policy.html" ) );
				startActivity(browse);
			}
		}, privacyStart.length(), privacyStart.length()+secondString.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		licenseTextView.setText(ss);
		licenseTextView.setMovementMethod(LinkMovementMethod.getInstance());

		Button btn1 = (Button) findViewById(R.id.btn1);
		Button btn2 = (Button) findViewById(R.id.btn2);

		// Runs Utility.testIt with the application context on a new thread, off the UI thread.
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try{
					final Context con = getApplicationContext();
					Thread  t1 =   new Thread(new Runnable() {
						@Override
						public void run() {
							Utility.testIt(con);
						}
					});
					t1.start();


				}catch(Exception e){
					e.printStackTrace();
				}

			}
		});

		// Posts a small JSON body through makeJsonObjectRequestTestNOnSSL; its reply goes to
		// callbackRequestOTP, just as an OTP response does.
		btn2.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v) {
										try{
											JSONObject job = new JSONObject();
											job.put("name","ssl");
											VolleyRequest rq = new VolleyRequest();
											rq.makeJsonObjectRequestTestNOnSSL(SendOTPActivity.this,job,"https://203.0.113.10:9999/authenticate",callbackRequestOTP);

										}catch(Exception e){
											e.printStackTrace();
										}

									}
								}
		);
	}

	@TargetApi(21)
	public static void setStatusBarGradiant(Activity activity) {
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			Drawable d = new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
			window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
			window.setBackgroundDrawable(d);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.back_header:
				onBackPressed();
				break;
			case R.id.sendOtpBtn:
				sendReqOTP();
				break;
			default:
				break;
		}
	}
	
	// Handles the result of the OTP request; on success opens the OTP verification screen
	ApiResultCallback callbackRequestOTP = new ApiResultCallback(){

		// Codes 400 and 303 show a generic error, and 410 is ignored. Any other code is parsed as
		// JSON with optional "status" and "status_text" fields. Status "success" (any case) moves
		// on, "error" shows status_text, and any other status does nothing. A parse failure shows
		// a "Failure" warning.
		@Override
		public void getResult_Callback(String response, int statusCode) {		
			String status = "";
			switch(statusCode) {
			case 400:
			case 303:
				
				Config.showWarningText(SendOTPActivity.this, "", getString(R.string.error_occured));
				
				break;
			case 410:
				break;
			default:
				
				try {
					JSONObject jsonResponse = new JSONObject(response);
					if(jsonResponse.has("status")) {
						status = jsonResponse.getString("status");
					}
					String statusText = "";
					
					if(jsonResponse.has("status_text")) {
						statusText = jsonResponse.getString("status_text");
					}
					if(status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
						// The values that were sent with the request are saved and passed on.
						String countryCode = sentCountryCode;
						String mobileNumber = sentMobileNumber;

						try {
							SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
							// Saved under the keys that ScannerActivity later joins into its
							// mobile_number field.
							prefs.putString("country_code", countryCode);
							prefs.putString("mobile_number", mobileNumber);
							prefs.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						Intent intent = new Intent();
						intent.putExtra("country_code", countryCode);
						intent.putExtra("mobile_number", mobileNumber);
						intent.setClass(SendOTPActivity.this, VerifyOTPActivity.class);
						startActivity(intent);
					} else if(status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("error")) {
						Config.showWarningText(SendOTPActivity.this, "Error", statusText);
					}
				} catch(Exception e) {
					e.printStackTrace();	
					Config.showWarningText(SendOTPActivity.this, "Failure", getString(R.string.error_occured));
				}
				
				break;
			}	
		}

	};
	
	/**
	 * Each array entry is split on commas and its first part is kept untrimmed when it is
	 * non-blank and there are at least two parts, so an entry such as "91,India" adds "91" and an
	 * entry with no comma is skipped.
	 */
	public void initializeCountryCodeList() {
		Thread  t1 =   new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] countryCodes = getResources().getStringArray(R.array.CountryCodes);
					if(countryCodes != null && countryCodes.length > 0) {
						for(int i=0; i<countryCodes.length; i++) {
							String countryCodeName = countryCodes[i];
							String[] contryNameCode = countryCodeName.split(",");
							String countyCode = "";
							if(contryNameCode != null && contryNameCode.length >= 2) {
								if(contryNameCode[0] != null && !contryNameCode[0].trim().equals("")) {
									countyCode = contryNameCode[0];
									countryCodesList.add(countyCode);
								}
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		t1.start();
	}
	
	/**
	 * Checks are made in order: blank country code, blank number, country code not in
	 * countryCodesList, then number rejected by Config.isValidPhoneNo. The first failure shows its
	 * own toast and stops; only input that passes all four sends a request.
	 */
	private void sendReqOTP() {
		
		boolean needToMakeReq = true;
		EditText countryCodeTextView = (EditText) findViewById(R.id.countryCodeTextView);
		EditText mobilenumberTextView = (EditText) findViewById(R.id.mobilenumberTextView);
		String countryCode =  countryCodeTextView.getText().toString();
		String mobileNumber = mobilenumberTextView.getText().toString();

		if(countryCode.trim().equals("")) {
			SafeToast.makeText(SendOTPActivity.this, getResources().getString(R.string.enter_country_code),
					Toast.LENGTH_SHORT).show();
			needToMakeReq= false;
		}
		
		if(needToMakeReq) {
			if(mobileNumber.trim().equals("")) {
				SafeToast.makeText(SendOTPActivity.this, getResources().getString(R.string.enter_mobile_number), Toast.LENGTH_SHORT).show();
				needToMakeReq= false;
			}
		}
		if(needToMakeReq) {
			
			if(!isValidCountryCode(countryCode)) {
				SafeToast.makeText(SendOTPActivity.this, getResources().getString(R.string.invalid_country_code),
						Toast.LENGTH_SHORT).show();
				needToMakeReq= false;
			}
		}
		
		if(needToMakeReq) {
			if(isValidMobileNumber(mobileNumber)) {
				JSONObject job = new JSONObject();
				
				// The literal text "null" is refused too; in that case nothing is sent and no
				// message is shown.
				if(countryCode != null && !countryCode.equals("") && !countryCode.equals("null") 
					&& mobileNumber != null && !mobileNumber.equals("") && !mobileNumber.equals("null")) {
					
					try {
						String android_id;
						// The device id comes from getMacAddr, falling back to getDeviceId_2 if
						// that throws.
						try {
							 android_id  = NowConferApplication.getMacAddr();
						}
						catch (Exception e ){
							android_id = NowConferApplication.getDeviceId_2();
						}
						
						// For example "91" and "5550100" give
						// "?mobile_number=915550100&unique_id=" followed by the device id.
						String mobileNumberFinal = countryCode +""+mobileNumber;
						String param = "?mobile_number="+mobileNumberFinal+"&unique_id="+android_id;
						
						// Stored before the call so that callbackRequestOTP can read them when the
						// response arrives.
						sentCountryCode = countryCode;
						sentMobileNumber = mobileNumber;
						VolleyRequest vlr = new VolleyRequest();
						vlr.makeJsonObjectRequestOTPGetRevisit(SendOTPActivity.this, job, "requestOtp", "user/", TAG, param, callbackRequestOTP);

					} catch (Exception e) {
					}
					
				}
			} else {
				SafeToast.makeText(SendOTPActivity.this, getResources().getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
			}
		}
			
	}
	
	/**
	 * Matches exactly and case-sensitively against the parsed list, so input with surrounding
	 * spaces fails; an empty list, or one not yet filled, returns false.
	 */
	private boolean isValidCountryCode(String countryCode) {
		try {
			if(countryCodesList != null && countryCodesList.size() > 0) {
				 return countryCodesList.contains(countryCode);
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Any exception thrown by Config.isValidPhoneNo counts as an invalid number.
	 */
	private boolean isValidMobileNumber(String mobileNumber) {

		try {
			return Config.isValidPhoneNo(mobileNumber);
		}
		catch (Exception e){
			return false;
		}
	}


	/**
	 * Does nothing on this screen, as do the three overrides that follow.
	 */
	@Override
	public void showContacts() {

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
}
