/*
 * Android settings screen that sends taps on its rows to other screens, and runs logout and
 * account deletion behind confirmation dialogs. onCreate binds every row to the one onClick
 * dispatcher and starts SIP registration when the shared static LinphoneRegistrationAsyncTask.lc
 * is null. Deletion calls the "deleteUser" endpoint; on success callbackDeleteUser sends a
 * "logout" request, and callbackLogoutUser then opens SendOTPActivity in a fresh task and tears
 * down timers, notifications, the stored account, preferences, the socket and the Linphone stack.
 * callbackGetBalance reads plan_id from a balance response and decides whether the integration row
 * stays visible.
 */
package com.renrotor.nowconferlite.uinew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Account;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.linphone.LinphoneManager;
import com.renrotor.nowconferlite.linphone.LinphoneRegistrationAsyncTask;
import com.renrotor.nowconferlite.linphone.LinphoneService;
import com.renrotor.nowconferlite.persistance.DatabaseBackend;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.SekizbitSwitch;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Every clickable row registers this activity as its listener, so all navigation goes through the
 * single onClick switch.
 */
public class SettingsActivity extends XmppActivity implements View.OnClickListener {
	/**
	 * Kept as a field only so it can be bound in onCreate; its click opens
	 * NotificationSettingActivity.
	 */
	private LinearLayout linearNotificationSetting;

	/**
	 * These XmppActivity hooks are left empty, so this screen reacts to none of them.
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

	/**
	 * Held as a field because callbackGetBalance changes its visibility after onCreate has
	 * finished, once a network response arrives.
	 */
	private LinearLayout integrationLayout = null;
	/**
	 * Empty until a balance response supplies a value; callbackGetBalance treats empty, blank or
	 * the literal text "null" as no plan.
	 */
	private String plan_id = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_renew);
		setStatusBarGradiant(this);
		plan_id = "";

		ImageView backbtnimagview = (ImageView) findViewById(R.id.back_header);

		LinearLayout mBlockedUser = (LinearLayout) findViewById(R.id.blockedUserLayout);
		LinearLayout mLanguage = (LinearLayout) findViewById(R.id.languageLayout);
		LinearLayout mLogout = (LinearLayout) findViewById(R.id.logoutLayout);
		LinearLayout mDelete = (LinearLayout) findViewById(R.id.deleteLayout);
		integrationLayout = (LinearLayout) findViewById(R.id.integrationLayout);
		linearNotificationSetting = (LinearLayout) findViewById(R.id.linear_notification);
		backbtnimagview.setOnClickListener(this);
		integrationLayout.setOnClickListener(this);
		mBlockedUser.setOnClickListener(this);
		mLanguage.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		linearNotificationSetting.setOnClickListener(this);

		// The switch wraps the inflated view and starts with index 0 selected.
		SekizbitSwitch sw = new SekizbitSwitch(findViewById(R.id.sekizbit_switch));
		sw.setSelected(0);

		sw.setOnChangeListener(new SekizbitSwitch.OnSelectedChangeListener() {
			@Override
			public void OnSelectedChange(SekizbitSwitch sender) {
				if (sender.getCheckedIndex() == 0) {

				} else {
					int index = sender.getCheckedIndex();

				}
			}
		});

		// The integration row starts visible; only callbackGetBalance can hide it.
		integrationLayout.setVisibility(View.VISIBLE);
		
		// Registration starts only while the shared lc is null, so reopening settings while
		// registered does not start a second task; any failure is printed and the screen still
		// opens.
		try {
			if(LinphoneRegistrationAsyncTask.lc == null){
				new LinphoneRegistrationAsyncTask().execute(new JSONObject());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the device time zone to the "getBalance" endpoint under "user/", and the result is
	 * delivered to callbackGetBalance.
	 */
	private void getWalletBalance() {
		try {
			final String employee_id = NowConferApplication.getSecuredSharedPreferences().getString("employee_id", "");
			JSONObject jobject = new JSONObject();
			jobject.put("timezone", Config.getSystemTimeZoneName());
			new VolleyRequest().makeJsonObjectRequestOTPGetRevisit(SettingsActivity.this, jobject, "getBalance", "user/",
					"SettingsActivity", "", callbackGetBalance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Responses with codes 410, 303 or 400 are not parsed and leave plan_id as it was. Otherwise
	 * the JSON is walked as status, then data, then balance_info, then plan_id, and a missing or
	 * empty level stops the walk without changing plan_id. Example:
	 * {"status":"success","data":{"balance_info":{"plan_id":"3"}}} sets plan_id to "3" and keeps
	 * the row visible, while "2" hides it.
	 */
	ApiResultCallback callbackGetBalance = new ApiResultCallback() {

		@Override
		public void getResult_Callback(String response, int api_status_code) {
			try {
				JSONObject jobject = null;
				if (api_status_code != 410 && api_status_code != 303 && api_status_code != 400) {
					jobject = new JSONObject(response);
					String status = "";
					if (jobject.has("status")) {
						status = jobject.getString("status");
					} else {
						status = "";
					}

					if (status != null && !status.trim().equalsIgnoreCase("")) {

						if (status.equalsIgnoreCase("success")) {

							JSONObject jobjectdata = null;
							JSONObject jobjectbalanceInfo = null;

							if (jobject.has("data")) {
								jobjectdata = jobject.getJSONObject("data");
							} else {
								jobjectdata = null;
							}

							if (jobjectdata != null && jobjectdata.length() > 0) {

								if (jobjectdata.has("balance_info")) {
									jobjectbalanceInfo = jobjectdata.getJSONObject("balance_info");
								} else {
									jobjectbalanceInfo = null;
								}

								if (jobjectbalanceInfo != null && jobjectbalanceInfo.length() > 0) {
									plan_id = jobjectbalanceInfo.has("plan_id") ? jobjectbalanceInfo.getString("plan_id")
											: "";
								}
							}
						}
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// This block runs even when parsing threw, so the row's visibility is always set from
			// whatever plan_id holds at this point.
			try {
				// Values are trimmed before comparing, so " 2 " counts as plan 2 and "  " counts
				// as no plan.
				if (plan_id != null && !plan_id.trim().equalsIgnoreCase("") && !plan_id.trim().equalsIgnoreCase("null")) {
					if (!plan_id.trim().equals("2")) {
						integrationLayout.setVisibility(View.VISIBLE);
					} else {
						integrationLayout.setVisibility(View.GONE);
					}
				} else {
					integrationLayout.setVisibility(View.GONE);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	};

	/**
	 * Static so that any activity can apply the same status bar and navigation bar colours; on
	 * versions below Lollipop it does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setStatusBarGradiant(Activity activity) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Window window = activity.getWindow();

			new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
			// Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window does not draw the system bar
			// backgrounds, and the colours set below would not show.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
			window.setNavigationBarColor(activity.getResources().getColor(R.color.black));

		}

	}

	/**
	 * Dispatches on the clicked view's id; an id not listed here falls through and nothing
	 * happens.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.blockedUserLayout: {
			startActivity(new Intent(SettingsActivity.this, ViewBlockdListActivity.class));
			break;
		}
		case R.id.linear_notification: {
			startActivity(new Intent(SettingsActivity.this, NotificationSettingActivity.class));
			break;
		}
		case R.id.languageLayout: {
			startActivity(new Intent(SettingsActivity.this, LanguageActivity.class));
			break;
		}
		case R.id.back_header: {
			onBackPressed();
			break;
		}
		case R.id.logoutLayout: {
			logout();
			break;
		}
		case R.id.integrationLayout: {
			startActivity(new Intent(SettingsActivity.this, IntegrationActivity.class));
			break;
		}

		case R.id.deleteLayout: {
			delete();
			break;
		}
		}
	}

	/**
	 * Reuses the shared confirmation layout, hides its checkbox row and radio group, and swaps in
	 * the logout title and message.
	 */
	private void logout() {
		final Dialog dialog = new Dialog(SettingsActivity.this, R.style.AlertDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(colorDrawable);
		View view = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);

		LinearLayout mlayout_chckbox1 = (LinearLayout) view.findViewById(R.id.checkbox_ll);
		TextView mTextTitle = (TextView) view.findViewById(R.id.txtTitle);
		TextView mTextMessage = (TextView) view.findViewById(R.id.txtMessage);
		mTextTitle.setText(getString(R.string.log_out));
		mTextMessage.setText(getString(R.string.log_out_confirm));
		
		try {
			// When lc exists and has a call in progress, the dialog shows the call-specific
			// confirmation text; when lc is null or there is no current call, it shows the
			// standard text.
			if (LinphoneRegistrationAsyncTask.lc != null && LinphoneRegistrationAsyncTask.lc.getCurrentCall() != null) {
				mTextMessage.setText(getString(R.string.log_out_confirm_call));
			} else {
				mTextMessage.setText(getString(R.string.log_out_confirm));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mlayout_chckbox1.setVisibility(View.GONE);
		// The view is set and the dialog shown before the buttons are looked up, and the lookups
		// use the inflated view, not the activity.
		dialog.setContentView(view);
		dialog.show();
		Button mButtonYes = (Button) view.findViewById(R.id.btnYes);
		Button mButtonNo = (Button) view.findViewById(R.id.btnNo);
		View mRadioNoti = view.findViewById(R.id.radioSeries);
		mRadioNoti.setVisibility(View.GONE);
		// The dialog is dismissed before the logout work starts, so it does not stay on screen
		// while performLogoutOperations runs.
		mButtonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				XmppConnectionService.getInstance();
				XmppConnectionService.performLogoutOperations(SettingsActivity.this, 0);
			}
		});
		mButtonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same confirmation layout as logout, with the buttons relabelled Cancel and Delete and the
	 * deletion texts as title and message.
	 */
	private void delete() {
		final Dialog dialog = new Dialog(SettingsActivity.this, R.style.AlertDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(colorDrawable);
		View view = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);

		LinearLayout mlayout_chckbox1 = (LinearLayout) view.findViewById(R.id.checkbox_ll);
		TextView mTextTitle = (TextView) view.findViewById(R.id.txtTitle);
		TextView mTextMessage = (TextView) view.findViewById(R.id.txtMessage);
		mTextTitle.setText(getString(R.string.delete_account_ques));
		mTextMessage.setText(getString(R.string.delete_account_confirm));
		mlayout_chckbox1.setVisibility(View.GONE);
		dialog.setContentView(view);
		dialog.show();
		Button mButtonYes = (Button) view.findViewById(R.id.btnYes);
		Button mButtonNo = (Button) view.findViewById(R.id.btnNo);
		View mRadioNoti = view.findViewById(R.id.radioSeries);
		mRadioNoti.setVisibility(View.GONE);
		mButtonNo.setText(getString(R.string.cancel));
		mButtonYes.setText(getString(R.string.delete));
		// Confirming sends an empty body to "deleteUser"; all further steps, including logging
		// out, happen in callbackDeleteUser.
		mButtonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				JSONObject dataToSend = new JSONObject();
				new VolleyRequest().makeJsonObjectRequestOTPGetRevisit(SettingsActivity.this, dataToSend, "deleteUser", "user/",
						"SettingsActivity", "", callbackDeleteUser);
			}
		});

		mButtonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * The raw response is logged first. Codes 410, 303 and 400 end the callback without a toast.
	 * Otherwise status_text is shown as a toast whether or not the delete succeeded. A "message"
	 * field that is not a JSON object makes getJSONObject throw, so the catch is reached and no
	 * toast appears.
	 */
	ApiResultCallback callbackDeleteUser = new ApiResultCallback() {
		@Override
		public void getResult_Callback(String response, int api_status_code) {
			Log.v("ConfInfo",response);
			if (api_status_code != 410 && api_status_code != 303 && api_status_code != 400) {
				try {
					String status = "";
					String status_text = "";
					JSONObject jobject_content = null;
					JSONObject jobject = new JSONObject(response);
					if (jobject.has("status")) {
						status = jobject.getString("status");
					} else {
						status = "";
					}

					if (jobject.has("message")) {
						jobject_content = jobject.getJSONObject("message");
					}

					if (jobject.length() > 0) {

						if (jobject.has("status_text")) {
							status_text = jobject.getString("status_text");
						} else {
							status_text = "";
						}
					}

					// "success" is matched without regard to case, and only this outcome goes on
					// to the logout request.
					if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
						SafeToast.makeText(SettingsActivity.this, status_text, Toast.LENGTH_LONG).show();
						JSONObject dataToSend = new JSONObject();
						new VolleyRequest().makeJsonObjectRequestLogout(SettingsActivity.this, dataToSend, "logout", "user/", "SettingsActivity",
								callbackLogoutUser);
					} else {
						SafeToast.makeText(SettingsActivity.this, status_text, Toast.LENGTH_LONG).show();
					}
				}

				catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};
	/**
	 * Only a null or blank response skips everything; any other response that parses as JSON leads
	 * to navigation and teardown.
	 */
	ApiResultCallback callbackLogoutUser = new ApiResultCallback() {
		@Override
		public void getResult_Callback(String response, int api_status_code) {

			if (response != null && !response.trim().equalsIgnoreCase("")) {
				try {

					JSONObject jobject = new JSONObject(response);

					String status = "";

					if (jobject.length() > 0) {

						if (jobject.has("status")) {
							status = jobject.getString("status");
						} 
					}
					try {
						// jump records whether the switch to SendOTPActivity worked, and the
						// teardown below runs only when it did.
						boolean jump = false;
						try {
							Intent intent = new Intent(SettingsActivity.this, SendOTPActivity.class);
							// Clearing the task leaves a new stack holding only SendOTPActivity,
							// so pressing Back cannot return to this settings screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra("splash", true);
							startActivity(intent);
							try {
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
							jump = true;
						} catch (Exception e) {
							jump = false;
							e.printStackTrace();
						}

						if (jump) {
							try {
								// The application timer is cancelled and its pending milliseconds
								// set to zero, so no countdown carries over into the next session.
								try {
									if (NowConferApplication.timer != null) {
										NowConferApplication.timer.cancel();
									}
									NowConferApplication.millisecondsPending = 0;
								} catch (Exception e) {
									e.printStackTrace();
								}
								NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								nMgr.cancelAll();
								// When the service reports accounts, the first stored account is
								// deleted through the service; get(0) on an empty store throws and
								// is caught. Otherwise deletion happens only if the database holds
								// at least one account.
								if (xmppConnectionService != null && xmppConnectionService.getAccounts().size() > 0) {
									try {
										DatabaseBackend databaseBackend =  DatabaseBackend.getInstance(SettingsActivity.this);
										Account mAccount = databaseBackend.getAccounts().get(0);
										if(xmppConnectionService != null){
											xmppConnectionService.deleteAccount(mAccount);
										}else{
											databaseBackend.deleteAccount(mAccount);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									try {
										DatabaseBackend databaseBackend =  DatabaseBackend.getInstance(SettingsActivity.this);
										 if (databaseBackend.getAccounts().size() > 0) {
												Account mAccount =  databaseBackend.getAccounts().get(0);
												if( xmppConnectionService != null){
													xmppConnectionService.deleteAccount(mAccount);
												}else{
													databaseBackend.deleteAccount(mAccount);
												}
										 } 
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								try {
									// Clearing the shared lc makes the next onCreate of this
									// screen start a new registration.
									LinphoneRegistrationAsyncTask.lc = null;

								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									// Clears the secured preferences and both plain preference
									// files. FirstLogin is written after that file's clear, so it
									// is the only value left in NOWCONFER_EXTRA. Any failure in
									// this block is ignored, and teardown carries on.
									NowConferApplication.getSecuredSharedPreferences().clear();
									final SharedPreferences caller_id = getSharedPreferences("NOWCONFER", MODE_PRIVATE);
									SharedPreferences.Editor editor = caller_id.edit();
									editor.clear();
									editor.apply();
									
									final SharedPreferences caller_id_new = getSharedPreferences("NOWCONFER_EXTRA", MODE_PRIVATE);
									SharedPreferences.Editor editor_extra = caller_id_new.edit();
									editor_extra.clear();
									editor_extra.apply();
									editor_extra.putBoolean("FirstLogin", true).apply();
									
									// logged_in is written after the secured store is cleared, so
									// it is kept as false.
									NowConferApplication.getSecuredSharedPreferences().putBoolean("logged_in", false);
								} catch (Exception e) {
									// failures while resetting preferences are ignored
								}
								// The socket is disconnected only if it exists and is connected.
								Socket mSocket = NowConferService.getSocketInstance();

								if (mSocket != null && mSocket.connected()) {
									mSocket.disconnect();
								}
								NowConferService mConfService = NowConferService.getInstance();
								if (mConfService != null) {
									mConfService.logoutPlivo();
								}
								// Dropping the service reference keeps this activity from calling
								// into the service after logout.
								xmppConnectionService = null;
								try {
									// Setting expires to 0 between edit() and done() re-registers
									// with a zero lifetime, which under SIP ends the registration
									// with the server.
									LinphoneProxyConfig proxyConfig = LinphoneManager.getInstance().getLinphoneProxyConfig();
									if (proxyConfig != null) {
										proxyConfig.edit();
										proxyConfig.setExpires(0);
										proxyConfig.done();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									// The service's own cleanup runs before LinphoneManager is
									// destroyed; both run inside one try, so a failure in the
									// first skips the destroy.
									LinphoneService  instance = LinphoneService.instance();
									if (instance != null) {
										instance.onDestroyRenew();
									}
									LinphoneManager.destroy();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// SESSION_ID_INIT is reset before stopSelf, so a missing service
								// instance cannot skip it.
								try {
									VolleyRequest.SESSION_ID_INIT = "";
									LinphoneService.instance().stopSelf();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};
}
