/*
 * Receives Firebase Cloud Messaging data messages, turns each payload map into a JSONObject and
 * dispatches it on the string in its "type" field. A payload with a non-blank type is first
 * mirrored to the web client over the shared Socket.IO socket by sendDataToWeb. Only after that is
 * the payload's user_id checked against the employee_id stored in SecuredSharedPreferences, and
 * only a matching message is acted on. Depending on type it stores the payload through
 * saveNotificationInDb, posts a system notification through createConferenceNotification and
 * showNotification, wakes the device for audio calls, logs out, handles payment results, ends a
 * conference, refreshes the profile through fetchProfile and callbackGetProfile, or updates the
 * app notification setting. Static visibility flags on activities decide whether a screen is
 * refreshed by broadcast or the work is done here.
 */
package com.renrotor.nowconferlite.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Notification;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.linphone.LinphoneRegistrationAsyncTask;
import com.renrotor.nowconferlite.persistance.DatabaseBackend;
import com.renrotor.nowconferlite.ui.AudioConference;
import com.renrotor.nowconferlite.uinew.AccountActivity;
import com.renrotor.nowconferlite.uinew.ConferenceDetailsActivity;
import com.renrotor.nowconferlite.uinew.ConferenceDetailsActivityNotification;
import com.renrotor.nowconferlite.uinew.NotificationActivity;
import com.renrotor.nowconferlite.uinew.NotificationSettingActivity;
import com.renrotor.nowconferlite.uinew.NowConferHome;
import com.renrotor.nowconferlite.uinew.SplashActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.renrotor.nowconferlite.wallet.PaymentSuccessActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.socket.client.Socket;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Set to the payload's title and message for type "5" just before the logout operations run;
	 * being static, they keep the last such values for as long as the process lives.
	 */
	public static String my_title = "";
	public static String my_msg = "";
	long alarmPeriodicTime = 1800000;//30 minutes
	public MyFirebaseMessagingService() {
		
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	/**
	 * Handles the getProfile response started by fetchProfile. The profile is stored only when
	 * status is "success", data and user_data are present and non-empty, and user_id is non-blank.
	 * "error" and "failure" statuses change nothing.
	 */
	ApiResultCallback callbackGetProfile = new ApiResultCallback() {

		@Override
		public void getResult_Callback(String response, int statusCode) {
			// Every field is read into locals before any preference is written, so an exception
			// anywhere in parsing (a non-JSON body, "data" that is not an object, a non-boolean
			// email_verified) falls to the outer catch and leaves the stored profile as it was.
			try {
				// Responses with status code 410, 303 or 400 are ignored whole; any other code,
				// including error codes not in this list, goes on to JSON parsing.
				if (statusCode != 410 && statusCode != 303 && statusCode != 400) {
					JSONObject profile_object = null;
					JSONObject data_object = null;
					JSONObject user_data_object = null;
					JSONArray currency_data_array = null;
					String status = "";

					// Throws on a null or non-object body, which the outer catch swallows, so
					// nothing is stored.
					profile_object = new JSONObject(response);
					if (profile_object.has("status"))
						status = profile_object.getString("status");
					else
						status = "";

					if (status != null) {
						if (!status.trim().equalsIgnoreCase("")) {
							// Only "success" reaches the storing code; any other non-blank status,
							// listed or not, changes nothing.
							if (status.equalsIgnoreCase("success")) {

                                if (profile_object.has("data"))
                                    data_object = profile_object.getJSONObject("data");
                                else
                                    data_object = null;

								// Both a missing "data" key and an empty data object stop here
								// without touching preferences.
								if (data_object != null) {
									if (data_object.length() > 0) {

                                        if (data_object.has("user_data"))
                                            user_data_object = data_object.getJSONObject("user_data");
                                        else
                                            user_data_object = null;

                                        if (data_object.has("currency_list"))
                                            currency_data_array = data_object.getJSONArray("currency_list");
                                        else
                                            currency_data_array = null;

										if (user_data_object != null) {
											if (user_data_object.length() > 0) {
												String user_id = "";
												String first_name = "";
												String last_name = "";
												String address_1 = "";
												String address_2 = "";
												String city = "";
												String state = "";
												String zip = "";
												String email_id = "";
												boolean email_verified = false;
												String official_email_id = "";
												boolean official_email_verified = false;
												String member_since = "";
												String profile_image = "";
												String currency = "";

                                                // Absent string fields fall back to "", so a partial
                                                // user_data overwrites the stored values of its
                                                // missing fields with empty strings instead of
                                                // keeping the old ones.
                                                if (user_data_object.has("user_id"))
                                                    user_id = user_data_object.getString("user_id");
                                                else
                                                    user_id = "";

                                                if (user_data_object.has("first_name"))
                                                    first_name = user_data_object.getString("first_name");
                                                else
                                                    first_name = "";

                                                if (user_data_object.has("last_name"))
                                                    last_name = user_data_object.getString("last_name");
                                                else
                                                    last_name = "";

                                                if (user_data_object.has("address_1"))
                                                    address_1 = user_data_object.getString("address_1");
                                                else
                                                    address_1 = "";

                                                if (user_data_object.has("address_2"))
                                                    address_2 = user_data_object.getString("address_2");
                                                else
                                                    address_2 = "";

                                                if (user_data_object.has("city"))
                                                    city = user_data_object.getString("city");
                                                else
                                                    city = "";

                                                if (user_data_object.has("state"))
                                                    state = user_data_object.getString("state");
                                                else
                                                    state = "";

                                                if (user_data_object.has("zip"))
                                                    zip = user_data_object.getString("zip");
                                                else
                                                    zip = "";

                                                if (user_data_object.has("email_id"))
                                                    email_id = user_data_object.getString("email_id");
                                                else
                                                    email_id = "";

                                                if (user_data_object.has("currency"))
                                                    currency = user_data_object.getString("currency");
                                                else
                                                    currency = "";

                                                // getBoolean accepts a JSON boolean or the strings
                                                // "true"/"false"; any other value throws and aborts
                                                // the whole callback before anything is written.
                                                if (user_data_object.has("email_verified"))
                                                    email_verified = user_data_object.getBoolean("email_verified");
                                                else
                                                    email_verified = false;

                                                if (user_data_object.has("official_email_id"))
                                                    official_email_id = user_data_object.getString("official_email_id");
                                                else
                                                    official_email_id = "";

                                                if (user_data_object.has("official_email_verified"))
                                                    official_email_verified = user_data_object.getBoolean("official_email_verified");
                                                else
                                                    official_email_verified = false;

                                                if (user_data_object.has("profile_image"))
                                                    profile_image = user_data_object.getString("profile_image");
                                                else
                                                    profile_image = "";

                                                if (user_data_object.has("member_since"))
                                                    member_since = user_data_object.getString("member_since");
                                                else
                                                    member_since = "";

												// A blank or missing user_id means nothing at all is
												// stored, even when the other fields are present.
												if (user_id != null) {
													if (!user_id.trim().equalsIgnoreCase("")) {

                                                        SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();

                                                        // the server may send the literal text "null" for missing addresses
                                                        String saved_email_id = "";
                                                        if (email_id != null)
                                                            if (!email_id.trim().equalsIgnoreCase("null"))
                                                                saved_email_id = email_id;

                                                        String saved_official_email_id = "";
                                                        if (official_email_id != null)
                                                            if (!official_email_id.trim().equalsIgnoreCase("null"))
                                                                saved_official_email_id = official_email_id;

                                                        // Every profile key is overwritten on each
                                                        // successful response; for example, a response
                                                        // without "city" stores "" under city.
                                                        prefs.putString("user_id", user_id);
                                                        prefs.putString("first_name", first_name);
                                                        prefs.putString("last_name", last_name);
                                                        prefs.putString("address_1", address_1);
                                                        prefs.putString("address_2", address_2);
                                                        prefs.putString("city", city);
                                                        prefs.putString("state", state);
                                                        prefs.putString("zip", zip);
                                                        // The filtered address is stored here, so a server
                                                        // value of "null" becomes "" under email_id.
                                                        prefs.putString("email_id", saved_email_id);
                                                        prefs.putBoolean("email_verified", email_verified);
                                                        prefs.putString("official_email_id",  saved_official_email_id);
                                                        prefs.putBoolean("official_email_verified", official_email_verified);
                                                        prefs.putString("profile_image", profile_image);

                                                        // A blank member_since keeps the previously stored
                                                        // value rather than clearing it.
                                                        if (!member_since.trim().equalsIgnoreCase("")) {
                                                            prefs.putString("member_since", member_since);
                                                        }

                                                        // Set to "y" on every stored profile, whatever the
                                                        // response says.
                                                        prefs.putString("idp_privilege", "y");

                                                        // mobile_number is not part of the response; the
                                                        // stored value is read so it can be copied into
                                                        // emp_mobile.
                                                        String mobile_number = prefs.getString("mobile_number", "");
                                                        String session_id = prefs.getString("session_id", "");

                                                        // employee_name and employee_id mirror first_name
                                                        // and user_id; onMessageReceived compares
                                                        // employee_id with each incoming user_id, so this
                                                        // write decides which later pushes are handled.
                                                        prefs.putString("employee_name", first_name);
                                                        prefs.putString("session_id", session_id);
                                                        prefs.putString("employee_id", user_id);
                                                        prefs.putBoolean("num_verified", true);
                                                        // Unlike email_id and official_email_id above, these
                                                        // two keys receive the values as received, with no
                                                        // "null" filtering.
                                                        prefs.putString("EMAIL_ID", email_id);
                                                        prefs.putString("BUSINESS_EMAIL_ID", official_email_id);
                                                        prefs.putString("emp_mobile", mobile_number);
                                                        prefs.putString("currency", currency);
                                                        prefs.commit();

														try {
															// The refresh broadcast goes out only while the home
															// page reports itself visible; otherwise the new
															// profile is picked up whenever that screen next
															// reads preferences.
															if (NowConferHome.isHomePageVisible) {
																Intent localIntent =
																		new Intent("com.renrotor.nowconferlite.uinew.NowConferHome.refresh");
																sendBroadcast(localIntent);
															}
														} catch (Exception e) {
														}

													}
												}
											}
										}
									}
								}

							} else if (status.equalsIgnoreCase("error")) {

							} else if (status.equalsIgnoreCase("failure")) {

							}
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	};

	/**
	 * Wraps a payload in an envelope carrying socket id, user id, session id and phone number and
	 * emits it as "webNotifications" on the socket from NowConferService. The payload is dropped
	 * without retry or queueing when it is null or empty, when server_socket_id is blank, or when
	 * the socket is missing or not connected.
	 */
	public void sendDataToWeb(JSONObject jsonObect) {

		try {

			if (jsonObect != null) {
				if (jsonObect.length() > 0) {

					SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
					String socketId = prefs.getString("server_socket_id", "");
					// The session id here comes from Config, while the leaveRoom message for type
					// "7" reads "session_id" from preferences instead.
					String session_id = Config.getSessionId();
					String userId = prefs.getString("user_id", "");

					String mobileNumber = prefs.getString("mobile_number", "");
					String countryCode = prefs.getString("country_code", "");
					// The country code is prefixed with no separator, so country_code "44" and
					// mobile_number "7000" give "447000"; with either missing, the other is sent
					// alone.
					mobileNumber = countryCode+mobileNumber;

					if (socketId != null) {
						// A blank server socket id ends the method before the socket is even
						// looked up.
						if (!socketId.trim().equals("")) {

							Socket mSocket = NowConferService.getSocketInstance();
							if (mSocket != null) {
								if (mSocket.connected()) {

									JSONObject data = new JSONObject();
									// The original payload is nested under "data", so the receiver
									// sees title, body, instance_id, user_id and type one level
									// down.
									data.put("data", jsonObect);
									data.put("socketId", socketId);
									data.put("user_id", userId);
									data.put("session_id", session_id);
									data.put("user_agent", "0");
									data.put("user_agent_os", "android");
									data.put("mobile_number", mobileNumber);

									// Emitted only on a connected socket; if the connection drops
									// later, this payload is not sent again.
									mSocket.emit("webNotifications", data);
									Log.v("ConfInfo Web Notify", jsonObect.toString());
									Log.v("ConfInfo", "Web Notification sent successfully!");
								}
							}

						}
					}


				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Handles one data message. Every path inside the labelled loop ends in return or break
	 * to_launch_app, so its body runs at most once and a break simply ends handling. The order is
	 * fixed: parse fields, mirror to the web client, check the user, then act by type, so
	 * mirroring happens even for messages meant for another user.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		try{

            // Notification-only messages with no data map are ignored here.
            if (remoteMessage.getData().size() <= 0) {
                return;
            }

            to_launch_app:
                while (true) {

                    Map<String, String> data = remoteMessage.getData();
                    if (data == null) {
                        return;
                    }

                    if (data != null) {
                        if (data.size() <= 0) {
                            return;
                        }
                    }

                    // Built from the data map, so every value is a string; numeric-looking fields
                    // such as "type" are compared as text below.
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.length() <= 0) {
                        return;
                    }
					Log.v("FcmPayload",jsonObject.toString());

                    String type = "";
                    String title = "";
                    String msg = "";
                    String instance_id = "";
                    String user_id = "";
                    String last_notification = "";
                    String dial_participant = "";
                    String status = "";
                    String start_datetime = "";
                    String timezone = "";

                    // Missing keys default to "", except lastNotification and dial_participant
                    // below, which default to "0" so the "1" comparisons in
                    // wakeUpDeviceForAudioCalls are simply false.
                    if (jsonObject.has("type"))
                        type = jsonObject.getString("type");
                    else
                        type = "";

                    if (jsonObject.has("title"))
                        title = jsonObject.getString("title");
                    else
                        title = "";

                    if (jsonObject.has("message"))
                        msg = jsonObject.getString("message");
                    else
                        msg = "";

                    if (jsonObject.has("conference_instance_id"))
                        instance_id = jsonObject.getString("conference_instance_id");
                    else
                        instance_id = "";

                    if (jsonObject.has("user_id"))
                        user_id = jsonObject.getString("user_id");
                    else
                        user_id = "";

                    if (jsonObject.has("status"))
                        status = jsonObject.getString("status");
                    else
                        status = "";

                    if (jsonObject.has("start_datetime"))
                        start_datetime = jsonObject.getString("start_datetime");
                    else
                        start_datetime = "";

                    if (jsonObject.has("timezone"))
                        timezone = jsonObject.getString("timezone");
                    else
                        timezone = "";

                    if (jsonObject.has("lastNotification"))
                        last_notification = jsonObject.getString("lastNotification");
                    else
                        last_notification = "0";

                    if (jsonObject.has("dial_participant"))
                        dial_participant = jsonObject.getString("dial_participant");
                    else
                        dial_participant = "0";

                    // Any non-blank type is mirrored to the web client, including types handled
                    // here only by breaking out and types meant for another user.
                    if (type != null) {
                        if (!type.trim().equalsIgnoreCase("")) {
                            try {
                                JSONObject data_object = new JSONObject();
                                data_object.put("title", title);
                                data_object.put("body", msg);
                                data_object.put("instance_id", instance_id);
                                data_object.put("user_id", user_id);
                                data_object.put("type", type);
                                // sendDataToWeb catches its own exceptions, so this catch guards
                                // only the JSON building.
                                sendDataToWeb(data_object);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    try {
                        if (start_datetime != null) {
                            if (!start_datetime.trim().equals("")) {
                                if (timezone != null) {
                                    if (!timezone.trim().equals("")) {
                                        String start_date_time = start_datetime;
                                        Calendar cal = Utility.getStringToCalendar("" + start_date_time);
                                        TimeZone timeZone2 = TimeZone.getTimeZone("" + timezone);
                                        cal.setTimeZone(timeZone2);

                                        Calendar newCal = new GregorianCalendar();
                                        newCal.setTimeInMillis(cal.getTimeInMillis());
                                        TimeZone timeZone3 = TimeZone.getDefault();
                                        newCal.setTimeZone(timeZone3);

                                        String month = com.renrotor.nowconferlite.entities.Config.getDateString(
                                                com.renrotor.nowconferlite.entities.Config.dateFormatMonth, newCal.getTime());
                                        String dd, hh, mm;
                                        if (newCal.get(Calendar.DAY_OF_MONTH) > 9)
                                            dd = newCal.get(Calendar.DAY_OF_MONTH) + "";
                                        else
                                            dd = "0" + newCal.get(Calendar.DAY_OF_MONTH);

                                        String yy = newCal.get(Calendar.YEAR) + "";

                                        if (newCal.get(Calendar.HOUR_OF_DAY) > 9)
                                            hh = newCal.get(Calendar.HOUR_OF_DAY) + "";
                                        else
                                            hh = "0" + newCal.get(Calendar.HOUR_OF_DAY);

                                        if (newCal.get(Calendar.MINUTE) > 9)
                                            mm = newCal.get(Calendar.MINUTE) + "";
                                        else
                                            mm = "0" + newCal.get(Calendar.MINUTE);

                                        String start_date = dd + " " + month + ", " + yy + "@" + hh + ":" + mm;

                                        if (start_date != null) {
                                            if (!start_date.trim().equals("")) {
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SecuredSharedPreferences preferences = NowConferApplication
                            .getSecuredSharedPreferences();
                    // employee_id is written by callbackGetProfile (and possibly elsewhere);
                    // without it no typed handling happens.
                    String emp_id = preferences.getString("employee_id", "");

                    if (emp_id == null) {
                        break to_launch_app;
                    }
                    // A signed-out state with a blank employee_id stops here, after the web mirror
                    // has been sent.
                    if (emp_id.trim().equalsIgnoreCase("")) {
                        break to_launch_app;
                    }
                    // Both ids are trimmed and compared ignoring case, so a stored "42" accepts a
                    // payload user_id of " 42 ", while a blank or different payload user_id ends
                    // handling.
                    if (user_id.trim().equalsIgnoreCase("") || (!user_id.trim().equalsIgnoreCase(emp_id.trim()))) {
                        break to_launch_app;
                    }

                    // Defaults to true, so notifications are shown until type "11" has stored
                    // false; createConferenceNotification still shows types "5" and "8" when it is
                    // false.
                    boolean get_notification_from_server = preferences.getBoolean("app_notification", true);
                    if (type != null) {
                        if (!type.trim().equals("")) {

                            // Type "1" is neither saved nor shown as a notification; it only wakes
                            // the device and starts the call registration path.
                            if (type.equals("1")) {

                                wakeUpDeviceForAudioCalls(last_notification, dial_participant);
                                break to_launch_app;

                            } else if (type.equals("2")) {

                                // The database id returned here is passed on as an extra so the
                                // opened screen can refer to the stored row; it is 0 when saving
                                // failed.
                                long id = saveNotificationInDb(type, jsonObject);
                                createConferenceNotification(instance_id, title, msg, id, get_notification_from_server, type);
                                break to_launch_app;

                            } else if (type.equals("3")) {

                                long id = saveNotificationInDb(type, jsonObject);
                                createConferenceNotification(instance_id, title, msg, id, get_notification_from_server, type);

                                // Only one screen is told about the deletion:
                                // ConferenceDetailsActivity is checked first, and
                                // ConferenceDetailsActivityNotification only when the first is not
                                // active.
                                if (ConferenceDetailsActivity.isDetailsActive) {

                                    Intent local_intent =
                                            new Intent("conference_deleted_br");
                                    // Both broadcasts carry the instance id so a receiving screen
                                    // can compare it with the conference it shows.
                                    local_intent.putExtra("instance_id_deleted", instance_id);
                                    sendBroadcast(local_intent);

                                } else if (ConferenceDetailsActivityNotification.isDetailsActive) {

                                    Intent local_intent =
                                            new Intent("conference_deleted_br_notify");
                                    local_intent.putExtra("instance_id_deleted", instance_id);
                                    sendBroadcast(local_intent);

                                }
                                break to_launch_app;

                            } else if (type.equals("4")) {

                                long id = saveNotificationInDb(type, jsonObject);
                                createConferenceNotification(instance_id, title, msg, id, get_notification_from_server, type);
                                break to_launch_app;

                            } else if (type.equals("5")) {

                                try {
                                    // The static fields are written before the logout call so they
                                    // already hold this message's text when the logout operations
                                    // run.
                                    my_title = title;
                                    my_msg = msg;
                                    // Any exception from the logout operations is only logged; no
                                    // notification is posted for type "5" on this path.
                                    XmppConnectionService.performLogoutOperations(
                                            MyFirebaseMessagingService.this, 2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break to_launch_app;

                            } else if (type.equals("8")) {
                                // payment gateway Recharge transaction
                                if (Config.isRechargeScreenVisible) {

                                    // While the recharge screen is visible it gets the raw status
                                    // by broadcast and decides itself; no activity or toast is
                                    // started from here.
                                    Intent localIntent =
                                            new Intent("payment_status");
                                    localIntent.putExtra("status", status);
                                    sendBroadcast(localIntent);

                                } else {

                                    // Success is matched ignoring case and surrounding spaces; any
                                    // other status, including an empty one, shows the failure
                                    // toast.
                                    if (status.trim().equalsIgnoreCase("success")) {

                                        Intent intent = new Intent(MyFirebaseMessagingService.this,
												PaymentSuccessActivity.class);
										// FLAG_ACTIVITY_NEW_TASK is needed because the activity is
										// started from a service context, which has no task of its
										// own.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);

									} else {
										try {
											SafeToast.makeText(MyFirebaseMessagingService.this,
													MyFirebaseMessagingService.this.getResources()
													.getString(R.string.recharge_failed),
													Toast.LENGTH_LONG).show();
										} catch (Exception e) {
										}
									}

								}

								// Saving and notifying happen for type "8" whether or not the
								// recharge screen was visible, and createConferenceNotification
								// shows it even when app notifications are off.
								long id = saveNotificationInDb(type, jsonObject);
								createConferenceNotification(instance_id, title, msg, id, get_notification_from_server, type);
								break to_launch_app;

							} else if (type.equals("7")) {

                                // Broadcasts and the toast below go through the application
                                // context, which stays valid after this service call returns.
                                final Context con = NowConferApplication.getContext();

                                try {
                                    // The "start_time" preference file is keyed by trimmed
                                    // instance id; the entry for the ended conference is removed
                                    // if present.
                                    SharedPreferences prefs = getSharedPreferences("start_time", Context.MODE_PRIVATE);
                                    if (prefs.contains(instance_id.trim())) {
                                        prefs.edit().remove(instance_id.trim()).commit();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {

                                    // While the call screen runs, it receives the end broadcast
                                    // and the cleanup below in the else branch is skipped; the
                                    // leaveRoom step after it still runs in both cases.
                                    if (AudioConference.isRunning) {

                                        Intent local_intent =
                                                new Intent("exit_instance_on_call");
                                        local_intent.putExtra("instance_id_end", instance_id);
                                        con.sendBroadcast(local_intent);

                                    } else {

                                        SecuredSharedPreferences sharedPrefs =
                                                NowConferApplication.getSecuredSharedPreferences();
                                        String ongoing_instance_id =
                                                sharedPrefs.getString("ongoing_instance_id", "");
                                        // ongoing_instance_id is cleared only when it equals the
                                        // ended instance, so ending a different conference leaves
                                        // the current one recorded.
                                        if (!instance_id.trim().equals("")) {
                                            if (ongoing_instance_id.trim()
                                                    .equals(instance_id)) {
                                                sharedPrefs.putString("ongoing_instance_id", "");
                                                sharedPrefs.commit();
                                            }
                                        }

                                        if (instance_id != null) {
                                            if (!instance_id.trim().equals("")) {

												try {
													NowConferApplication.stopDataCallTimer();

													// The home list is refreshed only while visible,
													// matching the other refresh broadcasts in this
													// class.
													if (NowConferHome.isHomePageVisible) {
														Intent localIntent =
																new Intent("com.renrotor.nowconferlite.uinew.NowConferHome.refresh");
														con.sendBroadcast(localIntent);
													}

													// onMessageReceived runs off the main thread, and a
													// Toast needs a Looper, so the toast is posted to
													// the main looper.
													Handler handler = new Handler(Looper.getMainLooper());
													handler.post(new Runnable() {
														public void run() {
															try {
																PowerManager pm =
																		(PowerManager) getSystemService(
																				Context.POWER_SERVICE);
																PowerManager.WakeLock wl2 =
																		pm.newWakeLock(
																				PowerManager.FULL_WAKE_LOCK |
																						PowerManager.ACQUIRE_CAUSES_WAKEUP |
																						PowerManager.ON_AFTER_RELEASE,
																				"MyLock");
																// Both locks time out after 10000 ms on their own,
																// long enough for the screen to turn on and the
																// short toast to appear.
																wl2.acquire(10000);
																PowerManager.WakeLock wl_cpu =
																		pm.newWakeLock(
																				PowerManager.PARTIAL_WAKE_LOCK,
																				"MyCpuLock");
																wl_cpu.acquire(10000);

																try {
																	Thread.sleep(100);
																} catch (Exception e) {
																	e.printStackTrace();
																}

																SafeToast.makeText(con, con
																				.getResources()
																				.getString(
																						R.string.conference_ended),
																		Toast.LENGTH_SHORT)
																		.show();

															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													});
												} catch (Exception e) {
													e.printStackTrace();
												}
                                            }
                                        }

                                    }

                                    try {

                                        // The leaveRoom message reuses the preference session_id
                                        // and the payload's user_id, not the stored employee_id.
                                        Socket mSocket = NowConferService.getSocketInstance();
                                        JSONObject leave_data = new JSONObject();
                                        SecuredSharedPreferences prefs =
                                                NowConferApplication.getSecuredSharedPreferences();
                                        leave_data.put("session_id", prefs.getString("session_id", ""));
                                        leave_data.put("instance_id", instance_id);
                                        leave_data.put("user_agent", "0");
                                        leave_data.put("user_id", user_id);

                                        // accepted_conf_id is cleared only after emit returns, so
                                        // an exception from the socket step leaves it set.
                                        mSocket.emit("leaveRoom", leave_data);

                                        String conf_id_accepted = prefs.getString("accepted_conf_id", "");
                                        if (conf_id_accepted != null) {
                                            if (!conf_id_accepted.trim().equals("")) {
                                                if (instance_id != null) {
                                                    // Only the accepted conference that matches the
                                                    // ended instance is cleared; an accepted id for
                                                    // another conference is kept.
                                                    if (instance_id.trim().equals(conf_id_accepted.trim())) {
                                                        NowConferApplication.getSecuredSharedPreferences()
                                                                .putString("accepted_conf_id", "");
                                                    }
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break to_launch_app;

                            } else if (type.equals("9")) {

								long id = saveNotificationInDb(type, jsonObject);
								createConferenceNotification(instance_id, title, msg, id, get_notification_from_server, type);
								break to_launch_app;

                            } else if (type.equals("10")) {

                                // A visible profile page refreshes itself. Otherwise the profile
                                // is fetched here and stored by callbackGetProfile.
                                if (AccountActivity.isProfilePageVisible) {

                                    try {
                                        Intent localIntent =
                                                new Intent("com.renrotor.nowconferlite.uinew.AccountActivity.refresh");
                                        sendBroadcast(localIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {

                                    fetchProfile();

                                }

                                break to_launch_app;

                            } else if (type.equals("11")) {
                                //email_notification, sms_notification, app_notification
                                String email = "0";
                                String sms = "0";
                                String app = "0";
                                // Only the app_notification flag is stored; a missing key counts
                                // as "0".
                                if (jsonObject.has("email_notification"))
                                    email = jsonObject.getString("email_notification");
                                if (jsonObject.has("sms_notification"))
                                    sms = jsonObject.getString("sms_notification");
								if (jsonObject.has("app_notification"))
									app = jsonObject.getString("app_notification");
								else
									app = "0";

                                // Only "1" after trimming enables app notifications: " 1 " stores
                                // true, while "0", "" or "yes" store false.
                                if (app.trim().equalsIgnoreCase("1")) {
                                    preferences.putBoolean("app_notification", true);
                                } else {
                                    preferences.putBoolean("app_notification", false);
                                }

                                // The value is committed before the settings screen is told to
                                // refresh, so a screen that rereads the preference on refresh sees
                                // the new value.
                                preferences.commit();

                                if (NotificationSettingActivity.isVisibleToUser) {
                                    try {
                                        Intent localIntent =
                                                new Intent("com.renrotor.nowconferlite.uinew.NotificationSettingActivity.refresh");
                                        sendBroadcast(localIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                break to_launch_app;

                            } else {

                                // Every other non-blank type, for example "6", is saved and
                                // notified like the conference types above.
                                long id = saveNotificationInDb(type, jsonObject);
                                createConferenceNotification(instance_id, title, msg, id, get_notification_from_server, type);
                                break to_launch_app;

                            }

                        } else {
                            // A blank or missing type ends handling without any action beyond the
                            // earlier checks.
                            break to_launch_app;
                        }
                    } else {
                        break to_launch_app;
                    }

                }
		} catch(Exception e){

			e.printStackTrace();

		}

    }

    /**
     * Sends an empty user_id and returns at once. The result arrives later in
     * callbackGetProfile.
     */
    private void fetchProfile(){
        try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", "");
			VolleyRequest volleyRequest = new VolleyRequest();
			volleyRequest.makeJsonObjectRequestOTPGetRevisit(MyFirebaseMessagingService.this,
					jsonObject, "getProfile", "user/",
					"MyFirebaseMessagingService", "", callbackGetProfile);

		}catch(Exception e){
        	e.printStackTrace();
		}
    }

    /**
     * Stores the whole payload JSON with its numeric type and the receive time, and returns the id
     * from DatabaseBackend.createNotification. A type that is not an integer makes parseInt throw,
     * so 0 is returned and the caller still posts the notification with database id 0.
     */
    private long saveNotificationInDb(String type, JSONObject payload) {
        long updatedNotificationId = 0;
        try {
            long currentTime = System.currentTimeMillis();

            Notification nowConferNotification = new
                    Notification(Integer.parseInt(type), payload.toString(), currentTime, 0);
            // The returned id becomes the database_id extra of the notification intent built in
            // createConferenceNotification.
            updatedNotificationId = DatabaseBackend.getInstance(MyFirebaseMessagingService.this)
                    .createNotification(nowConferNotification);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return updatedNotificationId;
    }

    /**
     * Refreshes the home list for conference-related types, then, unless the app notification
     * setting forbids it, maps the type to a target screen, builds the launch intent with its
     * extras and hands it to showNotification. The notification id is the current epoch time in
     * seconds.
     */
    public void createConferenceNotification(String instance_id, String title,
                                             String msg, long database_id, boolean get_notification_from_server,
                                             String type) {
        try {

            // Epoch milliseconds divided by 1000 fit in an int until the seconds count passes
            // 2147483647; if the cast ever gives zero or less, 1 is used so the id stays positive.
            int currentTime = (int) (new Date().getTime() / 1000);
            if (currentTime <= 0) {
                currentTime = 1;
            }

            try {
                if (instance_id != null) {
                    if (!instance_id.trim().equals("")) {

                        // Type "1" never refreshes the home list here; every other type with a
                        // non-blank instance id does, even when the notification itself is
                        // suppressed below.
                        if (!type.equals("1")) {

                            try {
                                if (NowConferHome.isHomePageVisible) {
                                    Intent localIntent =
                                            new Intent("com.renrotor.nowconferlite.uinew.NowConferHome.refresh");
                                    sendBroadcast(localIntent);
                                }
                            } catch (Exception e) {
                            }
                        }

                    }
                }
            } catch (Exception e) {
            }

            // With app notifications off, only types "5" and "8" go on to be shown; all others
            // return here after the refresh above.
            if (get_notification_from_server || type.trim().equals("5") || type.trim().equals("8")) {
            } else {
                return;
            }

            Intent intent = null;
            boolean isWakeUp = true;
            int type_int = -1;
            // Maps the payload type to a screen selector; for example type "9" gives 7 and opens
            // the call screen, type "6" gives 4, and an unlisted type such as "12" gives -1 and
            // takes the default branch.
            switch (type) {
                case "1":
                    type_int = 0;
                    break;
                case "2":
                    type_int = 1;
                    break;
                case "3":
                    type_int = 2;
                    break;
                case "4":
                    type_int = 3;
                    break;
                case "5":
                    type_int = 5;
                    break;
                case "6":
                    type_int = 4;
                    break;
                case "8":
                    type_int = 6;
                    break;
                case "9":
                    type_int = 7;
                    break;
                default:
                    type_int = -1;
                    break;
            }

            switch (type_int) {
                case 0:
                    intent = new Intent(MyFirebaseMessagingService.this,
                            NowConferHome.class);

                    break;
                case 1:
                    intent = new Intent(MyFirebaseMessagingService.this,
                            ConferenceDetailsActivityNotification.class);
                    // A null instance_id throws here and the outer catch drops the notification;
                    // onMessageReceived always passes at least "".
                    intent.putExtra("instance_id", instance_id.toString());
                    intent.putExtra("database_id", database_id);

                    break;
                case 2:
                    intent = new Intent(MyFirebaseMessagingService.this,
                            NotificationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("instance_id", instance_id.toString());
                    bundle.putLong("database_id", database_id);
                    // The two types that open NotificationActivity use the same selectors; they
                    // differ only in the instance and database ids they carry.
                    bundle.putInt("selectedFragment", 1);
                    bundle.putInt("selectedSubFragmentHome", 1);
                    bundle.putInt("selectedSubFragmentConf", 1);

                    intent.putExtras(bundle);

                    break;
                case 3:
                    intent = new Intent(MyFirebaseMessagingService.this,
                            NotificationActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("instance_id", instance_id.toString());
                    bundle3.putLong("database_id", database_id);
                    bundle3.putInt("selectedFragment", 1);
                    bundle3.putInt("selectedSubFragmentHome", 1);
                    bundle3.putInt("selectedSubFragmentConf", 1);

                    intent.putExtras(bundle3);

                    break;
                case 4:
                    isWakeUp = true;
                    intent = new Intent(MyFirebaseMessagingService.this,
                            NowConferHome.class);
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("instance_id", instance_id.toString());
                    bundle4.putLong("database_id", database_id);
                    bundle4.putInt("selectedFragment", 3);
                    bundle4.putInt("selectedSubFragmentHome", 1);
                    bundle4.putInt("selectedSubFragmentConf", 1);

                    intent.putExtras(bundle4);
                    break;
                case 5:
                    // log out
                    isWakeUp = true;
                    intent = new Intent(MyFirebaseMessagingService.this,
                            SplashActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity and removes the
                    // activities above it instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                case 6:
                    isWakeUp = true;
                    intent = new Intent(MyFirebaseMessagingService.this,
                            NowConferHome.class);
                    Bundle bundle6 = new Bundle();
                    // The payment notification opens the home screen with the type and database id
                    // but no instance id.
                    bundle6.putString("type", type);
                    bundle6.putLong("database_id", database_id);
                    bundle6.putInt("selectedFragment", 3);
                    bundle6.putInt("selectedSubFragmentHome", 1);
                    bundle6.putInt("selectedSubFragmentConf", 1);
                    intent.putExtras(bundle6);

                    break;
                case 7:
                    isWakeUp = true;
                    intent = new Intent(MyFirebaseMessagingService.this,
                            AudioConference.class);
                    // The call screen gets the instance id with empty name fields.
                    intent.putExtra("instanceId", instance_id);
                    intent.putExtra("instanceName", "");
                    intent.putExtra("conferenceNameDetected", "");

                    break;
                default:
                    intent = new Intent(MyFirebaseMessagingService.this,
                            NowConferHome.class);
                    // Unlisted types open the home screen on top of a cleared stack, with no
                    // extras.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;

            }

            // isWakeUp is still true on every branch above, so showNotification always posts the
            // notification.
            showNotification(MyFirebaseMessagingService.this, title, msg, intent, isWakeUp, currentTime, database_id);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showNonDismissableNotification(Context con, String title, String msg, Intent intent_facetoface,
                                                boolean isWakeup, int id) {

        NotificationManager manager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id_chennel = "channel-01";
            String channel_name = "Channel Name";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id_chennel, channel_name, importance);
            manager.createNotificationChannel(mChannel);
        }

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(con);
        stackBuilder.addNextIntent(intent_facetoface);

        PendingIntent pendingIntent = PendingIntent.getActivity(con, 0, intent_facetoface,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | Intent.FILL_IN_DATA);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(con, "channel-01")
                        .setSmallIcon(Config.getNotificationIcon())
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(false)
                        .setSound(notificationSound)
                        .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE
                                | NotificationCompat.DEFAULT_SOUND)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentIntent(pendingIntent)
                        .setTicker(title + " " + msg)
                        .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                        .setOngoing(true);

        if (isWakeup) {
            manager.notify(id, mBuilder.build());
        } else {
            return;
        }

        if (isWakeup) {
            try {
                PowerManager powerManager = (PowerManager) con.getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn = powerManager.isScreenOn();
                if (isScreenOn) {

                } else {
                    PowerManager.WakeLock wl2 = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE, "MyLock");
                    wl2.acquire();
                    PowerManager.WakeLock wl_cpu =
                            powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XmppConnectionService");
                    wl_cpu.acquire();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * When either flag is "1", locks timing out after 18000 ms are taken and launchApplication is called with 18000
     * when lastNotification is "1", otherwise with 5000. lastNotification wins when both are "1".
     * With neither flag set, the locks time out after 10000 ms.
     */
    private void wakeUpDeviceForAudioCalls(String last_notification, String dial_participant) {
        try {

            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl2 = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, "MyLock");
            PowerManager.WakeLock wl_cpu = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");

            if (last_notification.trim().equalsIgnoreCase("1")
                    || dial_participant.trim().equalsIgnoreCase("1")) {
                // The CPU lock is taken before the screen lock so processing continues even if the
                // screen lock is refused.
                wl_cpu.acquire(18000);
                wl2.acquire(18000);

                if (last_notification.trim().equalsIgnoreCase("1")) {
                    Utility.launchApplication(getApplicationContext(), 18000);
                } else if (dial_participant.trim().equalsIgnoreCase("1")) {
                    Utility.launchApplication(getApplicationContext(), 5000);
                }

            } else {
                wl_cpu.acquire(10000);
                wl2.acquire(10000); // 10 seconds
            }

            // With a network, Linphone registration starts on a new thread with an empty JSON
            // argument; without one, the broadcast below hands the reconnect over to whichever
            // receiver listens for "network_manager".
            if (Config.isNetworkConnected(MyFirebaseMessagingService.this)) {
                Thread socket_register = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            LinphoneRegistrationAsyncTask linphoneRegistrationAsyncTask
                                    = new LinphoneRegistrationAsyncTask();
                            JSONObject jsonObject = new JSONObject();
                            linphoneRegistrationAsyncTask.execute(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                socket_register.start();
            } else {

                Intent local_intent = new Intent("network_manager");
                local_intent.putExtra("connect_linphone", "true");
                // lastNotification is passed along so the receiver can tell the last notification
                // of a call from the others.
                local_intent.putExtra("lastNotification", last_notification);
                sendBroadcast(local_intent);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void wakeUpDeviceForAudioCallsOld1() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl2 = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, "MyLock");
            wl2.acquire(10000); // 10 seconds
            PowerManager.WakeLock wl_cpu = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            wl_cpu.acquire(10000);//10 seconds

            try {
                WifiManager manager = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiManager.WifiLock wifiLock = manager.createWifiLock(
                        WifiManager.WIFI_MODE_FULL, "MyWifiLock");
                wifiLock.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Intent local_intent =
                        new Intent(MyFirebaseMessagingService.this, XmppConnectionService.class);
                PendingIntent pendingAlarm =
                        PendingIntent.getService(MyFirebaseMessagingService.this, 0, local_intent, 0);
                AlarmManager alarm =
                        (AlarmManager) getSystemService(ALARM_SERVICE);
                Calendar cal = Calendar.getInstance();
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                        5*1000, pendingAlarm);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ensures the high-importance "channel-01" channel exists on API 26 and later, then posts an
     * auto-cancelling notification with default sound, lights and vibration that opens the given
     * intent. When the screen is off it also turns the screen on for about ten seconds.
     */
    private void showNotification(Context context, String title, String body, Intent intent,
                                  boolean isWakeup, int id, long database_id) {

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not duplicate it, so doing this on every
        // call is harmless; the id must match the one given to the builder below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id_chennel = "channel-01";
            String channel_name = "Channel Name";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel =
                    new NotificationChannel(id_chennel,channel_name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

            Uri notificationSound =
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);

            // The notification id is the request code, so each shown notification keeps its own
            // extras (with one shared request code, a newer notification to the same screen would
            // overwrite the instance id that an older one opens with).
            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | Intent.FILL_IN_DATA);

            // setAutoCancel(true) removes the notification when it is tapped, and the one-shot
            // pending intent can be used only once.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel-01")
                    .setSmallIcon(Config.getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(notificationSound)
					.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE
							| NotificationCompat.DEFAULT_SOUND)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setContentIntent(pendingIntent).setTicker(title + " " + body)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

            // notify with the same id replaces an earlier notification, so two notifications
            // posted within the same second leave only the later one.
            if (isWakeup) {
                notificationManager.notify(id, notificationBuilder.build());
            } else {
                return;
            }

            // The wake locks are taken only while the screen is off; both time out after 10000 ms,
            // so they need no explicit release.
            if (isWakeup) {
                try {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    boolean isScreenOn = powerManager.isScreenOn();
                    if (isScreenOn) {

                    } else {
                        PowerManager.WakeLock wl2 = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.ON_AFTER_RELEASE, "MyLock");
                        wl2.acquire(10000); // 10 seconds
                        PowerManager.WakeLock wl_cpu = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                        wl_cpu.acquire(10000);//10 seconds
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    private boolean checkIfServiceIsRunningOrNot(){
        boolean isServiceStarted = false;
        try {
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo info : services) {
                if (NowConferService.class.getName().equals(info.service.getClassName())) {
                    isServiceStarted = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!isServiceStarted){
            try {
                Intent newIntent = new Intent(MyFirebaseMessagingService.this, NowConferService.class);
                newIntent.addCategory("NowConferService");
                startService(newIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Intent localIntent = new Intent(MyFirebaseMessagingService.this,
                        XmppConnectionService.class);
                startService(localIntent );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isServiceStarted;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }
}
