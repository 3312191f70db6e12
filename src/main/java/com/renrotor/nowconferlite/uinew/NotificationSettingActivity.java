/*
 * Lets the user view and change three notification switches, for app, email and SMS, that are
 * stored on the server. onCreate binds the views and calls initializeSettingsOptions, which sends
 * a fetch request from a new thread. Done calls updateUserSettings, which sends the checkbox
 * states the same way. Both replies pass through settingsCallback, which records whether the reply
 * came from a save and then hands the JSON to callbackUserSettings. callbackUserSettings sets the
 * checkboxes, caches app_notification in secure preferences and, only after a save, shows a toast
 * and goes back. A refresh broadcast, registered in onResume, reloads the settings.
 */
package com.renrotor.nowconferlite.uinew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;

import org.json.JSONObject;

public class NotificationSettingActivity extends XmppActivity{

	TextView txtDone,txtHeader;
	CheckBox check_app, check_email,check_sms;


	/**
	 * Created and registered only on the first onResume. The null check stops each later resume
	 * from registering a second receiver.
	 */
	BroadcastReceiver refreshScreen=null;
	/**
	 * Shared by both request paths. settingsCallback sets it just before callbackUserSettings
	 * reads it, so the value always matches the reply being handled.
	 */
	boolean update = false;
	/**
	 * Static, so any code can tell whether a screen of this type is in the foreground. It is true
	 * from onResume until onPause or onDestroy.
	 */
	public static boolean isVisibleToUser = false;	
	@Override
	protected void onResume() {
		super.onResume();
		isVisibleToUser = true;
		if (refreshScreen==null) {
			try {
				refreshScreen=new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						try {
							initializeSettingsOptions();
						} catch (Exception e) {
							Log.e("", "", e);
						}
					}
				};
				// Any broadcast carrying exactly this action string, sent within the app, reruns
				// initializeSettingsOptions. The receiver is registered through Config as not
				// exported.
				Config.registerReceiverNotExported(this, refreshScreen, new IntentFilter("com.renrotor.nowconferlite.uinew.NotificationSettingActivity.refresh"));
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisibleToUser = false;		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isVisibleToUser = false;
		unregisterReceiver(refreshScreen);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_setting);
		setStatusBarGradiant(this);
		try {
			getSupportActionBar().hide();
		} catch (Exception e) {
			Log.e("", "", e);
		}
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		txtDone=(TextView) findViewById(R.id.txt_done);
		txtHeader=(TextView) findViewById(R.id.txtHeader);
		check_app = (CheckBox) findViewById(R.id.check_app);
		check_email = (CheckBox) findViewById(R.id.check_email);
		check_sms = (CheckBox)findViewById(R.id.check_sms);

		// The Done label is shown here for this screen; it is the only way to trigger a save.
		txtDone.setVisibility(View.VISIBLE);
		txtHeader.setText(getResources().getText(R.string.notification_setting));

		imgBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {				
				onBackPressed();
			}
		});

		txtDone.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) { 				
				updateUserSettings();				
			}
		});

		initializeSettingsOptions();
	}

	/**
	 * Sends the three checkbox states as the strings "1" or "0". update is set when the reply
	 * arrives so the shared callback treats it as a save: it shows a toast and closes the screen.
	 */
	private void updateUserSettings() {
		// The checkbox states are read on the new thread at the moment the request is built, so
		// changes made after a tap are not sent.
		Thread thread=new Thread(new Runnable() { 

			@Override
			public void run() {
				try {
					String email_notification="0";
					String sms_notification="0";
					String app_notification="0";
					if (check_email.isChecked()) {
						email_notification="1";
					} 
					if (check_sms.isChecked()) {
						sms_notification="1";
					}
					if (check_app.isChecked()) {
						app_notification="1";
					}
					JSONObject jObject = new JSONObject();
					jObject.put("email_notification", email_notification);
					jObject.put("sms_notification", sms_notification);
					jObject.put("app_notification", app_notification);
					// A successful reply returns through settingsCallback(true), so the screen
					// closes after saving.
					new VolleyRequest().makeJsonObjectRequestOTP(NotificationSettingActivity.this, jObject, "updateSettings", "user/", "NotificationSettings", settingsCallback(true));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();	

	}

	/**
	 * Fetches the stored settings. update is cleared when the reply arrives so it only refreshes the checkboxes,
	 * with no toast and no closing.
	 */
	private void initializeSettingsOptions() {
		Thread t=new Thread(new Runnable() { 
			@Override
			public void run() {
				try { 
					JSONObject jObject = new JSONObject();
					jObject.put("", "");
					new VolleyRequest().makeJsonObjectRequestOTPGetRevisit(NotificationSettingActivity.this, jObject, "getUserSettings", "user/", "NotificationSettings", "", settingsCallback(false));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Wraps callbackUserSettings so each request carries its own flag. true marks a save and false
	 * marks a plain refresh.
	 */
	private ApiResultCallback settingsCallback(final boolean isUpdate) {
		return new ApiResultCallback() {
			@Override
			public void getResult_Callback(String json, int statusCode) {
				update = isUpdate;
				callbackUserSettings.getResult_Callback(json, statusCode);
			}
		};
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

	ApiResultCallback callbackUserSettings = new ApiResultCallback() 
	{

		@Override
		public void getResult_Callback(String json, int statusCode) 
		{
			// Replies with these three status codes are dropped without any UI change. Every other
			// code has its body parsed as JSON.
			if(!(statusCode==410||statusCode==303||statusCode==400))
			{
				String status = "";
				try {
					JSONObject jObj = new JSONObject(json);
					if(jObj.has("status")){ status = jObj.getString("status");} else{status="";}	
					// Only a "status" of "success", compared without regard to case, updates the
					// checkboxes. A missing status becomes "" and matches neither branch.
					if(status!=null&&(!status.trim().equalsIgnoreCase(""))&&(status.equalsIgnoreCase("success")))
					{
						JSONObject dataObject=null;
						dataObject=jObj.has("data") ? jObj.getJSONObject("data"):null;
						// A missing or empty "data" object leaves the checkboxes, preferences and
						// screen unchanged, even after a save.
						if(dataObject==null||!(dataObject.length()>0)){return;}
						JSONObject settingsObject=null;
						settingsObject = dataObject.has("settings")?dataObject.getJSONObject("settings"):null;
						// without a non-empty "settings" object the values are read from "data" itself
						if(settingsObject==null||!(settingsObject.length()>0)){settingsObject=dataObject;}
						// A missing key becomes "", which is not "1", so that box is unchecked.
						// For example, data {"settings":{"email_notification":"1"}} checks email
						// only and stores app_notification as false.
						String email_notification=settingsObject.has("email_notification")?settingsObject.getString("email_notification"):"";
						String sms_notification=settingsObject.has("sms_notification")?settingsObject.getString("sms_notification"):"";
						String app_notification=settingsObject.has("app_notification")?settingsObject.getString("app_notification"):"";	

						try {
							if(email_notification.trim().equals("1")){
								check_email.setChecked(true);
							}else{
								check_email.setChecked(false);
							}
							// Only app_notification is cached locally. commit writes it before the
							// SMS box is set.
							SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
							if(app_notification.trim().equals("1")){
								check_app.setChecked(true);								
								preferences.putBoolean("app_notification", true);
							}else{
								check_app.setChecked(false);
								preferences.putBoolean("app_notification", false);
							}
							preferences.commit();
							if(sms_notification.trim().equals("1")){
								check_sms.setChecked(true);
							}else{
								check_sms.setChecked(false);
							}

							// Set only for a reply to a save. A refresh reply updates the boxes
							// but shows no toast and does not close the screen.
							if(update) {								
								try {
									SafeToast.makeText(NotificationSettingActivity.this, "Notification Settings updated successfully",Toast.LENGTH_LONG).show();
								} catch (Exception e) {
								}
								// Runs even when the toast throws, because that exception is
								// swallowed first.
								onBackPressed();
							}
						} catch (Exception e) {
						}
					}
					else if(status!=null&&(!status.trim().equals(""))&&(status.trim().equalsIgnoreCase("error")))
					{
						String status_text="";
						status_text=jObj.has("status_text") ? jObj.getString("status_text"):"";
						if(status_text==null )return;
						if(status_text.trim().equalsIgnoreCase(""))return;
						try {
							SafeToast.makeText(NotificationSettingActivity.this, status_text, Toast.LENGTH_LONG).show();
						} catch (Exception e) {
						}
					}	
				} catch(Exception e) {
					// Malformed JSON or wrong value types land here. The exception is printed and
					// the checkboxes keep their previous state.
					e.printStackTrace();	
				}
			}	
		}};

		@Override
		public void onBackPressed() {
			super.onBackPressed();
		}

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
