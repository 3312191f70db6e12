package com.renrotor.nowconferlite.ui;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.entities.ModelSelectedContacts;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.linphone.LinphoneRegistrationAsyncTask;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.AudioConferenceCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utilsnew.Utility;

import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.uinew.ContactsActivity;
import com.renrotor.nowconferlite.uinew.ContactsActivityEnterprise;
import com.renrotor.nowconferlite.utils.DividerItemDecoration;
import com.renrotor.nowconferlite.utils.VerticalSpaceItemDecoration;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;
import org.linphone.core.LinphoneProxyConfig;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Window;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import java.util.HashSet;
import java.util.Set;
import android.content.SharedPreferences;
import io.socket.emitter.Emitter;
import java.util.Iterator;
import java.util.Collections;
import java.util.Comparator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.EditText;
import com.renrotor.nowconferlite.utilsnew.DebouncedOnClickListener;
import com.google.i18n.phonenumbers.NumberParseException;
import java.net.URLEncoder;
import android.net.wifi.WifiManager;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * Screen for a running audio conference. Participants are split into on-call and off-call lists
 * with matching maps, and a radio group switches which list is shown.
 *
 * Audio conference screen. It is its own click listener, audio focus listener and conference
 * callback, so those events all arrive at this activity.
 *
 * Conference screen that keeps two participant lists, on call and off call, in step with socket
 * events for a single conference instance. Handlers work on copies of onCallMap and offCallMap and
 * then replace each field in one assignment, so neither map is edited in place. The copies are
 * shallow: Contact objects are shared, so a status or mute flag changed on an entry of a copy is
 * already visible through the current map before the swap.
 *
 * Conference screen that keeps the on-call and off-call participant lists in step with
 * call-details notifications. Each connection key maps, in inCallMap, to the people on it.
 *
 * Screen for one audio conference. It shows on-call and off-call members and the call controls for
 * the login user and the organiser.
 *
 * Audio conference screen. It sends conference actions (start, dial, mute, unmute, call me) as
 * socket events and keeps the local speaker state. Each action falls back once to
 * NowConferService's socket when the cached one is not connected.
 */
@SuppressWarnings("deprecation")
public class AudioConference extends XmppActivity implements AudioConferenceCallback,
		View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

	final String EVENT_EMIT_GETCALLINFO = "getcallinfo";
	/**
	 * Set by each timer update for this conference. Cleared when the accepted conference ends.
	 *
	 * Static, so it is shared by every instance of this activity. It is set from the
	 * is_timer_running preference and cleared whenever the timer is stopped here.
	 */
	public static boolean isTimerRunning = false;
	public Contact modelLoginUser;
	private Contact modelOrganiser;
	private ModelConferenceParams modelConference;
	/**
	 * Gates the end-of-conference handling in exitOnCallPage.
	 */
	public static boolean isRunning = false;
	/**
	 * All dialogs in this class share this field. Each method returns early while it is showing,
	 * so at most one of these dialogs is open at a time.
	 *
	 * The single call-me dialog, kept so that a visible one is not rebuilt.
	 */
	private Dialog d;
	private TextView txtTrying;
	TextView txtSpeaker, txtMuteUnmute, txtHangup, txtCallme, txtCallDuration,
			txtStartConference;

	private final int MUTE_PARTICIPANTS = 1;
	private final int UNMUTE_PARTICIPANTS = 2;
	private final int HANGUP_PARTICIPANTS = 3;

	private final int RETRY_PARTICIPANTS = 4;
	/**
	 * Participants on and off the call, kept both as lists and keyed by their conference
	 * participant id. A key may carry an "m_" prefix.
	 */
	ArrayList<Contact> onCallParticipants = new ArrayList<>();
	ArrayList<Contact> offCallParticipants = new ArrayList<>();
	/**
	 * Both maps are keyed by member id. A moderator's key is "m_" plus their user id; anyone
	 * else's is their participant id. Each handler that puts a key in one map also removes it from
	 * the other, so a participant appears in only one of the two lists.
	 */
	HashMap<String, Contact> onCallMap = new HashMap<>();
	HashMap<String, Contact> offCallMap = new HashMap<>();
	HashMap<String, ArrayList<Contact>> inCallMap = new HashMap<>();
	boolean showTxtDuration = false;

	final Object mFocusLock = new Object();
	MediaPlayer mMediaPlayer = new MediaPlayer();
	boolean mPlaybackDelayed = false;
	boolean mResumeOnFocusGain = false;

	boolean isInitial = true;
	ArrayList<ModelSelectedContacts> conferenceParticipants = new ArrayList<ModelSelectedContacts>();
	/**
	 * A value above zero allows phone calls. Zero or below limits the dialog to internet calls.
	 */
	int balanceAmount = 0;
	Socket mSocket = null;
	String freeswitch_ip = "";
	String instanceIdInit = "";
	String organizer_id_detected = "";
	String conferenceNameDetected = "";
	boolean redial = false;
	private String LOGTAG = AudioConference.class.getSimpleName();
	/**
	 * Set when conference info must be fetched again on the next socket connect.
	 */
	boolean callConfInfo = true;
	boolean hasConferenceStarted = false;
	// Set when a new intent arrives; onResume then refreshes the conference info for instanceIdInit
	boolean isNewIntentCalled = false;
	/**
	 * When allowFreeswitchIp is true, every emitted payload also carries freeswitch_ip.
	 */
	boolean allowFreeswitchIp = true;
	int hours, mins, secs;
	long millisUntilFinished;

	private AdapterMembersOnCall membersAdapter;
	AdapterMembersOffCall OffCallAdapter;
	ImageView imgAddContact, imgNoParticipants;
	TextView txtConnectedOn, txtUserName, txtHeader;
	RecyclerView recyclerViewOnCall, recyclerViewOffCall;
	private SecuredSharedPreferences sp;
	private RadioButton radioOnCall;
	private RadioButton radioOffCall;
	Button btnMuteAll, btnEndConference;
	RadioGroup radioGroup;
	View layoutMuteHangupConference;
	private TextView txtStatus;
	private ModelConferenceParams.ModelParticipantInfo myinfo;
	String organizerUUID;
	private boolean showMuteAll;
	private boolean showSelfMute;
	public boolean enableCallMe;
	WifiManager.WifiLock mWifiLock = null;
	public Contact model;

	public AudioConference() {

	}

	/**
	 * Gives the conference 20 seconds to start, ticking once a second. If it has not started by
	 * then, "trying" is replaced with the start button.
	 *
	 * Started again on each start-conference or call-me attempt.
	 */
	final CountDownTimer startConfTimer = new CountDownTimer(20000, 1000) {
		public void onTick(long millisUntilFinished) {
			TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
			TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
					.toMinutes(millisUntilFinished));
		}

		public void onFinish() {

			if (!hasConferenceStarted) {
				txtTrying.setVisibility(View.GONE);
				txtStartConference.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Both service connections only log binding events.
	 */
	protected ServiceConnection mServerConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d("ConfInfo", "" + "onServiceConnected");
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.d("ConfInfo", "" + "onServiceDisconnected");
		}
	};

	protected ServiceConnection mServerConn1 = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d("ConfInfo", "" + "onServiceConnected");
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.d("ConfInfo", "" + "onServiceDisconnected");
		}
	};

	BroadcastReceiver socketConnected = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Connect and disconnect broadcasts are ignored until a conference instance id is set.
			if (instanceIdInit != null && !instanceIdInit.trim().equals("")) {

				mSocket = NowConferService.getSocketInstance();

				// Listeners are removed before makeSocketConnectionsOn registers them again.
				// Socket.IO's on() adds a listener without replacing one, so each reconnect would
				// otherwise stack duplicate handlers.
				if (mSocket != null) {
					mSocket.off("confInfo");
					mSocket.off("callEvents");
					mSocket.off("muteEvents");
					// Set back to true on every connect and disconnect broadcast.
					callConfInfo = true;
					makeSocketConnectionsOn();
				}

				// Conference details are requested again after each reconnect.
				makeConferencesRequestById(instanceIdInit, false);

				try {
					AudioConference.this.runOnUiThread(new Runnable() {
						public void run() {
							// The wallet balance row doubles as the connection banner.
							// Reconnecting hides it.
							LinearLayout layout = (LinearLayout) findViewById(R.id.wallet_balance_ll);
							layout.setVisibility(View.GONE);
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	BroadcastReceiver socketDisconnected = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (instanceIdInit != null && !instanceIdInit.trim().equals("")) {
				callConfInfo = true;

				try {
					AudioConference.this.runOnUiThread(new Runnable() {
						public void run() {

							// A disconnect shows the same row with a slow-connection message
							// instead of a balance.
							LinearLayout layout = (LinearLayout) findViewById(R.id.wallet_balance_ll);
							layout.setVisibility(View.VISIBLE);
							TextView txtBalance = (TextView) layout
									.findViewById(R.id.wallet_balance);
							txtBalance
									.setText("Your internet connection is slow.");

						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	};

	BroadcastReceiver updateTimerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (modelConference != null) {
				// The update is used only when it belongs to this screen's conference instance. A
				// missing or zero confTimeUpdate is ignored, so the last shown duration stays.
				if (modelConference._id.equalsIgnoreCase(instanceIdInit)
						&& intent.getLongExtra("confTimeUpdate", 0L) != 0L) {



					millisUntilFinished = intent.getLongExtra("confTimeUpdate", 0L);

					// Elapsed time is Config.TotalMilliseconds minus the remaining time the
					// broadcast carries. For example, 3,725,000 ms elapsed gives hours 1, mins 2
					// and secs 5, shown as "01 : 02 : 05". Hours always get a leading "0"; minutes
					// and seconds get one only when they are 9 or less.
					hours = (int) ((Config.TotalMilliseconds  - millisUntilFinished) / (1000 * 60 * 60));
					mins = (int) (((Config.TotalMilliseconds  - millisUntilFinished) / (1000 * 60)) % 60);
					secs = (int) ((Config.TotalMilliseconds  - millisUntilFinished) / 1000 % 60);
					isTimerRunning = true;
					if (mins <= 9) {
						if (secs <= 9) {
							txtCallDuration.setText("0" + hours + " : 0" + mins
									+ " : 0" + secs);
						} else {
							txtCallDuration.setText("0" + hours + " : 0" + mins
									+ " : " + secs);
						}
					} else {
						if (secs <= 9) {
							txtCallDuration.setText("0" + hours + " : " + mins
									+ " : 0" + secs);
						} else {
							txtCallDuration.setText("0" + hours + " : " + mins
									+ " : " + secs);
						}
					}

					// A socket reference that has lost its connection is swapped for the service's
					// current instance on each tick.
					if (mSocket != null) {
						if (!mSocket.connected()) {
							mSocket = NowConferService.getSocketInstance();
						}
					}

					// The duration stays hidden until showTxtDuration is set. Once set, a hidden
					// duration is shown again.
					if (showTxtDuration) {
						if (txtCallDuration.getVisibility() == View.GONE)
							txtCallDuration.setVisibility(View.VISIBLE);
					}

					if (modelLoginUser != null) {
						if (modelLoginUser.isConnectedOn.contains("sip")) {

							if (isParticipantInCall()) {
								// The connection type is saved only while the user is actually in
								// a SIP call.
								NowConferApplication.getSecuredSharedPreferences().putString("connectedOn", modelLoginUser.isConnectedOn);

								if (txtSpeaker.getVisibility() == View.GONE) {
									// When isConnectedOn is "2", the speaker button stays hidden
									// even if the user is in a SIP call.
									if (modelLoginUser != null && modelLoginUser.isConnectedOn != null && modelLoginUser.isConnectedOn.trim().equals("2")) {
										txtSpeaker.setVisibility(View.GONE);
									} else {
										txtSpeaker.setVisibility(View.VISIBLE);
									}

								}

								// checkSpeaker runs once on the first update after the screen
								// starts, and again whenever a broadcast flags data_conf_started.
								if (intent.getBooleanExtra("data_conf_started",
										false) || isInitial) {

									isInitial = false;

									checkSpeaker();
								}
							}
						}

						try {
							// A PSTN connection never shows the data-call duration. A null
							// isConnectedOn throws here, and the empty catch absorbs it.
							if(modelLoginUser.isConnectedOn.equalsIgnoreCase("PSTN")){
								txtCallDuration.setVisibility(View.GONE);

							}

						} catch (Exception e) {

						}
					}

				}
				// This airplane-mode check runs on every timer broadcast once modelConference is
				// set, even when the broadcast belongs to another instance or carries no time.
				try {
					if (Utility.isAirplaneModeOn(AudioConference.this)) {
						if (LinphoneRegistrationAsyncTask.lc != null) {
							if (!LinphoneRegistrationAsyncTask.lc.isIncall()) {

								SafeToast.makeText(
										AudioConference.this,
										"Airplane mode - You are disconnected from call",
										Toast.LENGTH_LONG).show();

								txtSpeaker.setVisibility(View.GONE);
								txtMuteUnmute.setVisibility(View.GONE);
								txtHangup.setVisibility(View.GONE);
								txtCallDuration.setVisibility(View.GONE);
								txtStartConference.setVisibility(View.GONE);
								txtCallme.setVisibility(View.GONE);
								txtTrying.setVisibility(View.GONE);

								NowConferApplication.stopDataCallTimer();

								// The organiser gets the start button back. The call-me button is
								// shown only when one of the two user ids is null; when both ids
								// are set but differ, neither button is shown.
								if (modelOrganiser != null && modelLoginUser != null) {
									if (modelOrganiser.getUser_id() != null
											&& modelLoginUser.getUser_id() != null) {

										if (modelOrganiser.getUser_id().equals(
												modelLoginUser.getUser_id())) {
											txtStartConference
													.setVisibility(View.VISIBLE);
										}

									} else {
										txtCallme.setVisibility(View.VISIBLE);
									}

								}

							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};
	private String employeeId = "";
	private String secondaryNumber = "";
	private String primaryNumber = "";
	private String lastConnectedNumber = "";
	/**
	 * Maps employee id to the value each participant first connected on, either an email, a "+"
	 * number or a SIP address.
	 */
	private HashMap<String, String> hashUinqueIdsWithInitialConnectedOn = new HashMap<String, String>();

	BroadcastReceiver exitOnCallPage = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				String instance_id_end = intent
						.getStringExtra("instance_id_end");
				// Both the ended id and this screen's id must be non-empty, and the trimmed ended
				// id must match instanceIdInit.
				if (instance_id_end != null
						&& !instance_id_end.trim().equals("")
						&& instanceIdInit != null
						&& !instanceIdInit.trim().equals("")) {

					if (instance_id_end.trim().equals(instanceIdInit)) {

						AudioConference.this.runOnUiThread(new Runnable() {
							public void run() {
								try {

									// The end broadcast is acted on only while isRunning is true.
									if (isRunning) {
										SecuredSharedPreferences securedSharedPreferences = NowConferApplication
												.getSecuredSharedPreferences();
										String instance_id = securedSharedPreferences
												.getString("ongoing_instance_id",
														"");

										// The stored ongoing instance is cleared only when it is
										// the one that just ended. Any other stored conference
										// stays.
										if (!instance_id.trim().equals("")) {

											if (instance_id.trim().equals(
													instance_id_end)) {

												securedSharedPreferences
														.putString(
																"ongoing_instance_id",
																"");
												securedSharedPreferences
														.commit();

											}

										}

										SafeToast.makeText(
												AudioConference.this,
												getResources()
														.getString(
																R.string.conference_ended),
												SafeToast.LENGTH_SHORT).show();

										String accepted_conf_id = securedSharedPreferences
												.getString("accepted_conf_id",
														"");

										if (accepted_conf_id != null
												&& !accepted_conf_id.trim()
														.equals("")) {
											// The data-call timer is stopped only when the
											// accepted conference is the one that ended. Otherwise
											// isTimerRunning keeps its value.
											if (accepted_conf_id.trim().equals(
													instance_id_end.trim())) {
												NowConferApplication
														.stopDataCallTimer();
												isTimerRunning = false;
											}

										}

										// The user's status is cleared before leaving the screen.
										modelLoginUser.status = "";
										onBackPressed();

									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	BroadcastReceiver audioEmitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			JSONObject jsonObj = new JSONObject();

			if (intent.getStringExtra("key").equals("fetchBalance")) {
				try {
					// If Data does not parse, fetchOrganiserBalance still gets the empty
					// JSONObject created above.
					jsonObj = new JSONObject(intent.getStringExtra("Data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				fetchOrganiserBalance(jsonObj);
			} else if (intent.getStringExtra("key").equals("reEmit")) {
				// "reEmit" and "action_reconnect" are handled the same way.
				reEmitGetCallInfo();
			} else if (intent.getStringExtra("key").equals("action_reconnect")) {
				reEmitGetCallInfo();
			} else if (intent.getStringExtra("key").equals("callDetails")) {
				try {
					JSONObject jsonObjDetails = new JSONObject(
							intent.getStringExtra("Data"));
					callDetailsListener(jsonObjDetails);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	ApiResultCallback callbackAddParticipant = new ApiResultCallback() {

		@Override
		public void getResult_Callback(String result, int responseCode) {

			try {
				boolean isModerator = false;

				if (modelOrganiser != null) {

					if (modelOrganiser.status != null
							&& !modelOrganiser.status.trim().equals("")
							&& modelOrganiser.status.trim().equalsIgnoreCase(
									"joined")) {
						isModerator = true;
					}

				}

				// Adding participants is only processed when the organiser's status is "joined".
				// Otherwise the user is told to join first.
				if (isModerator) {

					// A 410 response skips all handling; the progress dialog is still hidden
					// below.
					if (responseCode != 410) {

						// 303 and 400 get a generic error, and the body is not parsed.
						if (responseCode == 303 || responseCode == 400) {

							Config.showWarningText(AudioConference.this, "",
									getString(R.string.error_occured));

						} else {

							try {

								JSONObject jsonObj = new JSONObject(result);
								String status = null;

								if (jsonObj.has("status")) {
									status = jsonObj.getString("status");
								}

								if (status != null
										&& !status.trim().equalsIgnoreCase("")) {
									if (status.equalsIgnoreCase("success")) {
										String status_text = "";

										JSONArray jsonArrInvalid = null;

										if (jsonObj
												.has("invalid_nums_emails")) {
											jsonArrInvalid = jsonObj
													.getJSONArray("invalid_nums_emails");
										}

										JSONObject jsonObjData = null;

										if (jsonObj.has("data")) {
											jsonObjData = jsonObj
													.getJSONObject("data");
										}

										if (jsonArrInvalid != null
												&& jsonArrInvalid.length() > 0) {
											try {
												SafeToast
														.makeText(
																AudioConference.this,
																AudioConference.this
																		.getString(R.string.unable_to_add_user),
																SafeToast.LENGTH_LONG)
														.show();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										String conference_instance_id = null;
										if (jsonObjData != null
												&& jsonObjData
														.has("conference_instance_id")) {
											conference_instance_id = jsonObjData
													.getString("conference_instance_id");

											if (conference_instance_id != null
													&& conference_instance_id
															.trim()
															.equals(instanceIdInit)) {

												JSONArray jsonArrInfo = null;

												if (jsonObjData
														.has("participant_info")) {
													jsonArrInfo = jsonObjData
															.getJSONArray("participant_info");
												}

												ArrayList<ParticipantInfo> participantInfoList = new ArrayList<>();
												if (jsonArrInfo != null
														&& jsonArrInfo.length() > 0) {

													for (int k = 0; k < jsonArrInfo
															.length(); k++) {
														ParticipantInfo objInfo = new ParticipantInfo();
														JSONObject jsonObjInfo = jsonArrInfo
																.getJSONObject(k);

														String participant_id = "";
														String conference_participant_id = "";
														String mobile_number = "";
														String email_id = "";
														String participant_name = "";
														long id = 0;

														if (jsonObjInfo
																.has("participant_id")) {
															participant_id = jsonObjInfo
																	.getString("participant_id");
														}

														if (jsonObjInfo
																.has("conference_participant_id")) {
															conference_participant_id = jsonObjInfo
																	.getString("conference_participant_id");
														}

														if (jsonObjInfo
																.has("mobile_number")) {
															mobile_number = jsonObjInfo
																	.getString("mobile_number");
														}

														if (jsonObjInfo
																.has("email_id")) {
															email_id = jsonObjInfo
																	.getString("email_id");
														}

														if (jsonObjInfo
																.has("participant_name")) {
															participant_name = jsonObjInfo
																	.getString("participant_name");
														}

														try {
															id = Long
																	.parseLong(conference_participant_id);
														} catch (Exception e) {

														}

														// Entries without a conference_participant_id are
														// dropped. When that id is not numeric, the entry is
														// still kept with id 0, and the raw string goes into
														// the temp parameter.
														if (conference_participant_id != null
																&& !conference_participant_id
																		.trim()
																		.equalsIgnoreCase(
																				"")) {
															objInfo.setParticipantId(participant_id);
															objInfo.setMobileNumber(mobile_number);
															objInfo.setEmailId(email_id);
															objInfo.setName(participant_name);
															objInfo.setId(id);
															objInfo.setTempParameter(conference_participant_id);

															participantInfoList
																	.add(objInfo);
														}

													}

												}

												if (participantInfoList != null
														&& participantInfoList.size() > 0) {

													try {
														// Waits one second before the call maps are checked.
														// This blocks whichever thread delivers the
														// callback.
														Thread.sleep(1000);
													} catch (Exception e) {
														e.printStackTrace();
													}

													SecuredSharedPreferences securedSharedPreferences = NowConferApplication
															.getSecuredSharedPreferences();
													String session_id = securedSharedPreferences
															.getString("session_id", "");
													String employee_id = securedSharedPreferences
															.getString("employee_id",
																	"");

													String participant_id = "";

													boolean showNoticeToDial = false;

													List<ParticipantInfo> participantInfoListTemp = new ArrayList<>();

													for (ParticipantInfo objPI : participantInfoList) {
														// Reset on each pass so the organizer check never
														// uses the id from the previous participant.
														participant_id = "";

														try {

															JSONObject jsonObjAdd = new JSONObject();
															jsonObjAdd.put(
																	"session_id",
																	session_id);
															jsonObjAdd
																	.put("instance_id",
																			instanceIdInit);
															jsonObjAdd.put(
																	"user_agent", "0");
															jsonObjAdd.put("user_id",
																	employee_id);

															participant_id = objPI
																	.getParticipantId();

															jsonObjAdd.put(
																	"participant_id",
																	""
																			+ objPI.getTempParameter());
															jsonObjAdd
																	.put("moderator_flag",
																			"0");

															// A participant counts as already in the conference
															// when its conference participant id is a key in
															// onCallMap or offCallMap, either as it is or with
															// the "m_" prefix. It also counts when its
															// participant_id, plain or with "m_", equals the
															// organizer id. Only the rest are dialed.
															String participantEmitParams = "" + objPI.getTempParameter();
															boolean isJoined = false;
															if (onCallMap != null
																	&& onCallMap.containsKey(participantEmitParams)) {
																isJoined = true;
															}
															if (offCallMap != null
																	&& offCallMap
																			.containsKey(participantEmitParams)) {
																isJoined = true;
															}
															if (modelConference != null
																	&& modelConference.organizer_id != null
																	&& !modelConference.organizer_id
																			.trim()
																			.equals("")) {
																if (participant_id
																		.trim()
																		.equals(modelConference.organizer_id)) {
																	isJoined = true;
																}
															}

															participantEmitParams = "m_"
																	+ objPI.getTempParameter();

															if (onCallMap != null
																	&& onCallMap
																			.containsKey(participantEmitParams)) {
																isJoined = true;
															}
															if (offCallMap != null
																	&& offCallMap
																			.containsKey(participantEmitParams)) {
																isJoined = true;
															}
															if (modelConference != null
																	&& modelConference.organizer_id != null
																	&& !modelConference.organizer_id
																			.trim()
																			.equals("")) {
																if (("m_" + participant_id)
																		.trim()
																		.equals(modelConference.organizer_id)) {
																	isJoined = true;
																}
															}

															if (!isJoined) {

																// The "wait for added participants" notice is shown
																// at most once per response, however many
																// participants still need dialing.
																if (!showNoticeToDial) {
																	try {
																		SafeToast
																				.makeText(
																						AudioConference.this,
																						getString(R.string.wait_added_participants),
																						SafeToast.LENGTH_LONG)
																				.show();
																		showNoticeToDial = true;
																	} catch (Exception e) {

																	}
																}

																participantInfoListTemp
																		.add(objPI);

															}

														} catch (Exception e) {
															e.printStackTrace();
														}

													}

													if (participantInfoListTemp != null
															&& participantInfoListTemp
																	.size() > 0) {
														dialAllParticipants(participantInfoListTemp);
													}

												}
											}
										} else {
											if (jsonObj.has("status_text")) {
												status_text = jsonObj
														.getString("status_text");
											}

											Config.showWarningText(
													AudioConference.this,
													"Error", status_text);
										}

									} else if (status != null
											&& !status.trim().equalsIgnoreCase("")) {
										if (status.equalsIgnoreCase("error")
												|| status
														.equalsIgnoreCase("failure")) {
											String status_text = "";
											if (jsonObj.has("status_text")) {
												status_text = jsonObj
														.getString("status_text");
											}

											Config.showWarningText(
													AudioConference.this,
													"Error", status_text);
										}

									}

								}
							} catch (Exception e) {
								e.printStackTrace();
								Config.showWarningText(AudioConference.this,
										"Failure",
										getString(R.string.error_occured));
							}
						}

					}

				} else {
					try {
						SafeToast
								.makeText(
										AudioConference.this,
										getResources()
												.getString(
														R.string.join_conference_to_dial),
										SafeToast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				hideProgressDialog();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	ApiResultCallback callbackCheckConfBalance = new ApiResultCallback() {

		@Override
		public void getResult_Callback(String result, int responseCode) {

			// 410, 303 and 400 leave the balance banner unchanged.
			if (responseCode != 410) {

				if (responseCode != 303 && responseCode != 400) {

					try {

						JSONObject jsonObj = new JSONObject(result);
						String status = null;

						if (jsonObj.has("status")) {
							status = jsonObj.getString("status");
						}

						if (status != null
								&& !status.trim().equalsIgnoreCase("")) {
							if (status.equalsIgnoreCase("success")) {

								JSONObject jsonObjData = null;

								if (jsonObj.has("data")) {
									jsonObjData = jsonObj.getJSONObject("data");
								}

								if (jsonObjData != null
										&& jsonObjData.length() > 0) {
									String data_balance = "";
									String pstn_balance = "";
									String conference_dial_type = "";

									if (jsonObjData != null
											&& jsonObjData.length() > 0) {

										if (jsonObjData.has("data_balance")) {
											data_balance = jsonObjData
													.getString("data_balance");
										}

										if (jsonObjData.has("pstn_balance")) {
											pstn_balance = jsonObjData
													.getString("pstn_balance");
										}

										if (jsonObjData
												.has("conference_dial_type")) {
											conference_dial_type = jsonObjData
													.getString("conference_dial_type");
										}

										LinearLayout layout = (LinearLayout) findViewById(R.id.wallet_balance_ll);
										boolean canStartConference = false;

										double dataBalance = Utility
												.convertStringToDouble(data_balance);
										double pstnBalance = Utility
												.convertStringToDouble(pstn_balance);

										if (conference_dial_type != null
												&& !conference_dial_type.trim()
														.equals("")) {

											// Dial type "3" needs either balance above zero, "2"
											// needs a PSTN balance and "1" needs a data balance.
											// Any other or empty type leaves canStartConference
											// false, so the low-balance banner is shown.
											if (conference_dial_type.trim()
													.equals("3")) { // both
												if (dataBalance > 0
														|| pstnBalance > 0) {
													canStartConference = true;
												}
											} else if (conference_dial_type
													.trim().equals("2")) { // pstn
												if (pstnBalance > 0) {
													canStartConference = true;
												}
											} else if (conference_dial_type
													.trim().equals("1")) { // data
												if (dataBalance > 0) {
													canStartConference = true;
												}
											}

										}

										// On enough balance the conference starts and the banner
										// is hidden. Otherwise the banner shows the low-balance
										// text.
										if (canStartConference) {
											performStartConferenceOperations();

											layout.setVisibility(View.GONE);
										} else {
											layout.setVisibility(View.VISIBLE);
											TextView txtBalance = (TextView) layout
													.findViewById(R.id.wallet_balance);
											txtBalance
													.setText(getResources()
															.getString(
																	R.string.low_balance_calls));
										}

									}

								}

							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			// Runs for every response code, including 410 and unparseable bodies.
			hideProgressDialog();

		}
	};
		

    /**
     * Puts the audio manager into in-call mode, then mirrors the current speakerphone state into
     * modelLoginUser and the speaker label and icon. Any failure is only logged and leaves the
     * label unchanged.
     */
    private void checkSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            modelLoginUser.isSpeakerOn = audioManager.isSpeakerphoneOn();
            if (modelLoginUser.isSpeakerOn) {
                txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_withsolidbg), null, null);
                txtSpeaker.setText("Speaker On");
            } else {
                txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_round), null, null);
                txtSpeaker.setText("Speaker");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        isNewIntentCalled = true;

        try {
            // Lists are reset and reloaded only when nothing is loaded yet or the incoming
            // instance id differs, ignoring case. A repeat intent for the same conference keeps
            // the current lists. A missing extra also counts as different, because
            // equalsIgnoreCase(null) is false.
            if (modelConference == null || !modelConference._id.equalsIgnoreCase(intent.getStringExtra("instanceId"))) {
                callConfInfo = true;
                onCallParticipants = new ArrayList<>();
                offCallParticipants = new ArrayList<>();
                onCallMap = new HashMap<>();
                offCallMap = new HashMap<>();
                // The adapters still point at the old lists until showOnCallParticipants or
                // showOffCallParticipants builds new ones, so the stale rows are cleared here.
                recyclerViewOnCall.removeAllViewsInLayout();
                recyclerViewOffCall.removeAllViewsInLayout();
                makeConferencesRequestById(intent.getStringExtra("instanceId"), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_conference);

        // Keeps the display awake for as long as the call screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSocket = NowConferService.getSocketInstance();
        isRunning = true;
        setStatusBarGradiant(this);
        sp = NowConferApplication.getSecuredSharedPreferences();
        employeeId = sp.getString("employee_id", "");
        modelOrganiser = new Contact("", "");
        // The logged-in user is built from stored name and id, and both fall back to empty strings
        // when absent.
        modelLoginUser = new Contact(sp.getString("employee_name", ""), sp.getString("employee_id", ""));
        recyclerViewOnCall = (RecyclerView) findViewById(R.id.recyclerViewOnCall);
        recyclerViewOffCall = (RecyclerView) findViewById(R.id.recyclerViewOffCall);
        txtConnectedOn = (TextView) findViewById(R.id.txtConnectedOn);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        txtHangup = (TextView) findViewById(R.id.txtHangup);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtSpeaker = (TextView) findViewById(R.id.txtSpeaker);
        txtMuteUnmute = (TextView) findViewById(R.id.txtMuteUnmute);
        txtCallme = (TextView) findViewById(R.id.txtCallme);
        txtCallDuration = (TextView) findViewById(R.id.txtCallDuration);
        txtStartConference = (TextView) findViewById(R.id.txtStartConference);
        layoutMuteHangupConference = findViewById(R.id.layoutMuteHangupConference);
        txtTrying = (TextView) findViewById(R.id.txtTrying);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        btnMuteAll = (Button) findViewById(R.id.btnMuteAll);
        imgNoParticipants = (ImageView) findViewById(R.id.imgNoParticipants);
        btnEndConference = (Button) findViewById(R.id.btnEndConference);
        txtHangup.setOnClickListener(this);
        btnMuteAll.setOnClickListener(this);
        txtSpeaker.setOnClickListener(this);
        btnEndConference.setOnClickListener(this);

        txtMuteUnmute.setOnClickListener(this);
        imgAddContact = (ImageView) findViewById(R.id.imgAddContact);
        imgAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivityPermissionDispatcher.showContactsWithCheck(AudioConference.this);
            }
        });

        txtCallme.setOnClickListener(this);
        txtStartConference.setOnClickListener(this);
        txtUserName.setText(sp.getString("employee_name", ""));
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AudioConference.this.onBackPressed();
            }
        });

        // Both lists use a one-column grid, so rows stack vertically like a linear list.
        NpaGridLayoutManager manager = new NpaGridLayoutManager(this, 1);
        NpaGridLayoutManager managerOffCall = new NpaGridLayoutManager(this, 1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AudioConference.this);

        recyclerViewOnCall.setLayoutManager(manager);
        linearLayoutManager = new LinearLayoutManager(AudioConference.this);
        DividerItemDecoration dividerItemDecoration = null;
        dividerItemDecoration = new DividerItemDecoration(
                recyclerViewOnCall.getContext());
        // Each list gets its own spacing and divider decoration. Adding them again would stack
        // extra spacing.
        recyclerViewOnCall.addItemDecoration(new VerticalSpaceItemDecoration(4));
        recyclerViewOnCall.addItemDecoration(dividerItemDecoration);

        recyclerViewOffCall.setLayoutManager(managerOffCall);
        dividerItemDecoration = null;
        dividerItemDecoration = new DividerItemDecoration(
                recyclerViewOffCall.getContext());
        recyclerViewOffCall.addItemDecoration(new VerticalSpaceItemDecoration(4));
        recyclerViewOffCall.addItemDecoration(dividerItemDecoration);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
        recyclerViewOnCall.setAdapter(membersAdapter);

        OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
        recyclerViewOffCall.setAdapter(OffCallAdapter);

        String instanceID = getIntent().getStringExtra("instanceId");
        organizer_id_detected = getIntent().getStringExtra("organizer_id_detected");
        conferenceNameDetected = getIntent().getStringExtra("conferenceNameDetected");

        if (conferenceNameDetected != null && !conferenceNameDetected.trim().equals("")) {
            txtHeader.setText(conferenceNameDetected);
        }

        // Kept so the conference can be reloaded and participants added to it after returning from
        // the contacts screen.
        instanceIdInit = instanceID;
        makeConferencesRequestById(instanceID, false);

        radioOnCall = (RadioButton) findViewById(R.id.radioOnCall);
        radioOffCall = (RadioButton) findViewById(R.id.radioOffCall);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Both branches refresh the radio labels before swapping the visible list. A label
                // failure is logged and does not stop the swap.
                if (checkedId == R.id.radioOnCall) {

                    try {
                        updateRadioButtonText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showOnCallParticipants();

                } else {
                    try {
                        updateRadioButtonText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showOffCallParticipants();
                }
            }
        });

        updateRadioButtonText();

        Config.registerReceiverNotExported(this, updateTimerReceiver, new IntentFilter("confTimeUpdate"));
        Config.registerReceiverNotExported(this, audioEmitReceiver, new IntentFilter("audio_call_emit"));
        Config.registerReceiverNotExported(this, exitOnCallPage, new IntentFilter("exit_instance_on_call"));
        Config.registerReceiverNotExported(this, socketConnected, new IntentFilter("socket_connected"));
        Config.registerReceiverNotExported(this, socketDisconnected, new IntentFilter("socket_disconnected"));

        // setOnClickListener replaces the listener set earlier on imgAddContact, so taps go only
        // to selectParticipants.
        imgAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectParticipants();
            }
        });

        // Loads the device phone book off the main thread, and only when the service has none
        // cached yet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XmppConnectionService service = XmppConnectionService.getInstance();
                    if (service != null) {

                        // Getting the contacts list of device.
                        if (service.getPhoneBook() != null) {
                            new ConcurrentHashMap<>(service.getPhoneBook());
                        } else {
                            service.getPhoneBookContacts();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


        try {
            // A registration task always runs first. The check below reads the static core right
            // after execute, so it sees the state before that task has finished.
            LinphoneRegistrationAsyncTask rat = new LinphoneRegistrationAsyncTask();
            rat.execute(new JSONObject());

            // Register again unless a default proxy config is already registered.
            boolean isRegistered = false;
            if (LinphoneRegistrationAsyncTask.lc != null) {
                final LinphoneProxyConfig config = LinphoneRegistrationAsyncTask.lc.getDefaultProxyConfig();
                if (config != null && config.isRegistered()) {
                    isRegistered = true;
                }
            }
            if (!isRegistered) {
                try {
                    LinphoneRegistrationAsyncTask rat1 = new LinphoneRegistrationAsyncTask();
                    rat1.execute(new JSONObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                LinphoneRegistrationAsyncTask rat = new LinphoneRegistrationAsyncTask();
                rat.execute(new JSONObject());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // This handler is process-wide and wraps the earlier default, so uncaught exceptions on
        // threads without their own handler are logged and then passed to it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                android.util.Log.e("Error",e.getMessage());
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * An empty list shows the off-call placeholder and hides both lists. Otherwise a fresh adapter
     * is bound on every switch.
     */
    private void showOffCallParticipants() {
        if (offCallParticipants.size() == 0) {
            imgNoParticipants.setVisibility(View.VISIBLE);
            imgNoParticipants.setImageResource(R.drawable.no_part_off_call);

            recyclerViewOnCall.setVisibility(View.GONE);
            recyclerViewOffCall.setVisibility(View.GONE);
        } else {
            imgNoParticipants.setVisibility(View.GONE);

            recyclerViewOnCall.setVisibility(View.GONE);
            recyclerViewOffCall.setVisibility(View.VISIBLE);

            try {
                // The sleep blocks the calling thread, which is the UI thread when called from the
                // radio listener.
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }

            OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
            recyclerViewOffCall.setAdapter(OffCallAdapter);
            OffCallAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirror of showOffCallParticipants for the on-call list, with its own placeholder image.
     */
    private void showOnCallParticipants() {
        if (onCallParticipants.size() == 0) {
            imgNoParticipants.setVisibility(View.VISIBLE);
            imgNoParticipants.setImageResource(R.drawable.no_part_on_call);

            recyclerViewOnCall.setVisibility(View.GONE);
            recyclerViewOffCall.setVisibility(View.GONE);

        } else {
            imgNoParticipants.setVisibility(View.GONE);
            recyclerViewOnCall.setVisibility(View.VISIBLE);
            recyclerViewOffCall.setVisibility(View.GONE);


            try {
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }

            membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
            recyclerViewOnCall.setAdapter(membersAdapter);
            membersAdapter.notifyDataSetChanged();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches startActivityForResult in getParticipantInfo. Result code 1 is
        // the only result handled.
        if (requestCode == 2 && resultCode == 1) {
            try {

                // Reloads conference info only while the socket is connected and an instance id
                // was received at creation.
                if (mSocket != null && mSocket.connected()) {

                    if (instanceIdInit != null && !instanceIdInit.trim().equalsIgnoreCase("")) {
                        callConfInfo = true;
                        makeConferencesRequestById(instanceIdInit, false);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Waits one second on a background thread before sending the add request, so the
                // reload above is issued first.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {

                        }
                        try {
                            ArrayList<ParticipantInfo> selectedContacts = data.getParcelableArrayListExtra(Config.Participants);
                            if (selectedContacts != null && selectedContacts.size() > 0) {


                                try {

                                    // This runs on a worker thread, so the spinner is posted to
                                    // the UI thread.
                                    showProgressDialog_background();

                                    JSONObject jsonObject = new JSONObject();

                                    JSONArray participantInfoArray = prepareParticipantInfo(selectedContacts);
                                    // The request is sent only if at least one participant entry
                                    // was built.
                                    if (participantInfoArray != null && participantInfoArray.length() > 0) {
                                        jsonObject.put("conference_instance_id", instanceIdInit);
                                        jsonObject.put("add_participant_info", participantInfoArray);
                                        jsonObject.put("timezone", Config.getSystemTimeZoneName());
                                        new VolleyRequest().makeJsonObjectRequestOTP(AudioConference.this, jsonObject, "addParticipants", "conference/", "AudioConference", callbackAddParticipant);

                                    }
                                } catch (Exception e) {
                                    hideProgressDialog_background();
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                hideProgressDialog();
                e.printStackTrace();
            }


        }
    }

    /**
     * Builds the add-participant payload. Null entries are skipped, a null mobile number or email
     * becomes "", and one leading plus is removed, e.g. "+15550100" becomes "15550100". An entry
     * that fails JSON building is dropped while the rest are kept. The method never returns null;
     * empty input gives an empty array.
     */
    private JSONArray prepareParticipantInfo(List<ParticipantInfo> participantList) {
        JSONArray array = new JSONArray();
        try {

            for (ParticipantInfo element : participantList) {
                String mobileNumber;
                if (element != null) {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        if (element.getMobileNumber() != null) {
                            mobileNumber = element.getMobileNumber();
                        } else {
                            mobileNumber = "";
                        }

                        if (mobileNumber.startsWith("+")) {
                            mobileNumber = mobileNumber.substring(1);
                        }
                        jsonObj.put("participant_name", element.getName());
                        jsonObj.put("mobile_number", mobileNumber);
                        jsonObj.put("email_id", element.getEmailId() != null ? element.getEmailId() : "");
                        array.put(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    private void selectParticipants() {
        // Adding participants is possible only while the add icon is visible.
        if (imgAddContact.getVisibility() == View.VISIBLE) {
            getParticipantInfo();
        }
    }

    private void getParticipantInfo() {
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Off-call contacts come first, then on-call. A contact present in both lists is
                // added twice.
                List<Contact> allAddedContacts = new ArrayList<>();
                if (offCallParticipants != null && offCallParticipants.size() > 0) {
                    allAddedContacts.addAll(offCallParticipants);
                }
                if (onCallParticipants != null && onCallParticipants.size() > 0) {
                    allAddedContacts.addAll(onCallParticipants);
                }
                ArrayList<ParticipantInfo> participantInfoList = new ArrayList<>();
                if (allAddedContacts.size() > 0) {
                    for (Contact element : allAddedContacts) {
                        if (element != null) {
                            ParticipantInfo participantInfo = new ParticipantInfo();
                            participantInfo.setName(element.getDisplayName());
                            String emailId = element.getEmail_id();
                            try {
                                // Email ids may arrive URL-encoded. If decoding throws, only "%40"
                                // is turned back into "@".
                                emailId = URLDecoder.decode(element.getEmail_id(), "UTF-8");
                            } catch (Exception e) {
                                if (emailId.contains("%40")) {
                                    emailId = emailId.replaceAll("%40", "@");
                                }
                            }
                            participantInfo.setEmailId(emailId);
                            participantInfo.setMobileNumber(element.getMobile());
                            participantInfo.setParticipantId(element.getUser_id());
                            participantInfoList.add(participantInfo);
                        }
                    }
                }
                ArrayList<ParticipantInfo> arrayList = new ArrayList<>();
                if (participantInfoList.size() > 0) {
                    HashMap<Integer, ParticipantInfo> contactsMap = new HashMap<>();
                    // Keys start at 1 and follow list order.
                    int index = 0;
                    for (ParticipantInfo element : participantInfoList) {
                        index++;
                        contactsMap.put(Integer.valueOf(index), element);
                    }
                    HashMap<Integer, ParticipantInfo> updatedContacts = mapContactsWithIds(contactsMap);
                    if (updatedContacts != null && updatedContacts.size() > 0) {
                        for (int id : updatedContacts.keySet()) {
                            arrayList.add(updatedContacts.get(id));
                        }
                    } else {
                        updatedContacts.putAll(contactsMap);
                        arrayList = participantInfoList;
                    }
                    hideProgressDialog_background();
                }
                String enterprise_id = sp.getString("enterprise_id", "");
                Intent intent = null;
                // An empty, blank or literal "null" enterprise id selects the personal contacts
                // screen. Any other value selects the enterprise one.
                if (enterprise_id == null || enterprise_id.trim().equalsIgnoreCase("") || enterprise_id.trim().equalsIgnoreCase("null")) {
                    intent = new Intent(AudioConference.this, ContactsActivity.class);
                } else {
                    intent = new Intent(AudioConference.this, ContactsActivityEnterprise.class);
                }
                ArrayList<ModelSelectedContacts> selectedContactsIn = conferenceParticipants;
                intent.putExtra(Config.Participants, selectedContactsIn);
                intent.putExtra("conf_type", modelConference.call_type);
                // Tells the contacts screen it is adding to an existing conference, and that
                // already present participants cannot be removed.
                intent.putExtra("addParticipants", true);
                intent.putExtra("disableRemoval", true);
                ArrayList<ParticipantInfo> alreadyAddedParticipants = new ArrayList<>();
                if (arrayList != null && arrayList.size() > 0) {
                    for (ParticipantInfo element : arrayList) {
                        // An id of 0 means no id has been assigned yet, so a timestamp is
                        // assigned. Entries that already have an id, and null entries, are passed
                        // on unchanged.
                        if (element != null && element.getId() == 0) {
                            element.setEnterpriseId(enterprise_id);
                            element.getParticipantId();
                            // Short pause so each generated id is distinct.
                            try {
                                Thread.sleep(5);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            element.setId(System.currentTimeMillis());
                            alreadyAddedParticipants.add(element);
                        } else {
                            alreadyAddedParticipants.add(element);
                        }
                    }
                }
                intent.putParcelableArrayListExtra("alreadyAddedParticipants", alreadyAddedParticipants);
                // The result comes back to onActivityResult with request code 2.
                startActivityForResult(intent, 2);
            }
        }).start();
    }

    // Links participants to phone book contacts by email address or phone number
    private HashMap<Integer, ParticipantInfo> mapContactsWithIds(HashMap<Integer, ParticipantInfo> data_new) {
        // Every participant is copied in first, so participants with no matching contact are still
        // returned unchanged. Matched ones are the same objects, with their id replaced by the
        // contact id.
        HashMap<Integer, ParticipantInfo> participantMap = new HashMap<Integer, ParticipantInfo>();
        participantMap.putAll(data_new);

        try {
            // The phone book is taken from the first source that has data: a copy of
            // getPhoneBook(), else getPhoneBookContacts(). If both are empty, it is built
            // synchronously on this thread. With no service, nothing is matched.
            XmppConnectionService service = XmppConnectionService.getInstance();
            ConcurrentHashMap<Long, com.renrotor.nowconferlite.contacts.Contact> conHashMap = null;
            if (service != null) {
                if (service.getPhoneBook() != null) {
                    conHashMap = new ConcurrentHashMap<>(service.getPhoneBook());
                } else {
                    conHashMap = service.getPhoneBookContacts();
                }
                if(conHashMap == null || (conHashMap != null && conHashMap.size() == 0)) {
                    conHashMap = service.initilizePhoneBookContactsWithoutThread();
                }
            }
            if (conHashMap != null && conHashMap.size() > 0) {


                // data_new is consumed as participants are matched, so the caller's map shrinks.
                // Each participant can be linked to at most one contact, the first one to match in
                // iteration order.
                for (Long ids : conHashMap.keySet()) {

                    com.renrotor.nowconferlite.contacts.Contact contact = conHashMap.get(ids.longValue());
                    if(contact.getId() == 19){
                        Log.v("","");
                    }

                    // A contact with inner contacts is matched only through them, and always under
                    // the outer contact's id. The continue at the end skips the outer contact's
                    // own emails and numbers.
                    if (contact.innerContacts.size() > 0) {


                        for(com.renrotor.nowconferlite.contacts.Contact innerContact : contact.innerContacts) {
                            // Only the first email is tried. A contact that has any email is never
                            // matched by phone number.
                            if (innerContact.getEmails().size() > 0) {

                                String email = innerContact.getEmails().get(0).getAddress();

                                // The key set is copied so that data_new.remove() inside the loop
                                // does not invalidate the iteration.
                                Set<Integer> keys = new HashSet<Integer>();
                                keys.addAll(data_new.keySet());

                                // find the first participant with the same email address
                                if (keys.size() > 0) {
                                    for (int participantId : keys) {
                                        ParticipantInfo participantInfo = null;

                                        if (data_new.containsKey(participantId)) {
                                            participantInfo = data_new.get(participantId);
                                        }
                                        if (participantInfo != null && participantInfo.getEmailId() != null && participantInfo.getEmailId().trim().equals(email)) {
                                            participantInfo.setId(contact.getId());
                                            participantMap.put(participantId, participantInfo);
                                            data_new.remove(participantId);
                                            // An email links only one participant per contact. The
                                            // phone branches have no break, so one contact can
                                            // claim several participants with the same number.
                                            break;
                                        }
                                    }
                                }
                            } else if (innerContact.getPhoneNumbers().size() > 0) {
                                // The normalized number is preferred. Otherwise dashes and spaces
                                // are stripped, so "98765-43 210" becomes "9876543210".
                                String originalNumber = innerContact.getPhoneNumbers().get(0).getNormalizedNumber();
                                if (originalNumber == null) {
                                    originalNumber = innerContact.getPhoneNumbers().get(0).getNumber().replaceAll("-", "").replaceAll(" ", "");
                                }


                                Set<Integer> keys = new HashSet<Integer>();
                                keys.addAll(data_new.keySet());

                                // find participants with a matching phone number
                                if (keys.size() > 0) {
                                    for (int participantId : keys) {
                                        ParticipantInfo participantInfo = null;

                                        if (data_new.containsKey(participantId)) {
                                            participantInfo = data_new.get(participantId);
                                        }
                                        // Blank numbers and the literal text "null" are skipped.
                                        if (participantInfo != null && participantInfo.getMobileNumber() != null && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("") && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("null")) {

                                            String contactNumber = participantInfo.getMobileNumber();
                                            try {
                                                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                                                Phonenumber.PhoneNumber parsedContactNumber = null;
                                                try {
                                                    // An empty region only parses numbers that carry a
                                                    // country code. If parsing fails, a missing "+" is
                                                    // added and parsing is tried once more. Numbers that
                                                    // still fail are skipped.
                                                    parsedContactNumber = phoneUtil.parse(contactNumber, "");
                                                } catch (Exception d) {
                                                    if (!contactNumber.startsWith("+")) {
                                                        contactNumber = ("+" + contactNumber);
                                                        try {
                                                            parsedContactNumber = phoneUtil.parse(contactNumber, "");
                                                        } catch (Exception f) {

                                                        }
                                                    }
                                                }
                                                if (parsedContactNumber == null)
                                                    continue;

                                                String internationalNumber = phoneUtil.format(parsedContactNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                                // The text before the first space is the country
                                                // code, and the rest with spaces removed is the
                                                // national number. For example, "+91 98765 43210"
                                                // gives countryCode "91" and nationalNumber
                                                // "9876543210".
                                                String countryCode = internationalNumber.substring(0, internationalNumber.indexOf(" ")).replace("+", "").trim();
                                                String nationalNumber = internationalNumber.substring(internationalNumber.indexOf(" ") + 1).replaceAll(" ", "");

                                                // With the example numbers, this accepts
                                                // "9876543210" or "09876543210". The next check
                                                // accepts "+919876543210".
                                                if (nationalNumber.equals(originalNumber) || ("0" + nationalNumber).equals(originalNumber)) {
                                                    participantInfo.setId(contact.getId());
                                                    participantMap.put(participantId, participantInfo);
                                                    data_new.remove(participantId);
                                                } else if (("+" + countryCode + "" + nationalNumber).equalsIgnoreCase(originalNumber)) {
                                                    participantInfo.setId(contact.getId());
                                                    participantMap.put(participantId, participantInfo);
                                                    data_new.remove(participantId);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                android.util.Log.e("ConfInfo", "", e);
                                            }

                                        }
                                    }
                                }

                            }
                        }

                        continue;
                    }


                    if (contact.getEmails().size() > 0) {

                        String email = contact.getEmails().get(0).getAddress();

                        Set<Integer> keys = new HashSet<Integer>();
                        keys.addAll(data_new.keySet());

                        // find the first participant with the same email address
                        if (keys.size() > 0) {
                            for (int participantId : keys) {
                                ParticipantInfo participantInfo = null;

                                if (data_new.containsKey(participantId)) {
                                    participantInfo = data_new.get(participantId);
                                }
                                if (participantInfo != null && participantInfo.getEmailId() != null && participantInfo.getEmailId().trim().equals(email)) {
                                    participantInfo.setId(contact.getId());
                                    participantMap.put(participantId, participantInfo);
                                    data_new.remove(participantId);
                                    break;
                                }
                            }
                        }

                    } else if (contact.getPhoneNumbers().size() > 0) {
                        String originalNumber = contact.getPhoneNumbers().get(0).getNormalizedNumber();
                        if (originalNumber == null) {
                            originalNumber = contact.getPhoneNumbers().get(0).getNumber().replaceAll("-", "").replaceAll(" ", "");
                        }


                        Set<Integer> keys = new HashSet<Integer>();
                        keys.addAll(data_new.keySet());

                        // find participants with a matching phone number
                        if (keys.size() > 0) {
                            for (int participantId : keys) {
                                ParticipantInfo participantInfo = null;

                                if (data_new.containsKey(participantId)) {
                                    participantInfo = data_new.get(participantId);
                                }
                                if (participantInfo != null && participantInfo.getMobileNumber() != null && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("") && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("null")) {

                                    String contactNumber = participantInfo.getMobileNumber();
                                    try {
                                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                                        Phonenumber.PhoneNumber parsedContactNumber = null;
                                        try {
                                            parsedContactNumber = phoneUtil.parse(contactNumber, "");
                                        } catch (Exception d) {
                                            if (!contactNumber.startsWith("+")) {
                                                contactNumber = ("+" + contactNumber);
                                                try {
                                                    parsedContactNumber = phoneUtil.parse(contactNumber, "");
                                                } catch (Exception f) {

                                                }
                                            }
                                        }
                                        // Skips only this participant. The contact goes on to be
                                        // compared with the remaining participants.
                                        if (parsedContactNumber == null)
                                            continue;

                                        String internationalNumber = phoneUtil.format(parsedContactNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                        String countryCode = internationalNumber.substring(0, internationalNumber.indexOf(" ")).replace("+", "").trim();
                                        String nationalNumber = internationalNumber.substring(internationalNumber.indexOf(" ") + 1).replaceAll(" ", "");

                                        if (nationalNumber.equals(originalNumber) || ("0" + nationalNumber).equals(originalNumber)) {
                                            participantInfo.setId(contact.getId());
                                            participantMap.put(participantId, participantInfo);
                                            data_new.remove(participantId);
                                        } else if ((countryCode + "" + nationalNumber).equals(originalNumber) || ("+" + countryCode + "" + nationalNumber).equals(originalNumber)) {
                                            participantInfo.setId(contact.getId());
                                            participantMap.put(participantId, participantInfo);
                                            data_new.remove(participantId);
                                        }
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                        android.util.Log.e("ConfInfo", "", e);
                                    }

                                }
                            }
                        }


                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends matching early. The participants linked so far keep their new ids,
            // and the rest are returned as they were.
            e.printStackTrace();
            android.util.Log.e("ConfInfo", "", e);
        }

        return participantMap;
    }

    /**
     * Both participant lists must be set before this is called.
     */
    private void updateRadioButtonText() {
        String offCallText = "OFF CALL    "+offCallParticipants.size();
        String onCallText = "ON CALL    "+onCallParticipants.size();

        Spannable WordtoSpan = new SpannableString(offCallText);
        // This bolds everything after the last "L", that is, the spacing and the count. In "OFF
        // CALL    3" the last "L" is at index 7, so bolding starts at 8. In "ON CALL    3" it
        // starts at 7.
        int startIndexOfLink = offCallText.lastIndexOf("L") + 1;
        if(startIndexOfLink != -1)
            WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndexOfLink+0, offCallText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        radioOffCall.setText(WordtoSpan);

        WordtoSpan = new SpannableString(onCallText);
        startIndexOfLink = onCallText.lastIndexOf("L") + 1;
        if(startIndexOfLink != -1)
            WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndexOfLink+0, onCallText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        radioOnCall.setText(WordtoSpan);

    }

    private void getConfInfo(String instanceId) {
        try {
            // A disconnected socket is replaced with the service's current instance before use.
            if(mSocket == null || !mSocket.connected()) {
                mSocket = NowConferService.getSocketInstance();
            }
            if(instanceId != null && !instanceId.trim().equalsIgnoreCase("")) {
                JSONObject obj = new JSONObject();

                SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
                String sessionId = prefs.getString("session_id", "");
                String employeeId = prefs.getString("employee_id", "");

                // Without a stored session id, or without a connected socket, the request is
                // dropped without any retry or error.
                if(sessionId != null && !sessionId.trim().equalsIgnoreCase("")) {
                    obj.put("session_id", sessionId);
                    obj.put("instance_id", instanceId);
                    obj.put("user_agent", "0");
                    obj.put("user_id", employeeId);
                    obj.put("device_id", NowConferApplication.getDeviceId_2());


                    if (mSocket != null && mSocket.connected()) {
                        mSocket.emit("getConfInfo", obj);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void makeConferencesRequestById(String instanceId, boolean first_connect) {

        try {
            // callConfInfo makes this a one-shot request. It is cleared only after both emits
            // succeed, so a call made while offline or without a session can be repeated later.
            if (callConfInfo && instanceId != null && !instanceId.trim().equalsIgnoreCase("")) {
                // The instance id is recorded even when no request ends up being sent.
                instanceIdInit = instanceId;
                JSONObject obj = new JSONObject();

                SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
                String sessionId = prefs.getString("session_id", "");
                String employeeId = prefs.getString("employee_id", "");

                if (sessionId != null && !sessionId.trim().equalsIgnoreCase("")) {
                    obj.put("session_id", sessionId);
                    obj.put("instance_id", instanceId);
                    obj.put("user_agent", "0");
                    obj.put("user_id", employeeId);
                    obj.put("device_id", NowConferApplication.getDeviceId_2());


                    if (mSocket != null && mSocket.connected()) {
                        try {
                            mSocket.id();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // joinRoom is sent before getConfInfo on the same socket.
                        mSocket.emit("joinRoom", obj);
                        mSocket.emit("getConfInfo", obj);
                        callConfInfo = false;

                    } else {
                        // If the socket is down, the current socket is fetched once and tried once
                        // more. If that also fails, callConfInfo stays set.
                        mSocket = NowConferService.getSocketInstance();
                        if (mSocket != null && mSocket.connected()) {
                            try {
                                mSocket.id();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mSocket.emit("joinRoom", obj);
                            mSocket.emit("getConfInfo", obj);
                            callConfInfo = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    // status bar colouring for Lollipop and above
    @TargetApi(21)
    public static void setStatusBarGradiant(Activity activity) {
        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
        // keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
            // Without this flag the window ignores setStatusBarColor, and the colors would not
            // show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
        }
    }

    /**
     * The socket listeners this screen has registered, by event. Registering an event again
     * replaces this screen's earlier listener for it, and onDestroy removes them all.
     */
    private final HashMap<String, Emitter.Listener> socketListeners = new HashMap<>();

    private void onSocket(String event, Emitter.Listener listener) {
        Emitter.Listener previous = socketListeners.put(event, listener);
        if (previous != null) {
            mSocket.off(event, previous);
        }
        mSocket.on(event, listener);
    }

    /**
     * Registers the five socket listeners that drive this screen. Each replaces the one this screen
     * registered for its event before, so calling this again on a resume or reconnect leaves one
     * handler per event. Handlers run on the socket client's thread, not the main
     * thread, which is why the list swaps are posted with runOnUiThread.
     */
    private void makeSocketConnectionsOn() {
        try {
            // Waits 200 ms on the calling thread first. An interrupt is ignored and registration
            // still goes ahead.
            Thread.sleep(200);
        } catch (Exception ex) {

        }


        // Without a socket, nothing is registered and no later event updates this screen.
        if (mSocket != null) {

            // The payload is the bare conference id as a string. Only a non-blank id that matches
            // instanceIdInit, with surrounding spaces ignored on both sides, triggers getConfInfo
            // for that id. Anything else is dropped, including a payload whose cast to String
            // fails.
            onSocket("confDisconnected", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final String confId;
                    try {
                        if (args != null) {
                            if (args.length > 0) {
                                confId = (String) args[0];
                                if (confId != null) {
                                    if (!confId.trim().equals("")) {
                                        if (instanceIdInit != null) {
                                            if (!instanceIdInit.trim().equals("")) {
                                                if (confId.trim().equals(instanceIdInit.trim())) {
                                                    getConfInfo(confId.trim());
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
            });
            // A participant is being dialled. The entry is looked up in the off-call map under up
            // to three keys, and the one found is placed in the off-call list with status
            // "trying". The on-call map is not searched, so a participant only present there is
            // not affected.
            onSocket("dialParticipantDialling", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        // A missing argument or a payload that is not a JSONObject throws here.
                        // The catch at the end prints it and the event is dropped.
                        JSONObject json = (JSONObject) args[0];
                        if (json != null) {
                            if (json.length() > 0) {

                                String instance_id;
                                if (json.has("instance_id")) {
                                    // Missing fields default to "". On Android, getString also
                                    // returns a JSON number as its text, so numeric ids compare as
                                    // strings below.
                                    instance_id = json.getString("instance_id");
                                } else {
                                    instance_id = "";
                                }
                                String participant_id;
                                if (json.has("participant_id")) {
                                    participant_id = json.getString("participant_id");
                                } else {
                                    participant_id = "";
                                }
                                if (json.has("call_status_id")) {
                                    json.getString("call_status_id");
                                }

                                if (json.has("moderator_flag")) {
                                    json.getString("moderator_flag");
                                }

                                final String user_id;
                                if (json.has("user_id")) {
                                    user_id = json.getString("user_id");
                                } else {
                                    user_id = "";
                                }

                                if (instance_id != null) {
                                    if (!instance_id.trim().equals("")) {
                                        // The literal text "null", in any case, counts as no
                                        // instance, the same as a blank one.
                                        if (!instance_id.trim().equalsIgnoreCase("null")) {


                                            if (instanceIdInit != null) {
                                                if (!instanceIdInit.trim().equals("")) {


                                                    // Matching here ignores case as well as surrounding
                                                    // spaces.
                                                    if (instance_id.trim().equalsIgnoreCase(instanceIdInit.trim())) {

                                                        Contact updateModel = null;
                                                        // The lookups and moves below run on these copies on
                                                        // the socket thread. The fields themselves are
                                                        // reassigned only inside the UI-thread runnable.
                                                        final HashMap<String, Contact> offCallMapTemp = new HashMap<>();
                                                        final HashMap<String, Contact> onCallMapTemp = new HashMap<>();
                                                        offCallMapTemp.putAll(offCallMap);
                                                        onCallMapTemp.putAll(onCallMap);
                                                        // Lookup order is the participant id as given, then
                                                        // "m_" plus it, then "m_" plus user_id. For a
                                                        // moderator with participant id 17 and user id 42,
                                                        // stored as "m_42", the first two miss and the third
                                                        // hits. When a later key hits, participant_id is
                                                        // rewritten to that key, so the put and remove below
                                                        // act on the entry that was found.
                                                        if (offCallMapTemp.size() > 0 && offCallMapTemp.containsKey(participant_id)) {
                                                            updateModel = offCallMapTemp.get(participant_id);
                                                        } else {
                                                            String key1 = "m_" + participant_id;
                                                            if (offCallMapTemp.size() > 0 && offCallMapTemp.containsKey(key1)) {
                                                                updateModel = offCallMapTemp.get(key1);
                                                                participant_id = key1;
                                                            } else {
                                                                String key2 = "m_" + user_id;
                                                                if (offCallMapTemp.size() > 0 && offCallMapTemp.containsKey(key2)) {
                                                                    updateModel = offCallMapTemp.get(key2);
                                                                    participant_id = key2;
                                                                } else {
                                                                    // No list entry matched. confInfo and callEvents
                                                                    // keep the login user out of both maps, so the login
                                                                    // user is recognised here only through the member id
                                                                    // confInfo stored in their added_by. For them the
                                                                    // screen switches to the "trying" view and hides the
                                                                    // call-me, start, speaker, hang-up and mute
                                                                    // controls.
                                                                    if (modelLoginUser != null) {
                                                                        if (modelLoginUser.getAdded_by() != null) {
                                                                            if (modelLoginUser.getAdded_by().trim().equalsIgnoreCase(participant_id.trim())) {
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        txtTrying.setVisibility(View.VISIBLE);
                                                                                        txtCallme.setVisibility(View.GONE);
                                                                                        txtStartConference.setVisibility(View.GONE);

                                                                                        txtSpeaker.setVisibility(View.GONE);
                                                                                        txtHangup.setVisibility(View.GONE);
                                                                                        txtMuteUnmute.setVisibility(View.GONE);

                                                                                    }
                                                                                });

                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // Without a matched entry nothing else changes: not
                                                        // hasConferenceStarted, not the maps, not the lists.
                                                        if (updateModel != null) {


                                                            // updateModel is the shared Contact, so this status
                                                            // is visible through the current off-call map even
                                                            // before the swap.
                                                            updateModel.status = "trying";
                                                            hasConferenceStarted = true;
                                                            // The put goes under the key that was found, so the
                                                            // entry stays under its existing key rather than
                                                            // being duplicated.
                                                            offCallMapTemp.put(participant_id, updateModel);


                                                            // Removing the same key from the on-call copy keeps
                                                            // the entry in one list only.
                                                            if (onCallMapTemp.size() > 0) {
                                                                if (onCallMapTemp.containsKey(participant_id)) {
                                                                    onCallMapTemp.remove(participant_id);
                                                                }
                                                            }
                                                            final ArrayList<Contact> offCallParticipantsTemp = new ArrayList<>();
                                                            final ArrayList<Contact> onCallParticipantsTemp = new ArrayList<>();
                                                            offCallParticipantsTemp.clear();
                                                            onCallParticipantsTemp.clear();
                                                            if (offCallMapTemp.size() > 0) {
                                                                for (Contact value : offCallMapTemp.values()) {
                                                                    offCallParticipantsTemp.add(value);
                                                                }
                                                            }
                                                            if (onCallMapTemp.size() > 0) {
                                                                for (Contact value : onCallMapTemp.values()) {
                                                                    onCallParticipantsTemp.add(value);
                                                                }
                                                            }
                                                            // Maps, sorted lists and fresh adapters are all set
                                                            // on the UI thread. The start option is passed
                                                            // false, as after every single-participant event.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    onCallMap = onCallMapTemp;
                                                                    offCallMap = offCallMapTemp;

                                                                    if (offCallParticipantsTemp != null) {
                                                                        sortArrayList(offCallParticipantsTemp);
                                                                        try {
                                                                            Thread.sleep(200);
                                                                        } catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }
                                                                        offCallParticipants = offCallParticipantsTemp;
                                                                        // A new adapter is built for each swap rather than
                                                                        // handing the new list to the old one.
                                                                        OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
                                                                        recyclerViewOffCall.setAdapter(OffCallAdapter);
                                                                        OffCallAdapter.notifyDataSetChanged();
                                                                    }
                                                                    if (onCallParticipantsTemp != null) {
                                                                        sortArrayList(onCallParticipantsTemp);
                                                                        try {
                                                                            Thread.sleep(200);
                                                                        } catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }
                                                                        onCallParticipants = onCallParticipantsTemp;
                                                                        membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
                                                                        recyclerViewOnCall.setAdapter(membersAdapter);
                                                                        membersAdapter.notifyDataSetChanged();
                                                                    }
                                                                    refreshOptions(false);
                                                                }
                                                            });

                                                        }


                                                    }
                                                }

                                            }
                                        }

                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Full conference snapshot. It is applied on top of copies of the current maps. Every
            // entry in details is added or moved, but a participant already in a map and absent
            // from details stays where it was. A snapshot therefore never shrinks either list.
            onSocket("confInfo", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // This stays true when details is absent or empty, or when parsing throws.
                    // Only a non-empty participant list turns it off.
                    boolean enableStartButton = true;
                    final ArrayList<Contact> offCallParticipantsTemp = new ArrayList<>();
                    final ArrayList<Contact> onCallParticipantsTemp = new ArrayList<>();
                    final HashMap<String, Contact> offCallMapTemp = new HashMap<>();
                    final HashMap<String, Contact> onCallMapTemp = new HashMap<>();
                    offCallMapTemp.putAll(offCallMap);
                    onCallMapTemp.putAll(onCallMap);


                    try {


                        // Created on first use so that the conference id and organiser fields
                        // below have an object to go into.
                        if (modelConference == null) {
                            modelConference = new ModelConferenceParams();
                        }
                        JSONObject json = (JSONObject) args[0];

                        android.util.Log.v("ConfInfo Info Audio", json.toString());

                        if (json != null) {
                            if (json.length() > 0) {
                                String id;
                                if (json.has("instance_id")) {
                                    id = json.getString("instance_id");
                                } else {
                                    id = "";
                                }
                                String status;
                                if (json.has("status")) {
                                    status = json.getString("status");
                                } else {
                                    status = "";
                                }
                                String name;
                                if (json.has("name")) {
                                    name = json.getString("name");
                                } else {
                                    name = "";
                                }
                                JSONArray details = null;
                                if (json.has("details")) {
                                    json.getString("details");
                                    details = json.getJSONArray("details");

                                }


                                if (id != null) {

                                    if (instanceIdInit != null) {

                                        if (!id.trim().equalsIgnoreCase("")) {
                                            if (!instanceIdInit.trim().equalsIgnoreCase("")) {
                                                if (id.trim().equals(instanceIdInit)) {

                                                    boolean hasFinished = false;
                                                    if (status != null) {
                                                        try {
                                                            // Conference status "3" is the completed state, the
                                                            // same code mapped to "completed" further down. It
                                                            // counts as finished only when details lists no
                                                            // participants. With entries still listed, it is
                                                            // applied as an ordinary snapshot.
                                                            if (status.trim().equals("3")) {
                                                                if (details == null || details.length() == 0) {
                                                                    hasFinished = true;
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            try {
                                                                                SafeToast.makeText(AudioConference.this, AudioConference.this.getResources().getString(R.string.conference_ended), Toast.LENGTH_SHORT).show();
                                                                            } catch (Exception ex) {
                                                                                ex.printStackTrace();
                                                                            }
                                                                            // The timer stop and flag reset run on the UI
                                                                            // thread after the toast, before onBackPressed.
                                                                            NowConferApplication.stopDataCallTimer();
                                                                            isTimerRunning = false;
                                                                            onBackPressed();
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }

                                                    }

                                                    // Once the conference is finished, participant
                                                    // parsing is skipped. Execution still reaches the
                                                    // list rebuild after the outer try, which reassigns
                                                    // the unchanged copies and calls refreshOptions with
                                                    // true.
                                                    if (!hasFinished) {
                                                        try {
                                                            // The server address is taken only when
                                                            // allowFreeswitchIp is set. A snapshot without the
                                                            // key then clears it to "".
                                                            if (allowFreeswitchIp) {
                                                                String fs;
                                                                if (json.has("freeswitch_ip")) {
                                                                    fs = json.getString("freeswitch_ip");
                                                                } else {
                                                                    fs = "";
                                                                }
                                                                freeswitch_ip = fs;
                                                            }

                                                            // The outer try wraps this whole loop, so an
                                                            // exception on one entry stops all later entries.
                                                            // Entries already applied to the copies are kept and
                                                            // are still swapped in below.
                                                            if (details != null) {
                                                                if (details.length() > 0) {

                                                                    // a participant list keeps the start option off
                                                                    enableStartButton = false;
                                                                    offCallParticipantsTemp.clear();
                                                                    onCallParticipantsTemp.clear();
                                                                    for (int i = 0; i < details.length(); i++) {
                                                                        JSONObject jsonB = details.getJSONObject(i);
                                                                        if (jsonB != null) {
                                                                            if (jsonB.length() > 0) {
                                                                                String participant_id;
                                                                                if (jsonB.has("participant_id")) {
                                                                                    participant_id = jsonB.getString("participant_id");
                                                                                } else {
                                                                                    participant_id = "";
                                                                                }
                                                                                String mobile_no;
                                                                                if (jsonB.has("mobile_no")) {
                                                                                    mobile_no = jsonB.getString("mobile_no");
                                                                                } else {
                                                                                    mobile_no = "";
                                                                                }
                                                                                String email_id;
                                                                                if (jsonB.has("email_id")) {
                                                                                    email_id = jsonB.getString("email_id");
                                                                                } else {
                                                                                    email_id = "";
                                                                                }
                                                                                String name1;
                                                                                if (jsonB.has("name")) {
                                                                                    name1 = jsonB.getString("name");
                                                                                } else {
                                                                                    name1 = "";
                                                                                }
                                                                                String call_status_id;
                                                                                if (jsonB.has("call_status_id")) {
                                                                                    call_status_id = jsonB.getString("call_status_id");
                                                                                } else {
                                                                                    call_status_id = "";
                                                                                }
                                                                                if (jsonB.has("member_id")) {
                                                                                    jsonB.getString("member_id");
                                                                                }
                                                                                String uuid;
                                                                                if (jsonB.has("uuid")) {
                                                                                    uuid = jsonB.getString("uuid");
                                                                                } else {
                                                                                    uuid = "";
                                                                                }
                                                                                String moderator_flag;
                                                                                if (jsonB.has("moderator_flag")) {
                                                                                    moderator_flag = jsonB.getString("moderator_flag");
                                                                                } else {
                                                                                    moderator_flag = "";
                                                                                }
                                                                                String user_id;
                                                                                if (jsonB.has("user_id")) {
                                                                                    user_id = jsonB.getString("user_id").trim();
                                                                                } else {
                                                                                    user_id = "";
                                                                                }
                                                                                String dataOrPstn;

                                                                                if (jsonB.has("data_pstn")) {
                                                                                    dataOrPstn = jsonB.getString("data_pstn").trim();
                                                                                } else {
                                                                                    // With no data_pstn field the participant counts as
                                                                                    // connected over data. Any value other than "1" is
                                                                                    // shown as PSTN.
                                                                                    dataOrPstn = "1";
                                                                                }
                                                                                modelConference._id = id;
                                                                                // moderators are keyed by "m_" + user id
                                                                                String member_id = (moderator_flag.equals("1") ? "m_" + user_id : participant_id);
                                                                                // Example: moderator_flag "1" with user_id "42"
                                                                                // gives "m_42", while any other flag with
                                                                                // participant_id "17" gives "17". The contact's
                                                                                // added_by holds this key, and the map updates below
                                                                                // use it.
                                                                                Contact contact = null;
                                                                                boolean loginUser = false;
                                                                                try {
                                                                                    contact = new Contact(mobile_no, name1, uuid, 1);
                                                                                    contact.setAvatar(uuid);
                                                                                    contact.setEmail_id(email_id);
                                                                                    contact.setMobile(mobile_no);
                                                                                    contact.isBeingTried = false;
                                                                                    contact.setAdded_by(member_id);
                                                                                    contact.setCompanyName(participant_id);
                                                                                    // Each snapshot or event overwrites the mobile
                                                                                    // number stored for this uuid.
                                                                                    hashUinqueIdsWithInitialConnectedOn.put(uuid, mobile_no);
                                                                                    contact.isSpeakerOn = false;
                                                                                    contact.setUser_id(user_id);
                                                                                    // Call status codes are "2" joined, "5" joined and
                                                                                    // muted, "1" trying, "3" no answer and "4"
                                                                                    // completed. Any other value leaves the status the
                                                                                    // constructor set. Only "2" and "5" put a
                                                                                    // participant in the on-call list. Every other code,
                                                                                    // including unknown ones, puts them in the off-call
                                                                                    // list.
                                                                                    if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                        contact.status = "joined";
                                                                                    } else if (call_status_id.trim().equalsIgnoreCase("1")) {
                                                                                        contact.status = "trying";
                                                                                    } else if (call_status_id.trim().equalsIgnoreCase("3")) {
                                                                                        contact.status = "noanswer";
                                                                                    } else if (call_status_id.trim().equalsIgnoreCase("4")) {
                                                                                        contact.status = "completed";
                                                                                    }

                                                                                    if (call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                        contact.isMuted = true;
                                                                                    } else {
                                                                                        contact.isMuted = false;
                                                                                    }
                                                                                    // The login user is the entry whose user_id matches
                                                                                    // the stored employee_id, ignoring case. That entry
                                                                                    // updates modelLoginUser and is removed from both
                                                                                    // lists rather than shown in them.
                                                                                    if (user_id.equalsIgnoreCase(sp.getString("employee_id", ""))) {

                                                                                        // emp_id and added_by both receive the member id,
                                                                                        // for example "m_42" for a moderator with user id
                                                                                        // 42. muteEvents and dialParticipantDialling use
                                                                                        // these to recognise the login user.
                                                                                        modelLoginUser.setEmp_id(member_id);
                                                                                        modelLoginUser.setAvatar(uuid);
                                                                                        modelLoginUser.setUser_id(user_id);
                                                                                        modelLoginUser.setMobile(mobile_no);
                                                                                        modelLoginUser.setAdded_by(member_id);
                                                                                        modelLoginUser.setCompanyName(participant_id);
                                                                                        employeeId = member_id;
                                                                                        // myinfo receives the conference status, not the
                                                                                        // participant's call status.
                                                                                        myinfo = new ModelConferenceParams.ModelParticipantInfo(mobile_no, uuid, name1, status, "");
                                                                                        loginUser = true;
                                                                                        SecuredSharedPreferences savedPrefs = NowConferApplication.getSecuredSharedPreferences();
                                                                                        if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                            modelLoginUser.status = "joined";
                                                                                            hasConferenceStarted = true;
                                                                                            // ongoing_instance_id is set while the login user is
                                                                                            // joined. The "1", "3" and "4" branches clear it
                                                                                            // only while it still names this conference, so a
                                                                                            // record for another conference is kept.
                                                                                            savedPrefs.putString("ongoing_instance_id", id);
                                                                                            savedPrefs.commit();
                                                                                        } else if (call_status_id.trim().equalsIgnoreCase("1")) {
                                                                                            modelLoginUser.status = "trying";
                                                                                            hasConferenceStarted = true;
                                                                                            if (savedPrefs.getString("ongoing_instance_id", "").trim().equals(id)) {
                                                                                                savedPrefs.putString("ongoing_instance_id", "");
                                                                                                savedPrefs.commit();
                                                                                            }
                                                                                        } else if (call_status_id.trim().equalsIgnoreCase("3")) {
                                                                                            if (savedPrefs.getString("ongoing_instance_id", "").trim().equals(id)) {
                                                                                                savedPrefs.putString("ongoing_instance_id", "");
                                                                                                savedPrefs.commit();
                                                                                            }
                                                                                            modelLoginUser.status = "noanswer";
                                                                                            hasConferenceStarted = true;
                                                                                        } else if (call_status_id.trim().equalsIgnoreCase("4")) {
                                                                                            if (savedPrefs.getString("ongoing_instance_id", "").trim().equals(id)) {
                                                                                                savedPrefs.putString("ongoing_instance_id", "");
                                                                                                savedPrefs.commit();
                                                                                            }
                                                                                            hasConferenceStarted = true;
                                                                                            modelLoginUser.status = "completed";
                                                                                            if (status.equalsIgnoreCase("4")) {
                                                                                            }
                                                                                        }
                                                                                        // hasConferenceStarted becomes true for any call
                                                                                        // status the login user has in the snapshot, known
                                                                                        // code or not.
                                                                                        if (call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                            modelLoginUser.isMuted = true;
                                                                                            hasConferenceStarted = true;
                                                                                        } else {
                                                                                            modelLoginUser.isMuted = false;
                                                                                            hasConferenceStarted = true;
                                                                                        }
                                                                                        if (dataOrPstn.equalsIgnoreCase("1")) {
                                                                                            modelLoginUser.isConnectedOn = "Data";
                                                                                        } else {
                                                                                            modelLoginUser.isConnectedOn = "PSTN";
                                                                                        }
                                                                                    }
                                                                                } catch (Exception ex) {
                                                                                    ex.printStackTrace();
                                                                                }

                                                                                // A moderator entry also fills the conference's
                                                                                // organiser name, organiser id and title, and
                                                                                // updates modelOrganiser. With more than one
                                                                                // moderator in details, the last one wins.
                                                                                if (moderator_flag.trim().equalsIgnoreCase("1")) {

                                                                                    modelConference.organizer_name = name1;
                                                                                    modelConference.organizer_id = member_id;
                                                                                    modelConference.conference_name = name;

                                                                                    modelOrganiser.setDisplayName(modelConference.organizer_name);


                                                                                    modelOrganiser.setEmp_id(modelConference.organizer_id);
                                                                                    modelOrganiser.isConnectedOn = "Data";
                                                                                    modelOrganiser.setMobile(mobile_no);
                                                                                    modelOrganiser.setUser_id(user_id);
                                                                                    modelOrganiser.setCompanyName(participant_id);
                                                                                    // The organiser's status changes only for the joined
                                                                                    // codes and "4". Codes "1" and "3" keep the previous
                                                                                    // value.
                                                                                    if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                        modelOrganiser.status = "joined";
                                                                                    } else if (call_status_id.trim().equalsIgnoreCase("4")) {
                                                                                        modelOrganiser.status = "completed";
                                                                                    }

                                                                                    if (call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                        modelOrganiser.isMuted = true;

                                                                                    } else {
                                                                                        modelOrganiser.isMuted = false;
                                                                                    }
                                                                                    organizerUUID = uuid;
                                                                                    modelConference.status = "";
                                                                                    // Conference status codes are "1" scheduled, "2"
                                                                                    // cancelled, "3" completed and "4" ongoing. Anything
                                                                                    // else leaves the empty string set just above.
                                                                                    if (status.trim().equalsIgnoreCase("1")) {
                                                                                        modelConference.status = "scheduled";
                                                                                    } else if (status.trim().equalsIgnoreCase("2")) {
                                                                                        modelConference.status = "cancelled";
                                                                                    } else if (status.trim().equalsIgnoreCase("3")) {
                                                                                        modelConference.status = "completed";
                                                                                    } else if (status.trim().equalsIgnoreCase("4")) {
                                                                                        modelConference.status = "ongoing";
                                                                                    }


                                                                                    if (dataOrPstn.equalsIgnoreCase("1")) {
                                                                                        modelOrganiser.isConnectedOn = "Data";
                                                                                    } else {
                                                                                        modelOrganiser.isConnectedOn = "PSTN";
                                                                                    }
                                                                                    // Map placement is the same for moderators and
                                                                                    // everyone else. Only the organiser bookkeeping
                                                                                    // above differs.
                                                                                    if (!loginUser) {
                                                                                        if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                            onCallMapTemp.put(contact.getAdded_by(), contact);
                                                                                            if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                offCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                        } else {
                                                                                            offCallMapTemp.put(contact.getAdded_by(), contact);
                                                                                            if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                onCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        // The login user is removed from both copies under
                                                                                        // their member id and is not added to either.
                                                                                        if (loginUser) {
                                                                                            if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                offCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                            if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                onCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    if (!loginUser) {
                                                                                        if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                            onCallMapTemp.put(contact.getAdded_by(), contact);
                                                                                            if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                offCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                        } else {
                                                                                            offCallMapTemp.put(contact.getAdded_by(), contact);
                                                                                            if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                onCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        if (loginUser) {
                                                                                            if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                offCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                            if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                onCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }


                                                                            }
                                                                        }

                                                                    }

                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }


                                                    }


                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        enableStartButton = true;
                    }

                    // The lists are rebuilt from the copies even when the snapshot named another
                    // conference or failed to parse. In that case the current entries are only
                    // re-sorted and reassigned.
                    offCallParticipantsTemp.clear();
                    onCallParticipantsTemp.clear();


                    if (offCallMapTemp.size() > 0) {
                        for (Contact model : offCallMapTemp.values()) {
                            offCallParticipantsTemp.add(model);
                        }
                    }
                    if (onCallMapTemp.size() > 0) {
                        for (Contact model : onCallMapTemp.values()) {
                            onCallParticipantsTemp.add(model);
                        }
                    }


                    sortArrayList(offCallParticipantsTemp);
                    try {
                        Thread.sleep(200);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    offCallMap = offCallMapTemp;
                    offCallParticipants = offCallParticipantsTemp;
                    OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
                    OffCallAdapter.notifyDataSetChanged();


                    sortArrayList(onCallParticipantsTemp);

                    try {
                        Thread.sleep(200);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    onCallMap = onCallMapTemp;
                    onCallParticipants = onCallParticipantsTemp;
                    membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
                    membersAdapter.notifyDataSetChanged();

                    // The start option is enabled unless a non-empty participant list was reached
                    // without an exception first.
                    refreshOptions(enableStartButton);

                }
            });
            // Status change for one participant. Unlike confInfo, it never closes the screen. A
            // completed status only moves the entry or, for the login user, clears stored state.
            onSocket("callEvents", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject json = (JSONObject) args[0];
                        if (json != null) {
                            if (json.length() > 0) {


                                {
                                    // This runs for every non-empty event, before the conference
                                    // check below.
                                    checkIfServiceIsRunningOrNot();

                                    android.util.Log.v("ConfInfo Events", json.toString());
                                    String participant_id;
                                    if (json.has("participant_id")) {
                                        participant_id = json.getString("participant_id");
                                    } else {
                                        participant_id = "";
                                    }
                                    String mobile_no;
                                    if (json.has("mobile_no")) {
                                        mobile_no = json.getString("mobile_no");
                                    } else {
                                        mobile_no = "";
                                    }
                                    String email_id;
                                    if (json.has("email_id")) {
                                        email_id = json.getString("email_id");
                                    } else {
                                        email_id = "";
                                    }
                                    String name;
                                    if (json.has("name")) {
                                        name = json.getString("name");
                                    } else {
                                        name = "";
                                    }
                                    String call_status_id;
                                    if (json.has("call_status_id")) {
                                        call_status_id = json.getString("call_status_id");
                                    } else {
                                        call_status_id = "";
                                    }
                                    if (json.has("member_id")) {
                                        json.getString("member_id");
                                    }
                                    String uuid;
                                    if (json.has("uuid")) {
                                        uuid = json.getString("uuid");
                                    } else {
                                        uuid = "";
                                    }
                                    String moderator_flag;
                                    if (json.has("moderator_flag")) {
                                        moderator_flag = json.getString("moderator_flag");
                                    } else {
                                        moderator_flag = "";
                                    }
                                    String user_id;
                                    if (json.has("user_id")) {
                                        user_id = json.getString("user_id").trim();
                                    } else {
                                        user_id = "";
                                    }
                                    String dataOrPstn;
                                    if (json.has("data_pstn")) {
                                        dataOrPstn = json.getString("data_pstn").trim();
                                    } else {
                                        dataOrPstn = "1";
                                    }
                                    String instance_id;
                                    if (json.has("instance_id")) {
                                        instance_id = json.getString("instance_id").trim();
                                    } else {
                                        instance_id = "";
                                    }

                                    // moderators are keyed by "m_" + user id
                                    String member_id;
                                    if (moderator_flag.equalsIgnoreCase("1")) {
                                        member_id = "m_" + user_id;
                                    } else {
                                        member_id = participant_id;
                                    }

                                    // The target conference is the "instanceId" intent extra,
                                    // replaced by modelConference._id once that is non-blank. With
                                    // neither available, the event is dropped.
                                    String confId_intent = getIntent().getStringExtra("instanceId");
                                    if (modelConference != null) {
                                        if (modelConference._id != null) {
                                            if (!modelConference._id.trim().equalsIgnoreCase("")) {
                                                confId_intent = modelConference._id;
                                            }
                                        }
                                    }
                                    if (confId_intent == null) {
                                        return;
                                    }


                                    if (!confId_intent.trim().equalsIgnoreCase("")) {
                                        if (instance_id != null) {
                                            if (!instance_id.trim().equalsIgnoreCase("")) {

                                                // Matching is exact after trimming, with case
                                                // significant.
                                                if (instance_id.trim().equals(confId_intent.trim())) {
                                                    HashMap<String, Contact> onCallMapTemp = new HashMap<>();
                                                    onCallMapTemp.putAll(onCallMap);
                                                    HashMap<String, Contact> offCallMapTemp = new HashMap<>();
                                                    offCallMapTemp.putAll(offCallMap);


                                                    // Keeps the stored conference id equal to the id of
                                                    // the event that matched.
                                                    modelConference._id = instance_id;
                                                    boolean loginUser = false;
                                                    Contact contact = null;
                                                    try {
                                                        contact = new Contact(mobile_no, name, uuid, 1);
                                                        contact.setMobile(mobile_no);
                                                        contact.setAvatar(uuid);
                                                        contact.setEmail_id(email_id);
                                                        contact.isBeingTried = false;
                                                        contact.setAdded_by(member_id);
                                                        contact.setUser_id(user_id);
                                                        contact.setCompanyName(participant_id);
                                                        // The latest mobile number for this uuid replaces
                                                        // the one confInfo stored.
                                                        hashUinqueIdsWithInitialConnectedOn.put(uuid, mobile_no);


                                                        if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                            contact.status = "joined";
                                                        } else if (call_status_id.trim().equalsIgnoreCase("1")) {
                                                            contact.status = "trying";
                                                        } else if (call_status_id.trim().equalsIgnoreCase("3")) {
                                                            contact.status = "noanswer";
                                                        } else if (call_status_id.trim().equalsIgnoreCase("4")) {
                                                            contact.status = "completed";
                                                        }

                                                        if (call_status_id.trim().equalsIgnoreCase("5")) {
                                                            contact.isMuted = true;
                                                        } else {
                                                            contact.isMuted = false;
                                                        }
                                                        // Unlike confInfo, this path does not touch the
                                                        // login user's emp_id or added_by, so their member
                                                        // id always comes from the last confInfo.
                                                        if (user_id.equalsIgnoreCase(sp.getString("employee_id", ""))) {
                                                            modelLoginUser.setAvatar(uuid);
                                                            modelLoginUser.setUser_id(user_id);

                                                            modelLoginUser.setMobile(mobile_no);
                                                            modelLoginUser.setCompanyName(participant_id);
                                                            loginUser = true;
                                                            SecuredSharedPreferences savedPrefs = NowConferApplication.getSecuredSharedPreferences();
                                                            // Read once before the status branches. Codes "3"
                                                            // and "4" clear accepted_conf_id when it names this
                                                            // conference.
                                                            String confId = savedPrefs.getString("accepted_conf_id", "");


                                                            if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                modelLoginUser.status = "joined";
                                                                hasConferenceStarted = true;
                                                                savedPrefs.putString("ongoing_instance_id", instance_id);
                                                                savedPrefs.commit();
                                                            } else if (call_status_id.trim().equalsIgnoreCase("1")) {
                                                                modelLoginUser.status = "trying";
                                                                hasConferenceStarted = true;
                                                                if (savedPrefs.getString("ongoing_instance_id", "").trim().equals(instance_id)) {
                                                                    savedPrefs.putString("ongoing_instance_id", "");
                                                                    savedPrefs.commit();
                                                                }
                                                            } else if (call_status_id.trim().equalsIgnoreCase("3")) {
                                                                modelLoginUser.status = "noanswer";
                                                                hasConferenceStarted = true;
                                                                String temp = savedPrefs.getString("ongoing_instance_id", "");
                                                                if (confId != null) {
                                                                    if (!confId.trim().equals("")) {
                                                                        if (instance_id != null) {
                                                                            if (instance_id.trim().equals(confId.trim())) {
                                                                                NowConferApplication.getSecuredSharedPreferences().putString("accepted_conf_id", "");
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                if (temp.trim().equals(instance_id)) {
                                                                    savedPrefs.putString("ongoing_instance_id", "");
                                                                    savedPrefs.commit();
                                                                }

                                                            } else if (call_status_id.trim().equalsIgnoreCase("4")) {
                                                                modelLoginUser.status = "completed";
                                                                hasConferenceStarted = true;
                                                                String temp = savedPrefs.getString("ongoing_instance_id", "");
                                                                if (confId != null) {
                                                                    if (!confId.trim().equals("")) {
                                                                        if (instance_id != null) {
                                                                            if (instance_id.trim().equals(confId.trim())) {
                                                                                NowConferApplication.getSecuredSharedPreferences().putString("accepted_conf_id", "");
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                if (temp.trim().equals(instance_id)) {
                                                                    savedPrefs.putString("ongoing_instance_id", "");
                                                                    savedPrefs.commit();
                                                                }

                                                                // A completed status for the login user also removes
                                                                // the start time stored under this instance id in
                                                                // the "start_time" preferences.
                                                                try {
                                                                    final SharedPreferences sharedPreferences = getSharedPreferences("start_time", MODE_PRIVATE);
                                                                    if (sharedPreferences.contains(instance_id)) {
                                                                        sharedPreferences.edit().remove(instance_id).commit();
                                                                    }
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            }


                                                            if (call_status_id.trim().equalsIgnoreCase("5")) {
                                                                modelLoginUser.isMuted = true;
                                                                hasConferenceStarted = true;
                                                            } else {
                                                                modelLoginUser.isMuted = false;
                                                                hasConferenceStarted = true;
                                                            }
                                                            if (dataOrPstn.equalsIgnoreCase("1")) {
                                                                modelLoginUser.isConnectedOn = "Data";
                                                            } else {
                                                                modelLoginUser.isConnectedOn = "PSTN";
                                                            }
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }

                                                    // Organiser name, emp id and the conference fields
                                                    // are not touched here. Only confInfo sets them.
                                                    if (moderator_flag.trim().equalsIgnoreCase("1")) {

                                                        modelOrganiser.setUser_id(user_id);
                                                        modelOrganiser.setMobile(mobile_no);
                                                        modelOrganiser.setCompanyName(participant_id);

                                                        if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                            modelOrganiser.status = "joined";
                                                        } else if (call_status_id.trim().equalsIgnoreCase("4")) {
                                                            modelOrganiser.status = "completed";
                                                        }
                                                        if (call_status_id.trim().equalsIgnoreCase("5")) {
                                                            modelOrganiser.isMuted = true;

                                                        } else {
                                                            modelOrganiser.isMuted = false;
                                                        }

                                                        if (dataOrPstn.equalsIgnoreCase("1")) {
                                                            modelOrganiser.isConnectedOn = "Data";
                                                        } else {
                                                            modelOrganiser.isConnectedOn = "PSTN";
                                                        }
                                                        organizerUUID = uuid;

                                                        // The moderator and non-moderator branches place
                                                        // entries in the maps the same way. The only
                                                        // difference is the speaker_conference reset further
                                                        // down, which the moderator branch lacks.
                                                        if (!loginUser) {
                                                            if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                onCallMapTemp.put(contact.getAdded_by(), contact);
                                                                if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    offCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                            } else {
                                                                offCallMapTemp.put(contact.getAdded_by(), contact);
                                                                if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    onCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                            }
                                                        } else {
                                                            if (loginUser) {
                                                                if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    offCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                                if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    onCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        if (!loginUser) {
                                                            if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                onCallMapTemp.put(contact.getAdded_by(), contact);
                                                                if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    offCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                            } else {
                                                                offCallMapTemp.put(contact.getAdded_by(), contact);
                                                                if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    onCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                            }
                                                        } else {
                                                            if (loginUser) {
                                                                // Only a non-moderator login user reaching status
                                                                // "4" resets speaker_conference. The moderator
                                                                // branch above removes the login user's entries
                                                                // without it.
                                                                if (call_status_id.trim().equals("4")) {
                                                                    try {
                                                                        SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
                                                                        preferences.putString("speaker_conference", "");
                                                                        preferences.commit();
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }
                                                                }
                                                                if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    offCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                                if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    onCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                            }
                                                        }
                                                    }
                                                    ArrayList<Contact> offCallParticipantsTemp = new ArrayList<>();
                                                    ArrayList<Contact> onCallParticipantsTemp = new ArrayList<>();
                                                    offCallParticipantsTemp.clear();
                                                    onCallParticipantsTemp.clear();
                                                    if (offCallMapTemp.size() > 0) {
                                                        for (Contact value : offCallMapTemp.values()) {
                                                            offCallParticipantsTemp.add(value);
                                                        }
                                                    }
                                                    if (onCallMapTemp.size() > 0) {
                                                        for (Contact value : onCallMapTemp.values()) {
                                                            onCallParticipantsTemp.add(value);
                                                        }
                                                    }

                                                    // Final aliases of the new collections, captured by
                                                    // the runnable below.
                                                    final ArrayList<Contact> offCallParticipantsTemp1 = offCallParticipantsTemp;
                                                    final ArrayList<Contact> onCallParticipantsTemp1 = onCallParticipantsTemp;
                                                    final HashMap<String, Contact> onCallMapTemp1 = onCallMapTemp;
                                                    final HashMap<String, Contact> offCallMapTemp1 = offCallMapTemp;
                                                    // Same UI-thread swap as for a dialled participant,
                                                    // with the start option off.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (offCallParticipantsTemp1 != null) {
                                                                sortArrayList(offCallParticipantsTemp1);
                                                                try {
                                                                    Thread.sleep(200);
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                                offCallMap = offCallMapTemp1;
                                                                offCallParticipants = offCallParticipantsTemp1;
                                                                OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
                                                                recyclerViewOffCall.setAdapter(OffCallAdapter);
                                                                OffCallAdapter.notifyDataSetChanged();
                                                            }

                                                            if (onCallParticipantsTemp1 != null) {
                                                                sortArrayList(onCallParticipantsTemp1);
                                                                try {
                                                                    Thread.sleep(200);
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                                onCallMap = onCallMapTemp1;
                                                                onCallParticipants = onCallParticipantsTemp1;
                                                                membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
                                                                recyclerViewOnCall.setAdapter(membersAdapter);
                                                                membersAdapter.notifyDataSetChanged();
                                                            }

                                                            refreshOptions(false);
                                                        }
                                                    });


                                                }


                                            }
                                        }
                                    }


                                }


                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Mute state change for one participant. type "1" mutes and any other value unmutes.
            // With no type field, the event is treated as a mute.
            onSocket("muteEvents", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject json = (JSONObject) args[0];
                        if (json != null) {
                            if (json.length() > 0) {


                                String type;
                                if (json.has("type")) {
                                    type = json.getString("type");
                                } else {
                                    type = "1";
                                }

                                String instance_id;
                                if (json.has("instance_id")) {
                                    instance_id = json.getString("instance_id");

                                } else {
                                    instance_id = "";
                                }

                                if (json.has("id")) {
                                    json.getString("id");
                                }
                                String conference_participant_id;
                                if (json.has("conference_participant_id")) {
                                    conference_participant_id = json.getString("conference_participant_id");
                                } else {
                                    conference_participant_id = "";
                                }
                                if (instance_id != null) {
                                    if (!instance_id.trim().equalsIgnoreCase("")) {
                                        if (instanceIdInit != null) {
                                            if (!instanceIdInit.trim().equalsIgnoreCase("")) {
                                                // Instance ids are compared exactly as sent, without
                                                // trimming.
                                                if (instance_id.equals(instanceIdInit)) {

                                                    final ArrayList<Contact> onCallParticipantsTemp = new ArrayList<>();
                                                    final ArrayList<Contact> offCallParticipantsTemp = new ArrayList<>();
                                                    final HashMap<String, Contact> onCallMapTemp = new HashMap<>();
                                                    final HashMap<String, Contact> offCallMapTemp = new HashMap<>();
                                                    onCallMapTemp.putAll(onCallMap);
                                                    offCallMapTemp.putAll(offCallMap);
                                                    // The first attempt treats the id as a plain on-call
                                                    // key, the form used for non-moderators. A found
                                                    // entry also updates modelLoginUser and
                                                    // modelOrganiser when their user id equals the
                                                    // entry's user id.
                                                    if (onCallMapTemp.size() > 0 && onCallMapTemp.containsKey(conference_participant_id)) {
                                                        Contact contact = onCallMapTemp.get(conference_participant_id);
                                                        // An entry with no user id is left unchanged and
                                                        // nothing is redrawn.
                                                        if (contact.getUser_id() != null) {
                                                            if (!contact.getUser_id().trim().equalsIgnoreCase("")) {
                                                                if (modelLoginUser.getUser_id() != null) {
                                                                    if (!modelLoginUser.getUser_id().trim().equalsIgnoreCase("")) {
                                                                        if (contact.getUser_id().equals(modelLoginUser.getUser_id())) {
                                                                            if (type.equals("1")) {
                                                                                modelLoginUser.isMuted = true;
                                                                            } else {
                                                                                modelLoginUser.isMuted = false;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                if (modelOrganiser.getUser_id() != null) {
                                                                    if (!modelOrganiser.getUser_id().trim().equals("")) {
                                                                        if (contact.getUser_id().equals(modelOrganiser.getUser_id())) {
                                                                            if (type.equals("1")) {
                                                                                modelOrganiser.isMuted = true;
                                                                            } else {
                                                                                modelOrganiser.isMuted = false;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // This flips the shared Contact, so the change is
                                                                // visible through the current on-call map before the
                                                                // swap.
                                                                if (type.equals("1")) {
                                                                    contact.isMuted = true;
                                                                } else {
                                                                    contact.isMuted = false;
                                                                }
                                                                onCallMapTemp.put(conference_participant_id, contact);
                                                                onCallParticipantsTemp.clear();
                                                                offCallParticipantsTemp.clear();
                                                                if (offCallMapTemp.size() > 0) {
                                                                    for (Contact value : offCallMapTemp.values()) {
                                                                        offCallParticipantsTemp.add(value);
                                                                    }
                                                                }
                                                                if (onCallMapTemp.size() > 0) {
                                                                    for (Contact value : onCallMapTemp.values()) {
                                                                        onCallParticipantsTemp.add(value);
                                                                    }
                                                                }
                                                                // The swap goes through the UI thread.
                                                                // refreshOptions runs here and again after the
                                                                // branch.
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        if (offCallParticipantsTemp != null) {
                                                                            sortArrayList(offCallParticipantsTemp);
                                                                            try {
                                                                                Thread.sleep(200);
                                                                            } catch (Exception ex) {
                                                                                ex.printStackTrace();
                                                                            }
                                                                            offCallMap = offCallMapTemp;
                                                                            offCallParticipants = offCallParticipantsTemp;
                                                                            OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
                                                                            recyclerViewOffCall.setAdapter(OffCallAdapter);
                                                                            OffCallAdapter.notifyDataSetChanged();
                                                                        }

                                                                        if (onCallParticipantsTemp != null) {
                                                                            sortArrayList(onCallParticipantsTemp);
                                                                            try {
                                                                                Thread.sleep(200);
                                                                            } catch (Exception ex) {
                                                                                ex.printStackTrace();
                                                                            }
                                                                            onCallMap = onCallMapTemp;
                                                                            onCallParticipants = onCallParticipantsTemp;
                                                                            membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
                                                                            recyclerViewOnCall.setAdapter(membersAdapter);
                                                                            membersAdapter.notifyDataSetChanged();
                                                                        }

                                                                        refreshOptions(false);

                                                                    }
                                                                });
                                                            }
                                                        }
                                                    } else {
                                                        // The id is not a plain on-call key. The login user
                                                        // is matched by emp_id, and the organiser by the
                                                        // participant id kept in their companyName.
                                                        if (modelLoginUser.getEmp_id() != null) {
                                                            if (!modelLoginUser.getEmp_id().trim().equalsIgnoreCase("")) {
                                                                if (conference_participant_id.equals(modelLoginUser.getEmp_id())) {
                                                                    if (type.equals("1")) {
                                                                        modelLoginUser.isMuted = true;
                                                                    } else {
                                                                        modelLoginUser.isMuted = false;
                                                                    }

                                                                }
                                                            }
                                                        }
                                                        if (modelOrganiser.getCompanyName() != null) {
                                                            if (!modelOrganiser.getCompanyName().trim().equalsIgnoreCase("")) {
                                                                if (modelOrganiser.getCompanyName().equalsIgnoreCase(conference_participant_id)) {
                                                                    if (type.equalsIgnoreCase("1")) {
                                                                        modelOrganiser.isMuted = true;
                                                                    } else {
                                                                        modelOrganiser.isMuted = false;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Moderator key form: an id of "42" gives "m_42".
                                                        String key1 = "m_" + conference_participant_id;
                                                        if (onCallMapTemp.size() > 0) {
                                                            if (onCallMapTemp.containsKey(key1)) {


                                                                // The entry is mutated in place, as in the plain-key
                                                                // case. refreshOptions for this path runs only after
                                                                // the branch.
                                                                Contact contact = onCallMapTemp.get(key1);
                                                                if (contact.getUser_id() != null) {
                                                                    if (!contact.getUser_id().trim().equalsIgnoreCase("")) {
                                                                        if (type.equals("1")) {
                                                                            contact.isMuted = true;
                                                                        } else {
                                                                            contact.isMuted = false;
                                                                        }
                                                                        onCallMapTemp.put(key1, contact);
                                                                        onCallParticipantsTemp.clear();
                                                                        offCallParticipantsTemp.clear();
                                                                        if (offCallMapTemp.size() > 0) {
                                                                            for (Contact value : offCallMapTemp.values()) {
                                                                                offCallParticipantsTemp.add(value);
                                                                            }
                                                                        }
                                                                        if (onCallMapTemp.size() > 0) {
                                                                            for (Contact value : onCallMapTemp.values()) {
                                                                                onCallParticipantsTemp.add(value);
                                                                            }
                                                                        }
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {

                                                                                if (offCallParticipantsTemp != null) {
                                                                                    sortArrayList(offCallParticipantsTemp);
                                                                                    try {
                                                                                        Thread.sleep(200);
                                                                                    } catch (Exception ex) {
                                                                                        ex.printStackTrace();
                                                                                    }
                                                                                    offCallMap = offCallMapTemp;
                                                                                    offCallParticipants = offCallParticipantsTemp;
                                                                                    OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
                                                                                    recyclerViewOffCall.setAdapter(OffCallAdapter);
                                                                                    OffCallAdapter.notifyDataSetChanged();
                                                                                }

                                                                                if (onCallParticipantsTemp != null) {
                                                                                    sortArrayList(onCallParticipantsTemp);
                                                                                    try {
                                                                                        Thread.sleep(200);
                                                                                    } catch (Exception ex) {
                                                                                        ex.printStackTrace();
                                                                                    }
                                                                                    onCallMap = onCallMapTemp;
                                                                                    onCallParticipants = onCallParticipantsTemp;
                                                                                    membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
                                                                                    recyclerViewOnCall.setAdapter(membersAdapter);
                                                                                    membersAdapter.notifyDataSetChanged();
                                                                                }


                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            } else {
                                                                // Neither key is in the on-call map. When the id is
                                                                // the organiser's participant id, the entry is
                                                                // looked up under the organiser's emp id instead. A
                                                                // moderator with participant id 17 and user id 42 is
                                                                // stored as "m_42", so a mute event for "17" lands
                                                                // on "m_42".
                                                                try {
                                                                    String modEmpId = modelOrganiser.getEmp_id();
                                                                    if (modelOrganiser.getCompanyName() != null) {
                                                                        if (!modelOrganiser.getCompanyName().trim().equalsIgnoreCase("")) {
                                                                            if (conference_participant_id.equalsIgnoreCase(modelOrganiser.getCompanyName())) {
                                                                                if (onCallMapTemp.size() > 0) {
                                                                                    if (onCallMapTemp.containsKey(modEmpId)) {
                                                                                        Contact contact = onCallMapTemp.get(modEmpId);
                                                                                        if (contact.getUser_id() != null) {
                                                                                            if (!contact.getUser_id().trim().equalsIgnoreCase("")) {
                                                                                                if (type.equals("1")) {
                                                                                                    contact.isMuted = true;
                                                                                                } else {
                                                                                                    contact.isMuted = false;
                                                                                                }
                                                                                                onCallMapTemp.put(modEmpId, contact);
                                                                                                onCallParticipantsTemp.clear();
                                                                                                offCallParticipantsTemp.clear();
                                                                                                if (offCallMapTemp.size() > 0) {
                                                                                                    for (Contact value : offCallMapTemp.values()) {
                                                                                                        offCallParticipantsTemp.add(value);
                                                                                                    }
                                                                                                }
                                                                                                if (onCallMapTemp.size() > 0) {
                                                                                                    for (Contact value : onCallMapTemp.values()) {
                                                                                                        onCallParticipantsTemp.add(value);
                                                                                                    }
                                                                                                }
                                                                                                runOnUiThread(new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {

                                                                                                        if (offCallParticipantsTemp != null) {
                                                                                                            sortArrayList(offCallParticipantsTemp);
                                                                                                            try {
                                                                                                                Thread.sleep(200);
                                                                                                            } catch (Exception ex) {
                                                                                                                ex.printStackTrace();
                                                                                                            }
                                                                                                            offCallMap = offCallMapTemp;
                                                                                                            offCallParticipants = offCallParticipantsTemp;
                                                                                                            OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
                                                                                                            recyclerViewOffCall.setAdapter(OffCallAdapter);
                                                                                                            OffCallAdapter.notifyDataSetChanged();
                                                                                                        }

                                                                                                        if (onCallParticipantsTemp != null) {
                                                                                                            sortArrayList(onCallParticipantsTemp);
                                                                                                            try {
                                                                                                                Thread.sleep(200);
                                                                                                            } catch (Exception ex) {
                                                                                                                ex.printStackTrace();
                                                                                                            }
                                                                                                            onCallMap = onCallMapTemp;
                                                                                                            onCallParticipants = onCallParticipantsTemp;
                                                                                                            membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
                                                                                                            recyclerViewOnCall.setAdapter(membersAdapter);
                                                                                                            membersAdapter.notifyDataSetChanged();
                                                                                                        }


                                                                                                    }
                                                                                                });
                                                                                            }
                                                                                        }

                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }


                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                        // This also matches the organiser when the event id
                                                        // is their user id and their emp id has the "m_"
                                                        // form, whether or not an entry was found above.
                                                        if (modelOrganiser.getEmp_id() != null) {
                                                            if (!modelOrganiser.getEmp_id().trim().equals("")) {
                                                                if (key1.equals(modelOrganiser.getEmp_id())) {
                                                                    if (type.equals("1")) {
                                                                        modelOrganiser.isMuted = true;
                                                                    } else {
                                                                        modelOrganiser.isMuted = false;
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // Same check for the login user, whose emp id
                                                        // confInfo set to their member id.
                                                        if (modelLoginUser.getEmp_id() != null) {
                                                            if (!modelLoginUser.getEmp_id().trim().equalsIgnoreCase("")) {
                                                                if (key1.equals(modelLoginUser.getEmp_id())) {
                                                                    if (type.equals("1")) {
                                                                        modelLoginUser.isMuted = true;
                                                                    } else {
                                                                        modelLoginUser.isMuted = false;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Runs for every mute event that matches this
                                                    // conference, even when no list entry changed.
                                                    refreshOptions(false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }


    }

    @Override
    public void callDetailsListener(final JSONObject notification) {

        try{
            // A null notification carries no participant data. It only sends the user home when
            // the conference is already marked completed.
            if(notification!=null){
                simplifyJSONAndRepopulateInCallPage(String.valueOf(notification));
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(modelConference.status!=null && modelConference.status.equalsIgnoreCase("completed")){
                            SafeToast.makeText(AudioConference.this, getString(R.string.conference_completed), Toast.LENGTH_LONG).show();
                            AudioConference.this.moveToHomePage();
                        }
                    }
                });
            }

        }catch (Exception e){
            // Parse and UI errors are printed and otherwise ignored, so a bad notification leaves
            // the screen as it was.
            e.printStackTrace();
        }

    }

    /**
     * Copies the fields into the existing object rather than replacing it, so holders of
     * modelOrganiser or modelLoginUser see the update.
     */
    private void copyModel(Contact modelContact,Contact modelCopy){
        modelContact.status = modelCopy.status;
        modelContact.sipStatus = modelCopy.sipStatus;
        modelContact.isMuted = modelCopy.isMuted;
        modelContact.isModerator = modelCopy.isModerator;
        modelContact.isBeingTried = modelCopy.isBeingTried;
        modelContact.isConnectedOn = modelCopy.isConnectedOn;
        modelContact.setEmp_id(modelCopy.getEmp_id());
        modelContact.setEmail_id(modelCopy.getEmail_id());
        modelContact.setDisplayName(modelCopy.getDisplayName());
        modelContact.mobile = modelCopy.mobile;
    }

    // Each key other than "id", "device" and "status" is a connection and maps to its status and participant details
    private void simplifyJSONAndRepopulateInCallPage(String notification){
        String connectedontemp;
        boolean sipstatus;
        String ivrStatus;
        if(notification!=null){
            try{
                JSONObject jsonObjects=new JSONObject(notification);
                Iterator<String> iter = jsonObjects.keys();
                while (iter.hasNext()) {
                    connectedontemp= iter.next();
                    if(connectedontemp.equals("id")){
                        // Returning here drops every key not yet visited, but keys already handled
                        // earlier in this loop stay applied to the lists and maps.
                        if(!(jsonObjects.getString("id").equalsIgnoreCase(modelConference._id))){
                            return;
                        }else{
                            continue;
                        }
                    }else if(connectedontemp.equals("device")){
                        continue;
                    }else if(connectedontemp.equals("status")){
                        // "completed" moves every on-call entry to the off-call list and clears
                        // its trying flag. The return then skips any remaining keys and the final
                        // recompute below, so the enableCallMe value is set inside the Runnable
                        // instead.
                        if(jsonObjects.getString("status").equals("completed")){
                            offCallParticipants.addAll(new ArrayList<Contact>(onCallParticipants));
                            onCallParticipants.clear();
                            for (int i = 0;i<offCallParticipants.size();i++){
                                offCallParticipants.get(i).isBeingTried = false;
                            }
                            sortArrayList(offCallParticipants);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the adapter of the tab currently checked is refreshed.
                                    if (radioGroup.getCheckedRadioButtonId() == R.id.radioOnCall) {
                                        try {
                                            Thread.sleep(200);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        membersAdapter.notifyDataSetChanged();
                                    } else {
                                        try {
                                            Thread.sleep(200);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        OffCallAdapter.notifyDataSetChanged();
                                    }
                                    try {
                                        updateRadioButtonText();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // After completion, the option to be called is turned on for
                                    // the organiser and off for everyone else.
                                    if (modelConference.organizer_id.equals(employeeId)) {
                                        enableCallMe = true;
                                        refreshOptions(false);
                                    } else {
                                        enableCallMe = false;
                                        refreshOptions(false);
                                    }
                                }
                            });
                            return;
                        }else if(jsonObjects.getString("status").equals("end")){
                            if(!modelConference.organizer_id.equals(employeeId)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(NowConferApplication.instanceId!=null && NowConferApplication.instanceId.equalsIgnoreCase(modelConference._id)){
                                            NowConferApplication.stopDataCallTimer();
                                            isTimerRunning = false;
                                        }
                                        SafeToast.makeText(AudioConference.this,getString(R.string.conf_completed),1).show();
                                        AudioConference.this.moveToHomePage();
                                    }
                                });


                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRatingDialog(modelConference._id,modelConference.conference_name);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    // Every key other than id, device and status must hold an object with "status"
                    // and "details". Otherwise the JSONException ends the whole loop, and the
                    // enableCallMe, refresh and sort steps below are skipped.
                    JSONObject jsonObject=jsonObjects.getJSONObject(connectedontemp);
                    String status=jsonObject.getString("status");
                    sipstatus = true;
                    // sipStatus counts as true unless the key is present and reads as false.
                    if (jsonObject.opt("sipStatus") != null && jsonObject.getBoolean("sipStatus") == false)
                        sipstatus = false;
                    if (jsonObject.opt("ivrStatus") != null)
                        ivrStatus = jsonObject.getString("ivrStatus");
                    else
                        ivrStatus = "";
                    // A removed connection is taken out of both lists, but parsing goes on.
                    // "details" must still be present, and "remove" matches no status branch
                    // below, so the entry is not re-added. It is still written to inCallMap.
                    if(status.equals("remove")){
                        removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                        removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                    }
                    JSONArray details=jsonObject.getJSONArray("details");
                    ArrayList<Contact> tempListContact = new ArrayList();
                    // An empty details array matches neither branch, so the connection is left out
                    // of inCallMap and the lists.
                    if(details.length() == 1){
                        JSONObject jsonObject1=details.getJSONObject(0);
                        Contact modelContact = null;
                        // The login user's record is copied into modelLoginUser. When the login
                        // user is marked moderator, it is also copied into modelOrganiser.
                        if(employeeId.equals(jsonObject1.getString("emp_id"))){
                            modelContact = new Contact(jsonObject1.getString("emp_name"),
                                    jsonObject1.getString("emp_id"),
                                    jsonObject1.getString("emp_type"),
                                    jsonObject1.getString("email_id"),
                                    jsonObject1.getString("mobileno"));
                            modelContact.status = status;
                            modelContact.sipStatus = sipstatus;
                            if(status.equals("mute"))
                                modelContact.isMuted = true;
                            if(status.equals("trying"))
                                modelContact.isBeingTried = true;
                            if(jsonObject1.getString("mtype").equals("1")) {
                                modelContact.isModerator = true;
                                copyModel(modelOrganiser,modelContact);
                            }
                            copyModel(modelLoginUser,modelContact);
                        }else{
                            if(jsonObject1.getString("mtype").equals("1")){
                                modelContact = new Contact(jsonObject1.getString("emp_name"),
                                        jsonObject1.getString("emp_id"),
                                        jsonObject1.getString("emp_type"),
                                        jsonObject1.getString("email_id"),
                                        jsonObject1.getString("mobileno"));
                                modelContact.isModerator = true;
                            }else{
                                modelContact = new Contact(jsonObject1.getString("emp_name"),
                                        jsonObject1.getString("emp_id"),
                                        jsonObject1.getString("emp_type"),
                                        jsonObject1.getString("email_id"),
                                        jsonObject1.getString("mobileno"));
                                modelContact.isModerator = false;
                            }
                        }
                        // Only the first connection seen for each emp_id is recorded. For SIP
                        // connections the email id is stored instead of the connection key.
                        if (connectedontemp.contains("sip")) {
                            if (!hashUinqueIdsWithInitialConnectedOn.containsKey(jsonObject1.getString("emp_id"))) {
                                hashUinqueIdsWithInitialConnectedOn.put(jsonObject1.getString("emp_id"), jsonObject1.getString("email_id"));
                            }
                        }else{
                            if(!hashUinqueIdsWithInitialConnectedOn.containsKey(jsonObject1.getString("emp_id"))){
                                hashUinqueIdsWithInitialConnectedOn.put(jsonObject1.getString("emp_id"),connectedontemp);
                            }
                        }
                        modelContact.ivrStatus = ivrStatus;
                        if (jsonObject1.opt("mobileno")!=null) {
                            modelContact.setMobile(jsonObject1.getString("mobileno"));
                        }
                        modelContact.isConnectedOn = connectedontemp;
                        modelContact.setDisplayName(jsonObject1.getString("emp_name"));
                        modelContact.status = status;
                        modelContact.sipStatus = sipstatus;
                        // Each status clears the old entry for this connection from the list it
                        // targets before adding, so a connection appears at most once per list.
                        // mute and unmute clear only the on-call entry, and trying and noanswer
                        // clear only the off-call entry. joined and left clear both.
                        if(status.equals("mute")) {
                            modelContact.isMuted = true;
                            // The login user is never put in either list; their state is kept only
                            // in modelLoginUser.
                            if(!employeeId.equals(modelContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                onCallParticipants.add(modelContact);
                            }
                        }else if(status.equals("unmute")){
                            modelContact.isMuted = false;
                            // Any unmuted participant hides the mute-all option.
                            showMuteAll=false;
                            if(!employeeId.equals(modelContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                onCallParticipants.add(modelContact);
                            }
                        }else if(status.equals("noanswer") || status.equals("no-answer")){
                            if(!employeeId.equals(modelContact.getEmp_id())) {
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                offCallParticipants.add(modelContact);
                            }
                        }
                        else if(status.equals("trying")){
                            modelContact.isBeingTried = true;
                            if(!employeeId.equals(modelContact.getEmp_id())) {
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                offCallParticipants.add(modelContact);
                            }
                        }else if(status.equals("joined")){
                            if(!employeeId.equals(modelContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                onCallParticipants.add(modelContact);
                            }
                        }
                        else if(status.equals("left")){
                            modelContact.isBeingTried=false;
                            if(!employeeId.equals(modelContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                offCallParticipants.add(modelContact);

                            }
                        }
                        tempListContact.add(modelContact);
                        // The remove check keeps a departing connection from overwriting the
                        // organiser and login-user models.
                        if(!status.equals("remove") && modelContact.getEmp_id().equals(modelConference.organizer_id))
                            copyModel(modelOrganiser,modelContact);
                        if(!status.equals("remove") && modelContact.getEmp_id().equals(employeeId))
                        {
                            copyModel(modelLoginUser,modelContact);
                            // The self-mute option shows only while the login user's own status is
                            // not mute.
                            this.showSelfMute = !(status.equals("mute"));
                        }
                        // Overwrites any earlier list stored for this connection with the single
                        // current contact.
                        inCallMap.put(connectedontemp, tempListContact);

                    }else if(details.length() > 1){
                        String anotherModeratorId = "";
                        boolean flag = false;
                        for(int j = 0 ;j<details.length(); j++){
                            JSONObject jsonObject1=details.getJSONObject(j);
                            Contact modelContact = null;
                            if(employeeId.equals(jsonObject1.getString("emp_id"))){
                                modelContact = new Contact(jsonObject1.getString("emp_name"),
                                        jsonObject1.getString("emp_id"),
                                        jsonObject1.getString("emp_type"),
                                        jsonObject1.getString("email_id"),
                                        jsonObject1.getString("mobileno"));
                                modelContact.status = status;
                                modelContact.sipStatus = sipstatus;
                                if(status.equals("mute"))
                                    modelContact.isMuted = true;
                                if(status.equals("trying"))
                                    modelContact.isBeingTried = true;
                                if(jsonObject1.getString("mtype").equals("1")){
                                    modelContact.isModerator = true;
                                    copyModel(modelOrganiser,modelContact);
                                }
                                copyModel(modelLoginUser,modelContact);
                            }else{
                                if(jsonObject1.getString("mtype").equals("1")){
                                    modelContact = new Contact(jsonObject1.getString("emp_name"),
                                            jsonObject1.getString("emp_id"),
                                            jsonObject1.getString("emp_type"),
                                            jsonObject1.getString("email_id"),
                                            jsonObject1.getString("mobileno"));
                                    modelContact.isModerator = true;
                                    anotherModeratorId = jsonObject1.getString("emp_id");
                                    flag = true;
                                }else{
                                    modelContact = new Contact(jsonObject1.getString("emp_name"),
                                            jsonObject1.getString("emp_id"),
                                            jsonObject1.getString("emp_type"),
                                            jsonObject1.getString("email_id"),
                                            jsonObject1.getString("mobileno"));
                                    modelContact.isModerator = false;
                                }
                            }

                            if(connectedontemp.contains("sip")) {
                                if (!hashUinqueIdsWithInitialConnectedOn.containsKey(jsonObject1.getString("emp_id"))) {
                                    hashUinqueIdsWithInitialConnectedOn.put(jsonObject1.getString("emp_id"), jsonObject1.getString("email_id"));
                                }
                            }else{
                                if (!hashUinqueIdsWithInitialConnectedOn.containsKey(jsonObject1.getString("emp_id")))
                                    hashUinqueIdsWithInitialConnectedOn.put(jsonObject1.getString("emp_id"), connectedontemp);
                            }
                            modelContact.ivrStatus = ivrStatus;
                            modelContact.isConnectedOn = connectedontemp;
                            modelContact.setDisplayName(jsonObject1.getString("emp_name"));
                            modelContact.status = status;
                            modelContact.sipStatus = sipstatus;
                            if(status.equals("mute"))
                                modelContact.isMuted = true;
                            else if(status.equals("unmute"))
                                modelContact.isMuted = false;

                            if(!status.equals("remove") && modelContact.getEmp_id().equals(modelConference.organizer_id))
                                copyModel(modelOrganiser,modelContact);
                            if(!status.equals("remove") && modelContact.getEmp_id().equals(employeeId))
                            {
                                copyModel(modelLoginUser,modelContact);
                                // isBeingTried is reset after the copy so that only trying leaves
                                // the login user marked as being tried.
                                if(status.equals("trying"))
                                    modelLoginUser.isBeingTried=true;
                                if(status.equals("mute")||status.equals("joined"))
                                    modelLoginUser.isBeingTried=false;
                                this.showSelfMute = !(status.equals("mute"));
                                if(status.equals("left") || status.equals("noanswer") || status.equals("no-answer"))
                                    modelLoginUser.isBeingTried=false;
                            }
                            tempListContact.add(modelContact);
                        }
                        Contact displayContact;
                        // The get(0) is valid here because this branch needs at least two details.
                        // The label test checks "sip:", while the initial-connection map above
                        // checks only "sip".
                        if(connectedontemp.contains("sip:"))
                            displayContact = new Contact(connectedontemp,"Shared Number",tempListContact.get(0).getEmp_id(),"");
                        else
                            displayContact = new Contact(connectedontemp,connectedontemp,tempListContact.get(0).getEmp_id(),"");
                        displayContact.ivrStatus = ivrStatus;
                        // The entry takes the first detail's emp_id unless a moderator other than
                        // the login user is present. Then it takes the last such moderator's id,
                        // which also decides the self check below.
                        if(flag){
                            displayContact.isModerator = true;
                            displayContact.setEmp_id(anotherModeratorId);
                        }
                        displayContact.isConnectedOn = connectedontemp;
                        displayContact.isScribe = false;
                        displayContact.participantsSize = details.length();
                        Log.v("New Scribe=",displayContact.getEmp_id());
                        displayContact.status = status;
                        displayContact.sipStatus = sipstatus;
                        if(status.equals("mute")) {
                            displayContact.isMuted = true;
                            if(!employeeId.equals(displayContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                onCallParticipants.add(displayContact);
                            }
                        }else if(status.equals("unmute")){
                            displayContact.isMuted = false;
                            if(!employeeId.equals(displayContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                onCallParticipants.add(displayContact);
                            }
                        }else if(status.equals("noanswer") || status.equals("no-answer")){
                            if(!employeeId.equals(displayContact.getEmp_id())) {
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                offCallParticipants.add(displayContact);
                            }
                        }
                        else if(status.equals("trying")){
                            displayContact.isBeingTried = true;
                            if(!employeeId.equals(displayContact.getEmp_id())) {
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                offCallParticipants.add(displayContact);
                            }
                        }else if(status.equals("joined")){
                            if(!employeeId.equals(displayContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                onCallParticipants.add(displayContact);
                            }
                        }
                        else if(status.equals("left")){
                            displayContact.isBeingTried=false;
                            if(!employeeId.equals(displayContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                offCallParticipants.add(displayContact);
                            }
                        }
                        inCallMap.put(connectedontemp,tempListContact);
                    }
                }
                // These steps run once after all keys so the options and list order reflect the
                // whole notification.
                enableCallMe = enableCallMe();
                refreshOptions(false);
                sortArrayList(onCallParticipants);
                sortArrayList(offCallParticipants);
            }catch (JSONException e){
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Recomputes every control's visibility from the login user, the organiser and the conference.
     * Steps run in order and later ones override earlier ones, so moving a block changes what is
     * shown. Passing true forces the start-conference state.
     */
    private void refreshOptions(boolean callonStartConference) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (modelConference != null) {
                        if (modelConference.conference_name != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtHeader.setText(modelConference.conference_name);
                                }
                            });

                        }
                    }
                } catch (Exception ex) {

                }

                try {
                    updateRadioButtonText();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The list shown follows the selected tab: on-call when radioOnCall is checked,
                // off-call otherwise.
                if (radioGroup.getCheckedRadioButtonId() == R.id.radioOnCall) {
                    showOnCallParticipants();
                } else {
                    showOffCallParticipants();
                }

                if (modelLoginUser != null) {
                    if (modelLoginUser.getEmp_id() != null && !modelLoginUser.getEmp_id().trim().equalsIgnoreCase("") && modelOrganiser != null) {
                        if (modelOrganiser.getEmp_id() != null) {
                            modelOrganiser.getEmp_id().trim().equalsIgnoreCase("");
                        }
                    }
                }

                // Only the organiser gets the mute/hangup layout. The connection label shows
                // "Data" for any value containing "sip", and the raw value otherwise.
                if (modelLoginUser.getEmp_id().equals(modelConference.organizer_id)) {
                    layoutMuteHangupConference.setVisibility(View.VISIBLE);
                    if (modelOrganiser.isConnectedOn != null) {
                        if (modelOrganiser.isConnectedOn.contains("sip")) {
                            txtConnectedOn.setText("Data");
                        } else {
                            txtConnectedOn.setText(modelOrganiser.isConnectedOn);
                        }
                    }
                    // Mute all is pointless with nobody on the call, so the button is hidden for
                    // an empty list.
                    if (onCallParticipants.size() == 0) {
                        btnMuteAll.setVisibility(View.GONE);
                    } else {
                        btnMuteAll.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutMuteHangupConference.setVisibility(View.GONE);
                    // Other users see their own connection, with the same "sip" to "Data" mapping.
                    if (modelLoginUser.isConnectedOn != null) {
                        if (modelLoginUser.isConnectedOn.contains("sip")) {
                            txtConnectedOn.setText("Data");
                        } else {
                            txtConnectedOn.setText(modelLoginUser.isConnectedOn);
                        }
                    }
                }


                // The trying indicator follows the login user's status, ignoring case. Later
                // branches may hide or show it again.
                if (modelLoginUser.status.equalsIgnoreCase("trying")) {
                    txtTrying.setVisibility(View.VISIBLE);
                } else {
                    txtTrying.setVisibility(View.GONE);

                }

                // Call-me is offered. The organiser gets "call me" or "start conference", while
                // others get "call me" unless already trying or joined. The add-contact icon is
                // hidden in both cases.
                if (enableCallMe()) {
                    txtStatus.setVisibility(View.GONE);
                    if (employeeId.equals(modelConference.organizer_id)) {

                        txtHangup.setVisibility(View.GONE);
                        txtSpeaker.setVisibility(View.GONE);
                        modelLoginUser.isSpeakerOn = false;
                        txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_round), null, null);
                        txtSpeaker.setText("Speaker");
                        txtCallDuration.setVisibility(View.GONE);
                        txtMuteUnmute.setVisibility(View.GONE);
                        txtCallme.setVisibility(View.GONE);
                        txtStartConference.setVisibility(View.GONE);
                        txtTrying.setVisibility(View.GONE);
                        if (modelLoginUser != null && modelLoginUser.status.equalsIgnoreCase("trying")) {
                            txtTrying.setVisibility(View.VISIBLE);
                        } else {
                            // If participants are already on the call, the organiser joins with
                            // "call me". Otherwise the organiser starts the conference.
                            if (onCallParticipants.size() > 0) {
                                txtCallme.setVisibility(View.VISIBLE);
                            } else {
                                txtStartConference.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        txtHangup.setVisibility(View.GONE);
                        txtSpeaker.setVisibility(View.GONE);
                        modelLoginUser.isSpeakerOn = false;
                        txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_round), null, null);
                        txtSpeaker.setText("Speaker");
                        txtCallDuration.setVisibility(View.GONE);
                        txtMuteUnmute.setVisibility(View.GONE);
                        txtCallme.setVisibility(View.GONE);
                        txtTrying.setVisibility(View.GONE);
                        if (modelLoginUser != null) {
                            if (!modelLoginUser.status.equalsIgnoreCase("trying")) {
                                if (!modelLoginUser.status.equalsIgnoreCase("joined")) {
                                    txtCallme.setVisibility(View.VISIBLE);
                                }
                            } else {
                                txtTrying.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                    imgAddContact.setVisibility(View.GONE);
                } else {
                    txtCallme.setVisibility(View.GONE);
                    txtStartConference.setVisibility(View.GONE);
                    txtTrying.setVisibility(View.GONE);
                    txtStartConference.setVisibility(View.GONE);
                    // Only a non-organiser sees the status text, and only while neither the
                    // organiser nor the user is in the call.
                    if (!employeeId.equals(modelConference.organizer_id)) {
                        if (isModeratorInCall() || isParticipantInCall()) {
                            txtStatus.setVisibility(View.GONE);
                        } else {
                            txtStatus.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The hangup, mute and speaker controls belong to the login user, so they show
                // only when employeeId is that user's emp_id.
                if (isParticipantInCall()) {
                    txtStatus.setVisibility(View.GONE);
                    if (employeeId.equals(modelLoginUser.getEmp_id())) {
                        txtHangup.setVisibility(View.VISIBLE);
                        txtMuteUnmute.setVisibility(View.VISIBLE);
                        // PSTN is matched after trimming and ignoring case, and a PSTN connection
                        // gets no speaker control.
                        if (modelLoginUser.isConnectedOn != null && modelLoginUser.isConnectedOn.trim().equalsIgnoreCase("PSTN")) {
                            txtSpeaker.setVisibility(View.GONE);
                        } else {
                            txtSpeaker.setVisibility(View.VISIBLE);
                        }
                        txtCallme.setVisibility(View.GONE);
                    }

                    if (modelLoginUser.isMuted) {
                        txtMuteUnmute.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.unmute_withsolidbg), null, null);
                        txtMuteUnmute.setText("Muted");
                    } else {
                        txtMuteUnmute.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.unmute_round), null, null);
                        txtMuteUnmute.setText("Mute");
                    }
                } else {
                    // Leaving the call resets the speaker flag, icon and label, so a later join
                    // starts with the speaker off.
                    txtHangup.setVisibility(View.GONE);
                    txtSpeaker.setVisibility(View.GONE);
                    modelLoginUser.isSpeakerOn = false;
                    txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_round), null, null);
                    txtSpeaker.setText("Speaker");
                    txtCallDuration.setVisibility(View.GONE);
                    txtMuteUnmute.setVisibility(View.GONE);

                }


                // The add-contact icon is hidden unless the login user is the organiser and the
                // organiser's status is joined. In that case the in-call controls are shown and
                // checkSpeaker runs.
                imgAddContact.setVisibility(View.GONE);
                if (modelLoginUser != null) {
                    if (modelLoginUser.getEmp_id() != null && !modelLoginUser.getEmp_id().trim().equalsIgnoreCase("") && modelOrganiser != null) {
                        if (modelOrganiser.getEmp_id() != null && !modelOrganiser.getEmp_id().trim().equalsIgnoreCase("")) {
                            if (modelOrganiser.status.equalsIgnoreCase("joined")) {
                                if (modelOrganiser.getEmp_id().trim().equalsIgnoreCase(modelLoginUser.getEmp_id().trim())) {
                                    if (modelLoginUser.isConnectedOn != null && modelLoginUser.isConnectedOn.trim().equalsIgnoreCase("PSTN")) {
                                        txtSpeaker.setVisibility(View.GONE);
                                    } else {
                                        txtSpeaker.setVisibility(View.VISIBLE);
                                    }
                                    txtMuteUnmute.setVisibility(View.VISIBLE);
                                    txtHangup.setVisibility(View.VISIBLE);
                                    txtStartConference.setVisibility(View.GONE);
                                    imgAddContact.setVisibility(View.VISIBLE);

                                    checkSpeaker();
                                }
                            }
                        }
                    }
                }

                try {
                    Thread.sleep(200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    membersAdapter.notifyDataSetChanged();
                    OffCallAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs after the blocks above and overrides their speaker visibility: PSTN always
                // hides it, and joined shows it.
                try {
                    if (modelLoginUser.isConnectedOn != null && modelLoginUser.isConnectedOn.trim().equalsIgnoreCase("PSTN")) {
                        txtSpeaker.setVisibility(View.GONE);
                    } else if (modelLoginUser.status.equalsIgnoreCase("joined")) {
                        txtSpeaker.setVisibility(View.VISIBLE);
                    }

                } catch (Exception ex) {

                }

                try {
                    // Placed after the other visibility steps so that a start-conference request
                    // overrides them. The detected name replaces the header only when it is not
                    // blank.
                    if (callonStartConference) {
                        txtStartConference.setVisibility(View.VISIBLE);
                        txtSpeaker.setVisibility(View.GONE);
                        txtHangup.setVisibility(View.GONE);
                        txtMuteUnmute.setVisibility(View.GONE);
                        txtStatus.setVisibility(View.GONE);
                        if (conferenceNameDetected != null && !conferenceNameDetected.trim().equals("")) {
                            txtHeader.setText(conferenceNameDetected);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The call duration is only shown for the conference accepted on this device
                boolean showDurationLabel = true;
                // With a null or blank conference _id the label stays allowed. Only a mismatch
                // against accepted_conf_id hides it.
                try {
                    SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                    String acceptedConfInstanceId = pref.getString("accepted_conf_id", "");
                    if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equals("")) {
                        if (acceptedConfInstanceId == null || !acceptedConfInstanceId.trim().equals(modelConference._id)) {
                            showDurationLabel = false;
                        }
                    }
                } catch (Exception ex) {

                }

                // Kept in a field so code outside this refresh can see whether the duration may be
                // shown.
                showTxtDuration = showDurationLabel;

                // The data call timer starts only when the login user is joined, no timer exists
                // yet, and accepted_conf_id matches this conference. The stored is_timer_running
                // flag never makes the start skip that match.
                try {
                    if (modelLoginUser != null && modelLoginUser.status != null
                            && modelLoginUser.status.trim().equalsIgnoreCase("joined")) {
                        if (NowConferApplication.timerConference == null) {
                            SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                            isTimerRunning = pref.getBoolean("is_timer_running", false);
                            if (isTimerRunning) {
                                if (NowConferApplication.timerConference == null) {
                                    String acceptedConfInstanceId = pref.getString("accepted_conf_id", "");
                                    if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equals("")) {
                                        if (acceptedConfInstanceId != null && acceptedConfInstanceId.trim().equals(modelConference._id)) {
                                            NowConferApplication.setDataCallTimer(instanceIdInit);
                                            Log.v("ConfInfo Timer", 3238 + "");
                                        }
                                    }
                                }
                            } else {
                                String acceptedConfInstanceId = pref.getString("accepted_conf_id", "");
                                if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equals("")) {
                                    if (acceptedConfInstanceId != null && acceptedConfInstanceId.trim().equals(modelConference._id)) {
                                        NowConferApplication.setDataCallTimer(instanceIdInit);
                                    }
                                }

                            }
                        }
                    } else {

                        // The login user is not joined. Stop the timer when the accepted
                        // conference is this one, or when no conference is accepted (an empty
                        // string). A timer for a different accepted conference keeps running.
                        String acceptedConfInstanceId = NowConferApplication.getSecuredSharedPreferences().getString("accepted_conf_id", "");
                        if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equals("")) {
                            if (acceptedConfInstanceId != null && acceptedConfInstanceId.trim().equals(modelConference._id)) {
                                NowConferApplication.stopDataCallTimer();
                                isTimerRunning = false;
                            } else {
                                if (acceptedConfInstanceId.trim().equals("")) {
                                    NowConferApplication.stopDataCallTimer();
                                    isTimerRunning = false;
                                }
                            }
                        }

                    }
                } catch (Exception ex) {

                }

                try {
                    if (modelLoginUser.isConnectedOn.equalsIgnoreCase("PSTN") || showDurationLabel == false) {
                        txtCallDuration.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {

                }

                // Compares user_id here, not emp_id. A login user whose user_id differs from the
                // organiser's never sees the start-conference control.
                if (modelLoginUser != null) {
                    if (modelLoginUser.getUser_id() != null && !modelLoginUser.getUser_id().trim().equalsIgnoreCase("") && modelOrganiser != null) {
                        if (modelOrganiser.getUser_id() != null && !modelOrganiser.getUser_id().trim().equalsIgnoreCase("")) {
                            if (!modelOrganiser.getUser_id().equalsIgnoreCase(modelLoginUser.getUser_id())) {
                                txtStartConference.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                try {
                    updateMuteUnmuteAll();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Turns the speakerphone back on only when the intent carries an instanceId and
                // the stored speaker_conference equals instanceIdInit. The id is then written back
                // so the choice survives the next refresh.
                try {
                    SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                    String lastSpeakerConferenceInstanceId = pref.getString("speaker_conference", "");
                    String activityInstanceId = getIntent().getStringExtra("instanceId");
                    if (activityInstanceId != null && !activityInstanceId.trim().equalsIgnoreCase("")) {
                        if (lastSpeakerConferenceInstanceId.equals(instanceIdInit)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (modelLoginUser.status != null && modelLoginUser.status.equalsIgnoreCase("ongoing")
                                            || modelLoginUser.status.equalsIgnoreCase("joined")) {
                                        try {
                                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                                            audioManager.setSpeakerphoneOn(true);
                                            txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_withsolidbg), null, null);
                                            modelLoginUser.isSpeakerOn = true;
                                            txtSpeaker.setText("Speaker On");
                                            SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                                            pref.putString("speaker_conference", instanceIdInit);
                                            pref.commit();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Last word on the speaker control: it is hidden for any conference other than the
                // accepted one, whatever the earlier steps set.
                try {
                    SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                    String acceptedConfInstanceId = pref.getString("accepted_conf_id", "");
                    if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equals("")) {
                        if (acceptedConfInstanceId == null || !acceptedConfInstanceId.trim().equals(modelConference._id)) {
                            txtSpeaker.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });
    }

    private void speakerOptions() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Updates only while the organiser's mute/hangup layout is visible. An empty on-call list
     * counts as all muted. For example, 0 participants gives "Unmute All", and 3 participants with
     * one unmuted gives "Mute All".
     */
    private void updateMuteUnmuteAll() {
        if (layoutMuteHangupConference.getVisibility() == View.VISIBLE) {
            boolean isAllMuted = true;
            for (Contact contact : onCallParticipants) {
                if (!contact.isMuted) {
                    isAllMuted = false;
                    break;
                }
            }

            if (isAllMuted) {
                btnMuteAll.setText("Unmute All");
            } else {
                btnMuteAll.setText("Mute All");
            }

        }
    }

    /**
     * Organiser: true while the organiser is not in the call. Anyone else: true only when the
     * organiser is in the call and this user is not. Any exception, such as a null organizer_id,
     * leaves the result false.
     */
    public boolean enableCallMe() {
        boolean callMe = false;
        try {
            if (modelConference.organizer_id.equals(employeeId)) {
                if (!isModeratorInCall()) {
                    callMe = true;
                }
            } else {
                callMe = isModeratorInCall() && !isParticipantInCall();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return callMe;
    }

    /**
     * Reports whether the login user is in the call: only the statuses mute, unmute and joined
     * count, compared ignoring case. It also has a side effect. For noanswer, no-answer or left,
     * matched exactly, it stops the data call timer, but only when the application's instanceId is
     * this conference or is null or empty.
     */
    private boolean isParticipantInCall() {
        if (modelLoginUser.status.equals("noanswer") || modelLoginUser.status.equals("no-answer") || modelLoginUser.status.equals("left")) {
            if (NowConferApplication.instanceId != null && NowConferApplication.instanceId.equalsIgnoreCase(modelConference._id) || NowConferApplication.instanceId == null || NowConferApplication.instanceId.length() == 0) {
                NowConferApplication.stopDataCallTimer();
                isTimerRunning = false;
            }

        }
        return modelLoginUser.status.equalsIgnoreCase("mute") || modelLoginUser.status.equalsIgnoreCase("unmute") || modelLoginUser.status.equalsIgnoreCase("joined");
    }

    /**
     * The organiser counts as in the call for the same statuses as a participant: mute, unmute or
     * joined, ignoring case.
     */
    private boolean isModeratorInCall() {
        return modelOrganiser.status.equalsIgnoreCase("mute") || modelOrganiser.status.equalsIgnoreCase("unmute") || modelOrganiser.status.equalsIgnoreCase("joined");
    }

    /**
     * Removes at most one off-call contact: the first whose isConnectedOn contains the given text.
     * Synchronized on the activity so concurrent calls do not iterate the list together.
     */
    private synchronized void removeOldConnectedOnFromOfCallIfPresent(String connectedOn) {
        for (Iterator<Contact> iterator = offCallParticipants.iterator(); iterator.hasNext(); ) {
            Contact c = iterator.next();
            if (c.isConnectedOn.contains(connectedOn)) {
                iterator.remove();
                break;
            }
        }

    }

    //---------------------------------------------------------------------------------------


    private synchronized void removeOldConnectedOnFromOnCallIfPresent(final String allParticipants) {
        // Removal goes through the iterator, so the list can shrink during the loop. The method is
        // synchronized on this activity.
        Iterator<Contact> iterator = onCallParticipants.iterator();
        while (iterator.hasNext()) {
            Contact mContact = iterator.next();
            // contains is a substring match on isConnectedOn. The loop stops at the first hit, so
            // only one contact is removed even if several match.
            if (mContact.isConnectedOn.contains(allParticipants)) {
                iterator.remove();
                break; // item found so no need to look up
            }
        }
    }

    /**
     * Sorts in place. The first moderator found goes to index 0 and the rest are ordered by
     * display name, ignoring case. For example, [Bob, ann (moderator), Carl, alice] becomes [ann,
     * alice, Bob, Carl]. Any exception is printed and swallowed.
     */
    public void sortArrayList(ArrayList<Contact> listOfContacts)
    {
        try{
            Contact moderator = null;
            for(Contact contact : listOfContacts)
            {
                if(contact.isModerator)
                {
                    moderator = contact;
                    break;
                }
            }

            if(moderator != null)
            {
                // The moderator is removed before sorting so name order can't move it, then put
                // back at the front.
                listOfContacts.remove(moderator);

                Collections.sort(listOfContacts, new Comparator<Contact>()
                {
                    @Override
                    public int compare(Contact contact, Contact t1)
                    {
                        return contact.getDisplayName().compareToIgnoreCase(t1.getDisplayName());
                    }
                });

                listOfContacts.add(0, moderator);
            }
            else
            {
                Collections.sort(listOfContacts, new Comparator<Contact>()
                {
                    @Override
                    public int compare(Contact contact, Contact t1)
                    {
                        return contact.getDisplayName().compareToIgnoreCase(t1.getDisplayName());
                    }
                });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btnEndConference:
                hangupConference();
                break;

            case R.id.btnMuteAll:
                muteAll();
                break;

            case R.id.txtMuteUnmute:
                // This only sends the request and does not change isMuted. The next tap follows
                // whatever later updates modelLoginUser.isMuted.
                if (modelLoginUser.isMuted) {
                    unmuteParticipant(modelLoginUser);

                } else {
                    muteParticipant(modelLoginUser);
                }
                break;

            case R.id.txtSpeaker:
                // Both branches set MODE_IN_CALL before switching the speakerphone. The
                // "speaker_conference" preference holds instanceIdInit while the speaker is on and
                // an empty string while it is off. If the preference write fails, the audio change
                // stays in place.
                if (modelLoginUser.isSpeakerOn) {
                    try {
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        am.setMode(AudioManager.MODE_IN_CALL);
                        am.setSpeakerphoneOn(false);

                        txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_round), null, null);
                        txtSpeaker.setText("Speaker");
                        modelLoginUser.isSpeakerOn = false;

                        try {
                            SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                            securedSharedPreferences.putString("speaker_conference", "");
                            securedSharedPreferences.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        am.setMode(AudioManager.MODE_IN_CALL);
                        am.setSpeakerphoneOn(true);

                        txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_withsolidbg), null, null);
                        modelLoginUser.isSpeakerOn = true;
                        txtSpeaker.setText("Speaker On");

                        try {
                            SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                            securedSharedPreferences.putString("speaker_conference", instanceIdInit);
                            securedSharedPreferences.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.txtHangup:
                preparePaticipants(modelLoginUser, 3, getResources().getString(R.string.title_hangup_conf), getResources().getString(R.string.hangup_from_call));
                break;


            case R.id.txtCallme:
                if (modelLoginUser != null) {
                    try {
                        // Call me clears the stored speaker flag before dialling.
                        SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                        securedSharedPreferences.putString("speaker_conference", "");
                        securedSharedPreferences.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject object = new JSONObject();
                        SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                        String sessionId = sp.getString("session_id", "");
                        String userId = sp.getString("employee_id", "");
                        // The intent extra is only a fallback. A non-blank modelConference._id
                        // takes precedence.
                        String instanceId = getIntent().getStringExtra("instanceId");
                        if (modelConference != null && (modelConference._id != null && !modelConference._id.trim().equalsIgnoreCase(""))) {
                            instanceId = modelConference._id;
                        }
                        boolean isEventConnected = false;

                        // With a blank session id nothing is sent and no message is shown.
                        if (sessionId != null && !sessionId.trim().equalsIgnoreCase("")) {
                            object.put("session_id", sessionId);
                            object.put("instance_id", instanceId);
                            object.put("user_agent", "0");
                            object.put("user_id", userId);

                            // participant_id is taken from getCompanyName on the login contact.
                            String participantId = modelLoginUser.getCompanyName();
                            String moderatorFlag = "0";
                            if (modelConference != null) {
                                // moderator_flag is "1" only when organizer_id, trimmed, equals
                                // the login user's emp id ignoring case. A null conference or a
                                // null organizer_id leaves it at "0".
                                if (modelConference.organizer_id != null && modelConference.organizer_id.trim().equalsIgnoreCase(modelLoginUser.getEmp_id()))
                                    moderatorFlag = "1";
                            }

                            object.put("participant_id", participantId);
                            object.put("moderator_flag", moderatorFlag);

                            if (allowFreeswitchIp) {
                                object.put("freeswitch_ip", freeswitch_ip);
                            }

                            if (mSocket != null && mSocket.connected()) {
                                isEventConnected = true;

                                // hasConferenceStarted is reset and the trying state and timer
                                // start before the emit, so the timer always runs from a
                                // not-started state.
                                hasConferenceStarted = false;
                                txtCallme.setVisibility(View.GONE);
                                txtTrying.setVisibility(View.VISIBLE);
                                startConfTimer.start();

                                mSocket.emit("dialParticipant", object);
                            } else {
                                // The cached socket is replaced by the service's current instance.
                                // If that one is not connected either, no event is sent and the
                                // error below is shown.
                                mSocket = NowConferService.getSocketInstance();
                                if (mSocket != null && mSocket.connected()) {
                                    isEventConnected = true;

                                    hasConferenceStarted = false;
                                    txtCallme.setVisibility(View.GONE);
                                    txtTrying.setVisibility(View.VISIBLE);
                                    startConfTimer.start();

                                    mSocket.emit("dialParticipant", object);
                                } else {
                                    isEventConnected = false;
                                }
                            }

                            if (!isEventConnected) {
                                // cannot_perform carries a "####" placeholder. It holds no regex
                                // characters, so replaceAll swaps it literally.
                                showErrorMessage(getResources().getString(R.string.cannot_perform).replaceAll("####", "call me"));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                break;

            case R.id.txtStartConference:
                getOrganizerBalance();
                break;
        }

    }//EndOf-onClick

    private void getOrganizerBalance() {
        try {
            showProgressDialog();

            String employee_id = sp.getString("employee_id", "");

            JSONObject obj = new JSONObject();
            obj.put("conference_instance_id", instanceIdInit);

            // The instance id goes both in the body and in the query string. For example,
            // instanceIdInit "abc" gives "?conference_instance_id=abc". The result arrives through
            // callbackCheckConfBalance.
            String sub_path = "?conference_instance_id=" + instanceIdInit;

            VolleyRequest volley = new VolleyRequest();
            volley.makeJsonObjectRequestOTPGetRevisit(this, obj, "checkConfBalance", "conference/", "AudioConference", sub_path, callbackCheckConfBalance);
        } catch (Exception e) {
            if (e != null) e.printStackTrace();
        }
    }

    private void showErrorMessage(final String message) {
        // Posted to the UI thread so socket and network callbacks can call it. The wallet balance
        // banner is reused to show the message.
        AudioConference.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout wallet_balance_ll = findViewById(R.id.wallet_balance_ll);
                    wallet_balance_ll.setVisibility(View.VISIBLE);
                    TextView wallet_balance = wallet_balance_ll.findViewById(R.id.wallet_balance);
                    wallet_balance.setText(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void performStartConferenceOperations() {
        AudioConference.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. A "completed" status, in any case, shows a toast and
                // returns to the home page instead of starting.
                if (modelConference.status != null && modelConference.status.equalsIgnoreCase("completed")) {
                    SafeToast.makeText(AudioConference.this, getString(R.string.conference_completed), Toast.LENGTH_LONG).show();
                    moveToHomePage();
                } else {
                    String instanceId = getIntent().getStringExtra("instanceId");
                    if (modelConference != null && (modelConference._id != null && !modelConference._id.trim().equalsIgnoreCase("")))
                        instanceId = modelConference._id;

                    // The trying state and timer are set before the start event is emitted, as in
                    // call me.
                    txtTrying.setVisibility(View.VISIBLE);
                    txtStartConference.setVisibility(View.GONE);
                    hasConferenceStarted = false;
                    startConfTimer.start();

                    startConferenceNew(instanceId, true);
                }
            }
        });
    }

    /**
     * Mute All Participants
     *
     * @param onCallParticipants
     * @param type               //1 is mute all and 2 is unmute all
     */
    private void muteAllParticipants(final ArrayList<Contact> onCallParticipants, String type) {
        try {
            JSONArray dataArr = new JSONArray();

            // Create an Array for ID's
            if (onCallParticipants != null) {
                if (onCallParticipants.size() > 0) {
                    for (Contact c : onCallParticipants) {
                        // Only contacts with a non-blank avatar and added_by are sent. added_by
                        // loses an "m_" prefix, so "m_42" becomes "42".
                        if (c != null && (c.getAvatar() != null && !c.getAvatar().trim().equalsIgnoreCase("")) && (c.getAdded_by() != null && !c.getAdded_by().trim().equalsIgnoreCase(""))) {
                            String id = c.getAvatar();
                            String conference_participant_id = c.getAdded_by();
                            if (conference_participant_id.startsWith("m_"))
                                conference_participant_id = conference_participant_id.substring(2);

                            JSONObject obj = new JSONObject();
                            obj.put("id", id);
                            obj.put("conference_participant_id", conference_participant_id);

                            dataArr.put(obj);
                        }
                    }
                }
            }


            // When no contact qualifies, nothing is emitted and no message is shown.
            if (dataArr.length() > 0) {
                boolean isEventConnect = false;

                SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                String sessionId = securedSharedPreferences.getString("session_id", "");
                String userId = securedSharedPreferences.getString("employee_id", "");
                String instanceId = instanceIdInit;

                JSONObject object = new JSONObject();
                object.put("user_id", userId);
                object.put("session_id", sessionId);
                object.put("user_agent", "0");
                object.put("instance_id", instanceId);
                // type "1" mutes and "2" unmutes, as passed from muteAll's confirm handler.
                object.put("type", type);
                object.put("data", dataArr);

                if (allowFreeswitchIp) {
                    object.put("freeswitch_ip", freeswitch_ip);
                }

                if (mSocket != null && mSocket.connected()) {
                    isEventConnect = true;
                } else {
                    mSocket = NowConferService.getSocketInstance();
                    if (mSocket != null && mSocket.connected())
                        isEventConnect = true;
                }

                if (isEventConnect) {
                    mSocket.emit("muteAll", object);
                } else {
                    String errorMessage = getResources().getString(R.string.cannot_perform);
                    // Any type other than "1" is reported as unmute all.
                    if (type.equals("1"))
                        errorMessage = errorMessage.replaceAll("####", "mute all");
                    else
                        errorMessage = errorMessage.replaceAll("####", "unmute all");

                    showErrorMessage(errorMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dialAllParticipants(final List<ParticipantInfo> participants) {
        try {
            if (participants != null) {
                if (participants.size() > 0) {
                    SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                    String sessionId = securedSharedPreferences.getString("session_id", "");
                    String userId = securedSharedPreferences.getString("employee_id", "");
                    String instanceId = instanceIdInit;

                    JSONObject object = new JSONObject();
                    object.put("session_id", sessionId);
                    object.put("instance_id", instanceId);
                    object.put("user_agent", "0");
                    object.put("user_id", userId);

                    JSONArray participantsArray = new JSONArray();
                    if (participants != null) {
                        if (participants.size() > 0) {
                            for (ParticipantInfo participantInfo : participants) {
                                // Only non-blank temp parameters become participant ids. If none
                                // remain, nothing is emitted and no message is shown.
                                if (participantInfo != null && (participantInfo.getTempParameter() != null && !participantInfo.getTempParameter().trim().equalsIgnoreCase("")))
                                    participantsArray.put(participantInfo.getTempParameter());
                            }
                        }
                    }

                    if (participantsArray.length() > 0) {
                        object.put("participant_ids", participantsArray);

                        if (allowFreeswitchIp) {
                            object.put("freeswitch_ip", freeswitch_ip);
                        }

                        boolean isEventConnect = false;
                        if (mSocket != null && mSocket.connected()) {
                            isEventConnect = true;
                        } else {
                            mSocket = NowConferService.getSocketInstance();
                            if (mSocket != null && mSocket.connected())
                                isEventConnect = true;
                        }

                        if (isEventConnect) {
                            mSocket.emit("dialMultipleParticipants", object);

                        } else {
                            showErrorMessage(getResources().getString(R.string.cannot_perform).replaceAll("####", "dial"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "mute" event with type "1". unmuteParticipant sends the same event with type "2".
     */
    private void muteParticipant(Contact nowContact) {
        try {
            SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
            String sessionId = securedSharedPreferences.getString("session_id", "");
            String userId = securedSharedPreferences.getString("employee_id", "");
            String instanceId = instanceIdInit;

            String avatar = nowContact.getAvatar() != null ? nowContact.getAvatar() : "";
            String conferenceParticipantId = nowContact.getAdded_by();
            // The "m_" prefix is stripped as in muteAllParticipants, so "m_7" becomes "7".
            if (conferenceParticipantId.startsWith("m_"))
                conferenceParticipantId = conferenceParticipantId.substring(2);

            boolean checkingMySelf = false;
            if (nowContact != null) {
                if (nowContact.getUser_id() != null && !nowContact.getUser_id().trim().equalsIgnoreCase("")) {
                    // The contact counts as the current user when its user id equals the stored
                    // employee_id, trimmed and ignoring case. The current user gets the generic
                    // message without a name.
                    if (userId.trim().equalsIgnoreCase(nowContact.getUser_id().trim()))
                        checkingMySelf = true;
                }
            }

            JSONObject object = new JSONObject();
            object.put("user_id", userId);
            object.put("conference_participant_id", conferenceParticipantId);
            object.put("session_id", sessionId);
            object.put("user_agent", "0");
            object.put("instance_id", instanceId);
            object.put("id", avatar);
            object.put("type", "1");

            if (allowFreeswitchIp) {
                object.put("freeswitch_ip", freeswitch_ip);
            }

            boolean isEventConnect = false;
            if (mSocket != null && mSocket.connected()) {
                isEventConnect = true;
            } else {
                mSocket = NowConferService.getSocketInstance();
                if (mSocket != null && mSocket.connected())
                    isEventConnect = true;
            }


            if (isEventConnect) {
                mSocket.emit("mute", object);
            } else {
                String errorMessage = "";
                if (checkingMySelf) {
                    errorMessage = getResources().getString(R.string.cannot_perform);
                    errorMessage = errorMessage.replaceAll("####", "mute");
                } else {
                    if (nowContact != null) {
                        // "@@@@" in cannot_perform_participant is replaced by the trimmed display
                        // name. A blank name falls back to the generic message.
                        if (nowContact.getDisplayName() != null && !nowContact.getDisplayName().trim().equalsIgnoreCase("")) {
                            errorMessage = getResources().getString(R.string.cannot_perform_participant);
                            errorMessage = errorMessage.replaceAll("####", "mute");
                            errorMessage = errorMessage.replace("@@@@", nowContact.getDisplayName().trim());
                        } else {
                            errorMessage = getResources().getString(R.string.cannot_perform);
                            errorMessage = errorMessage.replaceAll("####", "mute");
                        }
                    } else {
                        errorMessage = getResources().getString(R.string.cannot_perform);
                        errorMessage = errorMessage.replaceAll("####", "mute");
                    }
                }

                showErrorMessage(errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors muteParticipant, except for type "2" and the verb in the error message.
     */
    private void unmuteParticipant(Contact nowContact) {
        try {
            SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
            String sessionId = securedSharedPreferences.getString("session_id", "");
            String userId = securedSharedPreferences.getString("employee_id", "");
            String instanceId = instanceIdInit;

            String avatar = nowContact.getAvatar() != null ? nowContact.getAvatar() : "";
            String conferenceParticipantId = nowContact.getAdded_by();
            if (conferenceParticipantId.startsWith("m_"))
                conferenceParticipantId = conferenceParticipantId.substring(2);

            boolean checkingMySelf = false;
            if (nowContact != null) {
                if (nowContact.getUser_id() != null && !nowContact.getUser_id().trim().equalsIgnoreCase("")) {
                    if (userId.trim().equalsIgnoreCase(nowContact.getUser_id().trim()))
                        checkingMySelf = true;
                }
            }

            JSONObject object = new JSONObject();
            object.put("user_id", userId);
            object.put("conference_participant_id", conferenceParticipantId);
            object.put("session_id", sessionId);
            object.put("user_agent", "0");
            object.put("instance_id", instanceId);
            object.put("id", avatar);
            object.put("type", "2");

            if (allowFreeswitchIp) {
                object.put("freeswitch_ip", freeswitch_ip);
            }

            boolean isEventConnect = false;
            if (mSocket != null && mSocket.connected()) {
                isEventConnect = true;
            } else {
                mSocket = NowConferService.getSocketInstance();
                if (mSocket != null && mSocket.connected())
                    isEventConnect = true;
            }

            if (isEventConnect) {
                mSocket.emit("mute", object);
            } else {
                String errorMessage = "";
                if (checkingMySelf) {
                    errorMessage = getResources().getString(R.string.cannot_perform);
                    errorMessage = errorMessage.replaceAll("####", "unmute");
                } else {
                    if (nowContact != null) {
                        if (nowContact.getDisplayName() != null && !nowContact.getDisplayName().trim().equalsIgnoreCase("")) {
                            errorMessage = getResources().getString(R.string.cannot_perform_participant);
                            errorMessage = errorMessage.replaceAll("####", "unmute");
                            errorMessage = errorMessage.replace("@@@@", nowContact.getDisplayName().trim());
                        } else {
                            errorMessage = getResources().getString(R.string.cannot_perform);
                            errorMessage = errorMessage.replaceAll("####", "unmute");
                        }
                    } else {
                        errorMessage = getResources().getString(R.string.cannot_perform);
                        errorMessage = errorMessage.replaceAll("####", "unmute");
                    }
                }

                showErrorMessage(errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startConferenceNew(String instanceId, boolean showErrorMessage) {
        // A blank instance id does nothing.
        if (instanceId != null && !instanceId.trim().equalsIgnoreCase("")) {
            try {
                checkIfServiceIsRunningOrNot();

                JSONObject object = new JSONObject();

                SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                String sessionId = securedSharedPreferences.getString("session_id", "");
                String userId = securedSharedPreferences.getString("employee_id", "");
                try {
                    SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                    // Starting clears any stored speaker flag, as call me does.
                    sp.putString("speaker_conference", "");
                    sp.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With a blank session id no event is built and no message is shown.
                if (sessionId != null && !sessionId.trim().equalsIgnoreCase("")) {
                    object.put("session_id", sessionId);
                    object.put("instance_id", instanceId);
                    object.put("user_agent", "0");
                    object.put("user_id", userId);

                    if (allowFreeswitchIp) {
                        object.put("freeswitch_ip", freeswitch_ip);
                    }

                    boolean isEventConnect = false;
                    if (mSocket != null && mSocket.connected()) {
                        isEventConnect = true;
                    } else {
                        mSocket = NowConferService.getSocketInstance();
                        if (mSocket != null && mSocket.connected())
                            isEventConnect = true;
                    }

                    if (isEventConnect) {
                        mSocket.emit("startConference", object);
                    } else {
                        String errorMessage = getResources().getString(R.string.cannot_perform);
                        errorMessage = errorMessage.replaceAll("####", "start conference");
                        showErrorMessage(errorMessage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void muteAll() {
        // A new dialog is built only when none is showing, so repeated taps don't stack dialogs.
        if (d == null || !d.isShowing()) {
            d = new Dialog(AudioConference.this, R.style.AlertDialog);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            final View view = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);

            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);

            // The title check here is an exact match on "Unmute All", but the confirm handler
            // below tests "Mute All" ignoring case. Any label other than "Mute All" sends type "2"
            // (unmute).
            if (btnMuteAll.getText().toString().equals("Unmute All")) {
                txtTitle.setText(getString(R.string.unmute_all));
                txtMessage.setText(getString(R.string.unmute_all_participants));
            } else {
                txtTitle.setText(getString(R.string.mute_all));
                txtMessage.setText(getString(R.string.mute_all_participants));
            }
            d.setContentView(view);

            // The dialog is shown only when there is at least one on-call participant. With an
            // empty list the tap shows nothing, though the listeners are still wired.
            if (onCallParticipants.size() > 0) {
                d.show();
            }

            Button btnYes = (Button) view.findViewById(R.id.btnYes);
            Button btnNo = (Button) view.findViewById(R.id.btnNo);

            // The shared layout's series options don't apply to mute all, so they are hidden.
            View radioSeries = view.findViewById(R.id.radioSeries);
            radioSeries.setVisibility(View.GONE);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    if (btnMuteAll.getText().toString().equalsIgnoreCase("Mute All")) {
                        try {
                            // The payload is built from a copy taken at confirm time, not from the
                            // live list.
                            ArrayList<Contact> participants = new ArrayList<>();
                            participants.addAll(onCallParticipants);

                            if (participants.size() > 0)
                                muteAllParticipants(participants, "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            ArrayList<Contact> participants = new ArrayList<>();
                            participants.addAll(onCallParticipants);

                            if (participants.size() > 0)
                                muteAllParticipants(participants, "2");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
        }
    }

    private void hangupConference() {
        if (d != null && d.isShowing()) {
            return;
        }
        try {
            String queryString = "";
            String hangUp = "";
            // modelConference and its organizer_id must be non-null here. Otherwise the outer
            // catch swallows the exception and no dialog appears. Only the organizer sends action
            // "hangup"; anyone else sends an empty action and just leaves.
            if (modelConference.organizer_id.equals(employeeId)) {
                hangUp = "hangup";
            }
            queryString = "conf_status_change?action=" + hangUp + "&instid=" + modelConference._id;
            if (!isModeratorInCall()) {
                queryString += "&organizerNotInCall=true";
            }


            d = new Dialog(this, R.style.AlertDialog);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            if (hangUp.equals("hangup")) {
                txtTitle.setText(getString(R.string.title_end_conf));
                txtMessage.setText(getString(R.string.conf_hangup));
            } else {
                txtTitle.setText(getString(R.string.title_hangup_conf));
                txtMessage.setText(getString(R.string.hangup_from_call));
            }
            d.setContentView(view);
            d.show();
            final Button yesbtn = (Button) view.findViewById(R.id.btnYes);
            final Button nobtn = (Button) view.findViewById(R.id.btnNo);
            // The shared delete-conference layout has a series option that does not apply here.
            view.findViewById(R.id.radioSeries).setVisibility(View.GONE);
            // The 700 ms debounce keeps a double tap from emitting "hangup" twice.
            yesbtn.setOnClickListener(new DebouncedOnClickListener(700) {
                @Override
                public void onDebouncedClick(View v) {
                    // Dismissing first lets d.isShowing() turn false before any error dialog
                    // opens.
                    d.dismiss();
                    try {
                        boolean hangUpSucess = false;

                        showProgressDialog();
                        JSONObject obj = null;
                        obj = new JSONObject();

                        SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
                        String session_id = preferences.getString("session_id", "");
                        String employee_id = preferences.getString("employee_id", "");
                        // The instance id comes from the intent extra "instanceId" unless
                        // modelConference._id is non-blank. The moderator id falls back to the
                        // signed-in employee.
                        String participant_id = getIntent().getStringExtra("instanceId");
                        String moderator_id = preferences.getString("employee_id", "");

                        if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equalsIgnoreCase("")) {
                            participant_id = modelConference._id;
                        }

                        if (modelConference != null && modelConference.organizer_id != null && !modelConference.organizer_id.trim().equalsIgnoreCase("")) {
                            moderator_id = modelConference.organizer_id;
                        }
                        // In this payload "id" carries the instance id and the "participant_id"
                        // key carries moderator_id. Type "2" is sent here, while
                        // hangUpParticipants sends "1" with the number as "id".
                        obj.put("id", participant_id);
                        obj.put("type", "2");
                        obj.put("user_id", employee_id);
                        obj.put("session_id", session_id);
                        obj.put("participant_id", moderator_id);
                        obj.put("user_agent", "0");
                        if (allowFreeswitchIp) {
                            obj.put("freeswitch_ip", freeswitch_ip);
                        }


                        // Success here only means the event was emitted; no server acknowledgement
                        // is awaited. If the held socket is not connected, the service socket is
                        // fetched and tried once. It is then kept in mSocket for later calls.
                        if (mSocket != null && mSocket.connected()) {
                            mSocket.emit("hangup", obj);
                            hangUpSucess = true;
                        } else {
                            mSocket = NowConferService.getSocketInstance();
                            if (mSocket != null && mSocket.connected()) {
                                mSocket.emit("hangup", obj);
                                hangUpSucess = true;
                            } else {
                                hangUpSucess = false;
                            }
                        }
                        hideProgressDialog();


                        if (!hangUpSucess) {
                            // replaceAll reads "####" as a regex. Any replacement text containing
                            // $ or \ would be treated as a group reference or escape.
                            String dialogMesae = getResources().getString(R.string.cannot_perform).replaceAll("####", "end conference");
                            showErrorMessage(dialogMesae);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }
            });
            nobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the isConnectedOn values of all contacts except the signed-in employee with commas.
     * For example, A(+111), self and B(+222) give "+111,+222". An empty list gives "". A null
     * isConnectedOn is appended as the text "null".
     */
    public String prepareAllParticiPants(ArrayList<Contact> selectedContacts) {
        StringBuffer buffer = new StringBuffer();
        for (Contact s : selectedContacts) {

            if (s.getEmp_id().equals(employeeId))
                continue;
            String participantPhoneNumber = s.isConnectedOn;
            if (buffer.length() > 0) {
                buffer.append("," + participantPhoneNumber);
            } else {
                buffer.append(participantPhoneNumber);
            }
        }
        return buffer.toString();
    }

    /**
     * Builds one JSON object per contact. Each name is always added. A leading "+" is stripped
     * from the phone, so "+15551234" is sent as "15551234". An empty phone or email leaves its key
     * out.
     */
    public JSONArray prepareAllParticiPants(ArrayList<ModelSelectedContacts> selectedContacts, String selectedContactsView) {
        JSONArray participants = new JSONArray();
        for (ModelSelectedContacts s : selectedContacts) {
            JSONObject number = new JSONObject();
            try {
                number.put("name", s.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This is a separate try block, so a failure on phone or email still keeps the entry
            // with its name.
            try {
                if (s.phone.length() > 0) {
                    if (s.phone.startsWith("+")) {
                        number.put("mobile_number", s.phone.substring(1));
                    } else {
                        number.put("mobile_number", s.phone);
                    }

                }
                if (s.emailId != null && s.emailId.length() > 0) {
                    number.put("email_id", s.emailId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            participants.put(number);
        }
        return participants;
    }

    /**
     * Only action 3 does anything; it hands the value from getAvatar() to hangUpParticipants as
     * the number.
     */
    public void preparePaticipants(Contact contacts, int action, String confName, String selectedDate) {
        StringBuffer participants = new StringBuffer();
        participants.append(contacts.getAvatar());
        if (action == 3) {
            hangUpParticipants(contacts, participants.toString(), confName, selectedDate);
        }
    }

    /**
     * Asks for confirmation, then emits "hangup" for one number. An empty number does nothing. A
     * non-empty confName or selectedDate replaces the default title or message.
     */
    public void hangUpParticipants(Contact contact, String number, String confName, String selectedDate) {
        if (d != null && d.isShowing()) {
            return;
        }

        if (number.length() > 0) {
            // The query string is only logged. URLEncoder.encode turns "+" into "%2B", so
            // "+15551234" becomes "%2B15551234".
            String queryString = "conf_status_change?"
                    + "action=remove"
                    + "&entrpid=" + sp.getString("enterprise_id", "")
                    + "&instid=" + modelConference._id
                    + "&to_number=" + URLEncoder.encode(number);
            Log.v(LOGTAG, queryString);

            d = new Dialog(this, R.style.AlertDialog);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            if (selectedDate.length() == 0) {
                txtMessage.setText(getString(R.string.hangup_select_participants));
            } else {
                txtMessage.setText(selectedDate);
            }
            if (confName.length() == 0) {
                txtTitle.setText(getString(R.string.title_hangup_conf));
            } else {
                txtTitle.setText(confName);
            }
            d.setContentView(view);
            d.show();
            final Button yesbtn = (Button) view.findViewById(R.id.btnYes);
            final Button nobtn = (Button) view.findViewById(R.id.btnNo);
            view.findViewById(R.id.radioSeries).setVisibility(View.GONE);
            yesbtn.setOnClickListener(new DebouncedOnClickListener(700) {
                @Override
                public void onDebouncedClick(View v) {
                    d.dismiss();
                    showProgressDialog();
                    try {
                        JSONObject obj = new JSONObject();

                        SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
                        String session_id = preferences.getString("session_id", "");
                        String employee_id = preferences.getString("employee_id", "");
                        String participant_id = getIntent().getStringExtra("instanceId");
                        String moderator_id = preferences.getString("employee_id", "");
                        boolean isModerator = false;
                        // isModerator is true when the contact is the signed-in user, compared
                        // trimmed and case-insensitively. It only selects the error text.
                        if (contact != null && contact.getUser_id() != null && !contact.getUser_id().trim().equalsIgnoreCase("")) {
                            if (employee_id.trim().equalsIgnoreCase(contact.getUser_id().trim())) {
                                isModerator = true;
                            }
                        }

                        if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equalsIgnoreCase("")) {
                            participant_id = modelConference._id;
                        }

                        if (modelConference != null && modelConference.organizer_id != null && !modelConference.organizer_id.trim().equalsIgnoreCase("")) {
                            moderator_id = modelConference.organizer_id;
                        }
                        // Unlike hangupConference, "id" here is the number being removed, and the
                        // instance goes under "instance_id".
                        obj.put("id", number);
                        obj.put("type", "1");
                        obj.put("instance_id", participant_id);
                        obj.put("user_id", employee_id);
                        obj.put("session_id", session_id);
                        obj.put("user_agent", "0");
                        if (allowFreeswitchIp) {
                            obj.put("freeswitch_ip", freeswitch_ip);
                        }

                        boolean hangUpSucess = false;
                        if (mSocket != null && mSocket.connected()) {
                            mSocket.emit("hangup", obj);
                            hangUpSucess = true;
                        } else {
                            mSocket = NowConferService.getSocketInstance();
                            if (mSocket != null && mSocket.connected()) {
                                mSocket.emit("hangup", obj);
                                hangUpSucess = true;
                            } else {
                                hangUpSucess = false;
                            }
                        }

                        if (!hangUpSucess) {
                            String dialogMesae = "";
                            if (isModerator) {
                                dialogMesae = getResources().getString(R.string.cannot_perform).replaceAll("####", "disconnect");
                            } else {
                                if (contact.getDisplayName() != null && !contact.getDisplayName().trim().equalsIgnoreCase("")) {
                                    dialogMesae = getResources().getString(R.string.cannot_perform_participant).replaceAll("####", "disconnect")
                                            .replace("@@@@", contact.getDisplayName().trim());
                                } else {
                                    dialogMesae = getResources().getString(R.string.cannot_perform).replaceAll("####", "disconnect");

                                }

                            }

                            showErrorMessage(dialogMesae);
                        }
                        hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }
            });
            nobtn.setOnClickListener(new DebouncedOnClickListener(700) {
                @Override
                public void onDebouncedClick(View v) {
                    d.dismiss();
                }
            });
        }
    }

    /**
     * Lets the user pick how model is called: the verified number or internet call, a data call,
     * or an entered number. Which options are enabled depends on balanceAmount and num_verified.
     */
    private void showOrganizerDialog(final Contact model, boolean fromOnstartConference) {
        if (d != null && d.isShowing()) {
            return;
        }
        d = new Dialog(this, R.style.AlertDialog);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog closes only through Cancel or Done, so a choice is never lost to a stray
        // touch.
        d.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(AudioConference.this).inflate(R.layout.layout_call_me_new, null);

        final TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        final TextView txtPrimary = (TextView) view.findViewById(R.id.txtPrimary);
        final TextView txtData = (TextView) view.findViewById(R.id.textData);
        final RadioButton radioData = (RadioButton) view.findViewById(R.id.radioDataCall);
        final RadioButton radioEntry = (RadioButton) view.findViewById(R.id.radioInputNumber);
        final View layoutPrimary = view.findViewById(R.id.layoutPrimary);
        final View layoutData = view.findViewById(R.id.layout_data);
        final View layoutEntry = view.findViewById(R.id.layoutInput);
        final RadioButton radioPrimary = (RadioButton) view.findViewById(R.id.radioPrimary);
        final EditText inputNumber = (EditText) view.findViewById(R.id.inputNumber);
        final EditText inputCountryCode = (EditText) view.findViewById(R.id.inputCountryCode);

        txtHeader.setText("Call " + model.getDisplayName());


        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                hideKeyboard(view);
            }
        });

        // Tapping a label forwards to its radio, so the radio's listener runs too.
        txtPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                radioPrimary.performClick();
            }
        });

        txtData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                radioData.performClick();
            }
        });

        // The two num_verified reads use different defaults (true here, false below). When the key
        // is missing and balance is positive, this first branch is taken. So the second branch
        // runs only when num_verified is stored as false.
        if (balanceAmount > 0 && sp.getBoolean("num_verified", true)) {
            txtPrimary.setText("Verified Number (" + sp.getString("emp_mobile", "") + ")");
            radioPrimary.setChecked(true);
            // Prefilling needs a leading "+", because the region passed to parse is empty and only
            // an international number can be parsed without one. For example, "+44 20 7946 0958"
            // gives country code "44" (text before the first space, "+" dropped) and number
            // "2079460958" (spaces removed).
            if (model.isConnectedOn.startsWith("+") && !model.isConnectedOn.equals(sp.getString("emp_mobile", ""))) {
                Phonenumber.PhoneNumber number = null;
                try {
                    number = PhoneNumberUtil.getInstance().parse(model.isConnectedOn, "");
                    String formated = PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    String countryCode = formated.substring(0, formated.indexOf(" "));
                    String num = formated.substring(formated.indexOf(" ") + 1);

                    countryCode = countryCode.replace("+", "").trim();
                    num = num.replaceAll(" ", "");


                    inputCountryCode.setText(countryCode);
                    inputNumber.setText(num);
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
            }
            // The entry radio is enabled, but its fields stay locked until that radio is tapped.
            radioEntry.setEnabled(true);
            inputCountryCode.setEnabled(false);
            inputNumber.setEnabled(false);

            radioData.setEnabled(true);
            txtData.setEnabled(true);

        } else if (balanceAmount > 0 && sp.getBoolean("num_verified", false) == false) {
            txtPrimary.setText("NowConfer Internet call (web/app)\n" + sp.getString("EMAIL_ID", ""));
            // In this branch the primary option is already the internet call, so the separate data
            // option is hidden.
            layoutData.setVisibility(View.GONE);

            radioPrimary.setEnabled(true);
            txtPrimary.setEnabled(true);

            if (model.isConnectedOn.startsWith("+") && !model.isConnectedOn.equals(sp.getString("emp_mobile", ""))) {
                Phonenumber.PhoneNumber number = null;
                try {
                    number = PhoneNumberUtil.getInstance().parse(model.isConnectedOn, "");
                    String formated = PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    String countryCode = formated.substring(0, formated.indexOf(" "));
                    String num = formated.substring(formated.indexOf(" ") + 1);

                    countryCode = countryCode.replace("+", "").trim();
                    num = num.replaceAll(" ", "");


                    inputCountryCode.setText(countryCode);
                    inputNumber.setText(num);
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
            }

            radioEntry.setEnabled(true);
            inputCountryCode.setEnabled(false);
            inputNumber.setEnabled(false);

            radioData.setEnabled(true);
            txtData.setEnabled(true);

        } else if (balanceAmount <= 0) {
            txtPrimary.setText("NowConfer Internet call (web/app)\n" + sp.getString("EMAIL_ID", ""));
            layoutData.setVisibility(View.GONE);
            radioPrimary.setEnabled(true);
            radioPrimary.setChecked(true);
            txtPrimary.setEnabled(true);
            if (model.isConnectedOn.startsWith("+") && !model.isConnectedOn.equals(sp.getString("emp_mobile", ""))) {
                Phonenumber.PhoneNumber number = null;
                try {
                    number = PhoneNumberUtil.getInstance().parse(model.isConnectedOn, "");
                    String formated = PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    String countryCode = formated.substring(0, formated.indexOf(" "));
                    String num = formated.substring(formated.indexOf(" ") + 1);

                    countryCode = countryCode.replace("+", "").trim();
                    num = num.replaceAll(" ", "");


                    inputCountryCode.setText(countryCode);
                    inputNumber.setText(num);
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
            }

            radioEntry.setEnabled(false);
            inputCountryCode.setEnabled(false);
            inputNumber.setEnabled(false);

            radioData.setChecked(false);
            txtData.setEnabled(true);

            radioData.setEnabled(true);
        }

        if (!radioEntry.isChecked()) {
            inputCountryCode.setEnabled(false);
            inputNumber.setEnabled(false);
        }

        // Each radio listener unchecks the other two by hand, so only one option stays checked.
        radioData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputNumber.setEnabled(false);
                inputCountryCode.setEnabled(false);

                radioEntry.setChecked(false);
                radioPrimary.setChecked(false);
            }
        });

        radioEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                inputNumber.setEnabled(true);
                inputCountryCode.setEnabled(true);

                radioPrimary.setChecked(false);
                radioData.setChecked(false);
            }
        });
        radioPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputNumber.setEnabled(false);
                inputCountryCode.setEnabled(false);

                radioPrimary.setChecked(true);
                radioData.setChecked(false);
                radioEntry.setChecked(false);
            }
        });
        ((Button) view.findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                d.dismiss();
                if (radioPrimary.isChecked()) {
                    // The choice between an internet call and a phone call depends on the label
                    // text. The internet-call branches put EMAIL_ID into txtPrimary and the
                    // verified branch puts emp_mobile there. Changing either label format changes
                    // which callMeNow path runs.
                    if (txtPrimary.getText().toString().contains("@")) {
                        // When opened from conference start, Done only dismisses and places no
                        // call.
                        if (!fromOnstartConference) {
                            callMeNow(model, "", true);
                        }
                    } else {
                        if (!fromOnstartConference) {
                            callMeNow(model, sp.getString("emp_mobile", ""), false);
                        }
                    }
                } else if (radioData.isChecked()) {
                    if (!fromOnstartConference) {
                        callMeNow(model, "", true);
                    }
                } else if (radioEntry.isChecked()) {
                    // The code must be "+" followed by 9 to 14 digits in total. For example, "44"
                    // + "2079460958" gives "+442079460958", which has 12 digits and passes. A
                    // leading "+" typed into the country code field fails the check.
                    if (!Config.isMobileValid("^(\\+)[0-9]{9,14}$", "+" + inputCountryCode.getText().toString().trim() + inputNumber.getText().toString().trim())) {
                        SafeToast.makeText(AudioConference.this, getString(R.string.error_valid_number), Toast.LENGTH_LONG).show();
                    } else {
                        if (!fromOnstartConference) {
                            // An entered number is passed without "+", while the primary option
                            // passes emp_mobile exactly as stored.
                            callMeNow(model, inputCountryCode.getText().toString().trim() + inputNumber.getText().toString().trim(), false);
                        }
                    }
                } else {
                    Config.showWarningText(AudioConference.this, "Alert", "Choose an option");
                }

            }
        });

        d.setContentView(view);
        d.show();

        // The keyboard is hidden however the dialog closes, including Cancel and Done.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showCallMeDialog(final Contact model, boolean callfromArrowBackIcon) {
        // A new dialog is only built when none is on screen, so repeated taps cannot stack
        // dialogs.
        if(d == null || !d.isShowing()) {
            d = new Dialog(this, R.style.AlertDialog);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);

            d.setCanceledOnTouchOutside(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View confView = inflater.inflate(R.layout.layout_call_me_new, null);

            TextView txtHeader = (TextView) confView.findViewById(R.id.txtHeader);

            final View layoutPrimary = confView.findViewById(R.id.layoutPrimary);
            final TextView txtPrimary = (TextView) confView.findViewById(R.id.txtPrimary);
            final TextView textData = (TextView) confView.findViewById(R.id.textData);
            final View layoutData = confView.findViewById(R.id.layout_data);
            final View layoutInput = confView.findViewById(R.id.layoutInput);

            final RadioButton radioPrimary = (RadioButton) confView.findViewById(R.id.radioPrimary);
            final RadioButton radioInputNumber = (RadioButton) confView.findViewById(R.id.radioInputNumber);
            final RadioButton radioDataCall = (RadioButton) confView.findViewById(R.id.radioDataCall);

            final EditText inputNumber = (EditText) confView.findViewById(R.id.inputNumber);
            final EditText countryCode = (EditText) confView.findViewById(R.id.inputCountryCode);

            txtHeader.setText("Call " + model.getDisplayName());

            confView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    hideKeyboard(v);
                }
            });

            txtPrimary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioPrimary.performClick();
                }
            });

            textData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioDataCall.performClick();
                }
            });

            for (String key : hashUinqueIdsWithInitialConnectedOn.keySet()) {
                Log.v("Key= ", key + "  Value= " + hashUinqueIdsWithInitialConnectedOn.get(key));
            }

            try {
                Log.v("EmpId=", model.getEmp_id());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Entries are keyed by employee id and hold the value the participant first connected
            // on.
            final String connectedOn1 = hashUinqueIdsWithInitialConnectedOn.get(model.getEmp_id());
            // The checks run in this order, so a value holding both "@" and "sip" is treated as an
            // email label.
            boolean isEmailId1 = connectedOn1.contains("@");
            boolean isNumber1 = connectedOn1.contains("+");
            boolean isSip1 = connectedOn1.contains("sip");

            // The four branches differ only in label wording and in which options get hidden or
            // disabled. With no balance, a phone primary and the input-number option are both
            // disabled.
            if (balanceAmount > 0) {
                if (model.getEmp_type().equalsIgnoreCase("P")) {
                    if (isEmailId1) {
                        txtPrimary.setText("NowConfer Internet call (web/app)\n" + connectedOn1);
                        layoutData.setVisibility(View.GONE);
                    } else if (isNumber1) {
                        txtPrimary.setText("Phone (" + connectedOn1 + ")");
                    } else if (isSip1) {
                        txtPrimary.setText("NowConfer Internet call (web/app)\n" + model.getEmail_id());
                    }

                    // Prefill the input number with the current number when it differs from the initial one
                    if (model.isConnectedOn.contains("+") && !model.isConnectedOn.equals(connectedOn1)) {
                        try {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(model.isConnectedOn, "");

                            String phoneNumber = PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberFormat.INTERNATIONAL);

                            // Example: "+44 20 7946 0958" in INTERNATIONAL format splits at the
                            // first space into country code "44" and number "2079460958". parse()
                            // is given an empty region, so this only works for numbers in "+"
                            // form, which the check above ensures.
                            String countryCode1 = phoneNumber.substring(0, phoneNumber.indexOf(" ")).replace("+", "").trim();
                            String number = phoneNumber.substring(phoneNumber.indexOf(" ") + 1).replaceAll(" ", "");

                            countryCode.setText(countryCode1);
                            inputNumber.setText(number);
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (isEmailId1) {
                        txtPrimary.setText("Internet call (web/app)\n" + connectedOn1);
                        layoutData.setVisibility(View.GONE);
                    } else if (isNumber1) {
                        txtPrimary.setText("Phone Number (" + connectedOn1 + ")");
                        layoutData.setVisibility(View.GONE);
                    } else if (isSip1) {
                        txtPrimary.setText("Internet call (web/app)\n" + model.getEmail_id());
                        layoutData.setVisibility(View.GONE);
                    }

                    // Prefill the input number with the current number when it differs from the initial one
                    if (model.isConnectedOn.contains("+") && !model.isConnectedOn.equals(connectedOn1)) {
                        try {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(model.isConnectedOn, "");

                            String phoneNumber = PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberFormat.INTERNATIONAL);

                            String countryCode1 = phoneNumber.substring(0, phoneNumber.indexOf(" ")).replace("+", "").trim();
                            String number = phoneNumber.substring(phoneNumber.indexOf(" ") + 1).replaceAll(" ", "");

                            countryCode.setText(countryCode1);
                            inputNumber.setText(number);
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (balanceAmount <= 0) {
                if (model.getEmp_type().equalsIgnoreCase("P")) {
                    if (isEmailId1) {
                        txtPrimary.setText("NowConfer Internet call (web/app)\n" + connectedOn1);
                        layoutData.setVisibility(View.GONE);
                    } else if (isNumber1) {
                        txtPrimary.setText("Phone (" + connectedOn1 + ")");
                        txtPrimary.setEnabled(false);
                        radioPrimary.setEnabled(false);
                    } else if (isSip1) {
                        txtPrimary.setText("NowConfer Internet call (web/app)\n" + model.getEmail_id());
                        layoutData.setVisibility(View.GONE);
                    }

                    // Prefill the input number with the current number when it differs from the initial one
                    if (model.isConnectedOn.contains("+") && !model.isConnectedOn.equals(connectedOn1)) {
                        try {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(model.isConnectedOn, "");

                            String phoneNumber = PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberFormat.INTERNATIONAL);

                            String countryCode1 = phoneNumber.substring(0, phoneNumber.indexOf(" ")).replace("+", "").trim();
                            String number = phoneNumber.substring(phoneNumber.indexOf(" ") + 1).replaceAll(" ", "");

                            countryCode.setText(countryCode1);
                            inputNumber.setText(number);
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (isEmailId1) {
                        txtPrimary.setText("Internet call (web/app)\n" + connectedOn1);
                        layoutData.setVisibility(View.GONE);
                    } else if (isNumber1) {
                        txtPrimary.setText("Phone Number (" + connectedOn1 + ")");
                        txtPrimary.setEnabled(false);
                        radioPrimary.setEnabled(false);
                        layoutData.setVisibility(View.GONE);
                    } else if (isSip1) {
                        txtPrimary.setText("Internet call (web/app)\n" + model.getEmail_id());
                        layoutData.setVisibility(View.GONE);
                    }

                    // Prefill the input number with the current number when it differs from the initial one
                    if (model.isConnectedOn.contains("+") && !model.isConnectedOn.equals(connectedOn1)) {
                        try {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(model.isConnectedOn, "");

                            String phoneNumber = PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberFormat.INTERNATIONAL);

                            String countryCode1 = phoneNumber.substring(0, phoneNumber.indexOf(" ")).replace("+", "").trim();
                            String number = phoneNumber.substring(phoneNumber.indexOf(" ") + 1).replaceAll(" ", "");

                            countryCode.setText(countryCode1);
                            inputNumber.setText(number);
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                radioInputNumber.setEnabled(false);
                countryCode.setEnabled(false);
                inputNumber.setEnabled(false);
            }

            // The number fields start disabled. Only choosing the input-number option enables
            // them.
            if (!radioInputNumber.isChecked()) {
                countryCode.setEnabled(false);
                inputNumber.setEnabled(false);
            }

            // Each option's handler unchecks the other two by hand so that at most one stays
            // checked.
            radioDataCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputNumber.setEnabled(false);
                    countryCode.setEnabled(false);

                    radioInputNumber.setChecked(false);
                    radioPrimary.setChecked(false);
                }
            });

            radioInputNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputNumber.setEnabled(true);
                    countryCode.setEnabled(true);

                    radioPrimary.setChecked(false);
                    radioDataCall.setChecked(false);
                }
            });

            radioPrimary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputNumber.setEnabled(false);
                    countryCode.setEnabled(false);

                    radioPrimary.setChecked(true);
                    radioDataCall.setChecked(false);
                    radioInputNumber.setChecked(false);

                }
            });

            Button b = (Button) confView.findViewById(R.id.done);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("Alert", "clicked on confirm");
                    hideKeyboard(v);
                    // The dialog is dismissed before the request starts. Its dismiss listener also
                    // hides the keyboard.
                    d.dismiss();

                    // IF PRIMARY IS CHECKED
                    if (radioPrimary.isChecked()) {
                        // The call type is chosen from the label text set above, not from the
                        // stored value. Rewording a label so that it gains or loses "@" changes
                        // which kind of call is placed.
                        if (txtPrimary.getText().toString().contains("@")) { //IF INTERNET CALL
                            callMeNow(model, "", true);
                        } else { // IF PHONE CALL
                            // IF BALANCE IS GREATER THAN 0 FORWARD THE CALL DIRECTLY
                            if (balanceAmount > 0) {
                                callMeNow(model, connectedOn1, false);
                            } else {            //IF NO BALANCE AMOUNT and PHONE CALL SELECTED, FORWARD THE CALL AS INTERNET OPTION
                                callMeNow(model, "", true);
                            }
                        }
                    } else if (radioDataCall.isChecked()) {
                        callMeNow(model, "", true);
                    } else if (radioInputNumber.isChecked()) {
                        // The number must be "+" followed by 9 to 14 digits after joining the
                        // country code and number. It is then sent without the "+".
                        if (!Config.isMobileValid("^(\\+)[0-9]{9,14}$", "+" + countryCode.getText().toString().trim() + inputNumber.getText().toString().trim())) {
                            SafeToast.makeText(AudioConference.this, getString(R.string.error_valid_number), Toast.LENGTH_LONG).show();
                        } else {
                            callMeNow(model, countryCode.getText().toString().trim() + inputNumber.getText().toString().trim(), false);
                        }
                    } else {
                        Config.showWarningText(AudioConference.this, "Alert", "Choose an option");
                    }
                }
            });

            d.setContentView(confView);
            d.show();

            d.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    try {
                        hideKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void callMeNow(final Contact model, final String selectedConnectedOn, boolean isPrimary) {
        JSONObject obj = new JSONObject();
        try {
            // m_type is added only when this participant is the conference organizer.
            if (model.getEmp_id().equalsIgnoreCase(modelConference.organizer_id)) { //IF ORGANIZER
                obj.put("m_type", "1");
            }
            obj.put("instid", modelConference._id);
            obj.put("empid", model.getEmp_id());
            // isPrimary is true on every internet-call path. A SIP address is passed through as
            // is; anything else becomes "data".
            if (isPrimary) {
                if (model.isConnectedOn.contains("sip"))
                    obj.put("to_number", model.isConnectedOn);
                else
                    obj.put("to_number", "data");
            } else {
                if (selectedConnectedOn.contains("@"))
                    obj.put("to_number", "data");
                else
                    obj.put("to_number", selectedConnectedOn.contains("+") ? selectedConnectedOn.substring(1) : selectedConnectedOn);
            }
            // last_no always carries the current connected-on value, while the fields below carry
            // the initial one from the map.
            obj.put("last_no", model.isConnectedOn);
            if (hashUinqueIdsWithInitialConnectedOn.containsKey(model.getEmp_id())) {
                String connectedOn1 = hashUinqueIdsWithInitialConnectedOn.get(model.getEmp_id());
                if (connectedOn1 != null) {
                    // An initial value with "@" is reported as an email. Anything else is reported
                    // as a mobile number without its "+".
                    if (connectedOn1.contains("@")) {
                        obj.put("confEmailId", connectedOn1);
                        obj.put("type", "inputEmail");
                    } else {
                        obj.put("confMobileNumber", connectedOn1.contains("+") ? connectedOn1.substring(1) : connectedOn1);
                        obj.put("type", "inputMobile");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            new VolleyRequest().makeJsonObjectRequestWithoutdialogCallback(AudioConference.this, obj, "callmenow", LOGTAG, new ApiResultCallback() {
                @Override
                public void getResult_Callback(String response, int statuscode) {
                    try {
                        JSONObject obj = new JSONObject(response);

                        // Only "success" and "failure" are acted on. Any other status, or an
                        // unparsable response, shows nothing.
                        if (obj.getString("status").equalsIgnoreCase("success")) {
                            SafeToast.makeText(AudioConference.this, getString(R.string.success_redial), Toast.LENGTH_LONG).show();
                        } else if (obj.getString("status").equalsIgnoreCase("failure")) {
                            if (obj.opt("msg") != null) {
                                SafeToast.makeText(AudioConference.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAddMembersErrorDialog(String error) {
        Config.showAlertDialog(this, "Failure", error, true);
    }

    @Override
    protected void onDestroy() {
        // Cleared first so other code sees the activity as gone while teardown runs.
        isRunning = false;

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so all five must be registered by the time the activity is destroyed.
        unregisterReceiver(updateTimerReceiver);
        unregisterReceiver(audioEmitReceiver);
        unregisterReceiver(exitOnCallPage);
        unregisterReceiver(socketConnected);
        unregisterReceiver(socketDisconnected);

        // Detach the conference listeners and ask the service to hang up
        if (mSocket != null) {
            mSocket.off("confInfo");
            mSocket.off("callEvents");
            mSocket.off("muteEvents");
            for (String event : socketListeners.keySet()) {
                mSocket.off(event, socketListeners.get(event));
            }
            try {
                sendBroadcast(new Intent("com.renrotor.nowconferlite.services.NowConferService.hangUp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mWifiLock != null && mWifiLock.isHeld())
            mWifiLock.release();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so that a later resume without a new intent takes the full reconnect
        // path.
        isNewIntentCalled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Config.isNetworkConnected(this)) {

            if (!isNewIntentCalled) {
                // The service's socket is only fetched again when there is none or the current one
                // is not connected.
                if (mSocket == null || (mSocket != null && !mSocket.connected())) {
                    mSocket = NowConferService.getSocketInstance();
                }
                makeSocketConnectionsOn();
                String id = getIntent().getStringExtra("instanceId");
                // When the intent carries no instance id, the application-wide one is used
                // instead.
                if (id == null || id.trim().equalsIgnoreCase(""))
                    id = NowConferApplication.instanceId;
                if (id != null && !id.trim().equalsIgnoreCase("")){
                    // A different instance id from the one first loaded triggers a full conference
                    // reload. Otherwise only the info is refreshed.
                    if(instanceIdInit != null && !instanceIdInit.trim().equals("") && !instanceIdInit.trim().equals(id.trim())) {//if new instance id
                        callConfInfo = true;
                        makeConferencesRequestById(id, true);
                    } else {
                        getConfInfo(id);
                    }
                }

                onSocket(Socket.EVENT_DISCONNECT, new Emitter.Listener() {     //socket disconnected

                    @Override
                    public void call(Object... args) {

                        try {
                            android.util.Log.v("ConfInfo Socket Audio", "Socket has disconnected");
                            // Marks that the info must be fetched again on the next connect. The
                            // user stays in the conference.
                            callConfInfo = true;
                            /*** IF connection lost, we don't move out of the conference */
                            try { // while the socket is disconnected show a notice that the connection is slow
                                // Socket callbacks do not run on the UI thread, so view changes
                                // must be posted.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LinearLayout ll = (LinearLayout) findViewById(R.id.wallet_balance_ll);
                                        ll.setVisibility(View.VISIBLE);
                                        TextView balance = (TextView) ll.findViewById(R.id.wallet_balance);
                                        balance.setText("Your internet connection is slow");
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                onSocket(Socket.EVENT_CONNECT, new Emitter.Listener() {   //socket connected

                    @Override
                    public void call(Object... args) {

                        try {
                            Log.v("ConfInfo Socket Audio", "Socket is connected");
                            mSocket.id();
                            if (callConfInfo) {
                                // This refetch uses only the intent's instance id, not the
                                // application-wide fallback.
                                getConfInfo(getIntent().getStringExtra("instanceId"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try { //if we get a connect event --> hide the LinearLayout which informs user of the slow connection
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((LinearLayout) findViewById(R.id.wallet_balance_ll)).setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                onSocket("ping", new Emitter.Listener() {

                    @Override
                    public void call(Object... arg0) {
                        try {
                            boolean flag = false;
                            // A hidden connected-on line, or one that is empty or reads "null",
                            // means the info is stale, so each ping refreshes it. Errors in this
                            // check are ignored.
                            if (txtConnectedOn != null) {// refresh the conference info when the connected-on text is hidden or empty
                                if (txtConnectedOn.getVisibility() == View.GONE || txtConnectedOn.getVisibility() == View.INVISIBLE)
                                    flag = true;
                                String tempString = txtConnectedOn.getText().toString();
                                if (tempString == null || tempString.trim().equalsIgnoreCase("") || tempString.trim().equalsIgnoreCase("null"))
                                    flag = true;
                            }
                            if (flag) {
                                getConfInfo(getIntent().getStringExtra("instanceId"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                // A new intent only refreshes info for instanceIdInit. The socket listeners are
                // not registered again on this path.
                isNewIntentCalled = false;

                if (instanceIdInit != null && !instanceIdInit.trim().equalsIgnoreCase("")) {
                    getConfInfo(instanceIdInit);
                }
            }
        } else
            SafeToast.makeText(this, "No Internet connection", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // The conference page is opened before the default back handling finishes this activity.
        moveToConferencePage();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void showContacts() {
        // Contact selection is handed off to the participant picker.
        selectParticipants();
    }

    private void activateAudioManager() {

        try {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);

            // A transient gain on the voice call stream is requested first; the O+ block below
            // makes a second request.
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // The stream is set to its maximum and then back to the level read here, so it ends at
            // the volume it had before.
            int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, max, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);


            // From API 26 on, focus goes through an AudioFocusRequest. Its listener is posted
            // through a main-looper Handler, so focus changes arrive on the main thread. The
            // handler's own handleMessage is empty because it only serves as the delivery target.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                Handler mFocusHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                    }
                };

                AudioFocusRequest mFocusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(playbackAttributes)
                                .setAcceptsDelayedFocusGain(true)
                                .setWillPauseWhenDucked(true)
                                .setOnAudioFocusChangeListener(this, mFocusHandler)
                                .build();
                // Any exception in this method, including from this call, is only printed. The
                // steps after the failing call are then skipped.
                mMediaPlayer.setAudioAttributes(playbackAttributes);
                int res = mAudioManager.requestAudioFocus(mFocusRequest);
                // The focus request accepts a delayed grant, so the result can be DELAYED as well
                // as GRANTED or FAILED. mPlaybackDelayed records only the DELAYED case, and
                // onAudioFocusChange clears it when the later GAIN arrives.
                synchronized (mFocusLock) {
                    if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                        mPlaybackDelayed = false;
                    } else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        mPlaybackDelayed = false;

                    } else if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                        mPlaybackDelayed = true;

                    }
                }
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mPlaybackDelayed || mResumeOnFocusGain) {
                        synchronized (mFocusLock) {
                            mPlaybackDelayed = false;
                            mResumeOnFocusGain = false;
                        }
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    synchronized (mFocusLock) {
                        mResumeOnFocusGain = false;
                        mPlaybackDelayed = false;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    synchronized (mFocusLock) {
                        mResumeOnFocusGain = mMediaPlayer.isPlaying();
                        mPlaybackDelayed = false;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkIfServiceIsRunningOrNot() {
    }

    @Override
    public void onMULTIDenied() {

    }

    public void sendBalanceRequest(Contact modelBalanceUser, boolean isToShowMULTIPopup, boolean isOwner) {



    }

    @Override
    public void fetchOrganiserBalance(JSONObject objBalanceResponse) {

    }

    @Override
    public void onBackendConnected() {

    }

    @Override
    public void reEmitGetCallInfo() {

    }

    @Override
    public void onScribeAssigned(JSONObject data) {

    }

    @Override
    public void showMULTI() {

    }

    class AdapterMembersOffCall extends RecyclerView
            .Adapter<AdapterMembersOffCall.MyViewHolder> {


        Activity mActivityAddToConference;
        ArrayList<Contact> listConferenceMembers;

        public AdapterMembersOffCall(Activity mActivityAddToConference, ArrayList<Contact> listConferenceMembers) {
            try {
                this.mActivityAddToConference = mActivityAddToConference;
                this.listConferenceMembers = listConferenceMembers;
                // The contents of the caller's list are replaced with the off-call contacts,
                // sorted. Because the list object is shared, the caller sees the change too. If
                // offCallMap is null, the exception is swallowed before clear, and the list keeps
                // what was passed.
                ArrayList<Contact> list_off_call = new ArrayList<>(offCallMap.values());
                this.listConferenceMembers.clear();
                this.listConferenceMembers.addAll(list_off_call);
                sortArrayList(this.listConferenceMembers);
            } catch (Exception e) {

            }

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setListConferenceMembers(ArrayList<Contact> listAddMembers) {
            // The existing list is emptied and refilled rather than swapped, so the object shared
            // with the caller is kept. Passing that same list in here empties it, because clear
            // runs before addAll.
            this.listConferenceMembers.clear();
            this.listConferenceMembers.addAll(listAddMembers);
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivityAddToConference).inflate(R.layout.row_offcall, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The holder's adapter position is used, not the position argument. It can be
            // NO_POSITION (-1); then get throws, model stays null and the row is hidden.
            final int myPosition = holder.getAdapterPosition();
            int itemCount = listConferenceMembers.size();

            Contact model = null;
            try {
                model = listConferenceMembers.get(myPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (model != null) {

                // The NowConfer icon shows for any emp_type containing "P".
                if (model.getEmp_type() != null && model.getEmp_type().contains("P")) {
                    holder.imgNowConferIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.imgNowConferIcon.setVisibility(View.GONE);
                }
                // a number shared by several in-call members shows the group icon
                boolean isPhoneEmp = false;
                try {
                    // inCallMap is keyed by a contact's isConnectedOn value. More than one contact
                    // under one key marks a shared number: the row gets the group icon, and
                    // tapping the name lists everyone on it. A missing key makes get return null,
                    // and the exception is caught. The image is left as it was and isPhoneEmp
                    // stays false.
                    if (inCallMap.get(model.isConnectedOn).size() > 1) {
                        isPhoneEmp = true;
                        holder.contactImage.setImageResource(R.drawable.group_icon_1);
                    } else {
                        holder.contactImage.setImageResource(R.drawable.addphoto);
                        isPhoneEmp = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    model.getDisplayName();
                    String displayName = "";
                    // If decoding fails, for example on a malformed "%" escape, the raw display
                    // name is shown instead.
                    try {
                        displayName = URLDecoder.decode(model.getDisplayName(), "UTF-8");
                    } catch (Exception e) {
                        displayName = model.getDisplayName();
                    }
                    holder.name.setText(displayName);
                    if (isPhoneEmp) {
                        final Contact finalModel = model;
                        holder.name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StringBuilder showNumbers = new StringBuilder();
                                for (Contact contactModel : inCallMap.get(finalModel.isConnectedOn)) {
                                    showNumbers.append("\n" + contactModel.getDisplayName());
                                }
                                Config.showSuccessAlert(AudioConference.this, "Shared Number", showNumbers.toString(), null, false);

                            }
                        });
                    }

                    // The organiser's row always reads "Organizer". Other rows show connection
                    // details only when the logged-in user is the organiser, and sip connections
                    // show as "Data".
                    if (modelOrganiser.getUser_id().equals(model.getUser_id())) {
                        holder.summaryText.setVisibility(View.VISIBLE);
                        holder.summaryText.setText("Organizer");
                    } else if (modelConference.organizer_id.equals(modelLoginUser.getEmp_id())) {
                        holder.summaryText.setVisibility(View.VISIBLE);
                        holder.summaryText.setText("");
                        if (model.isConnectedOn != null && model.isConnectedOn.contains("sip")) {
                            holder.summaryText.setText("Data");
                        } else if (model.isConnectedOn != null && !model.isConnectedOn.trim().equalsIgnoreCase("null")) {
                            String finalAdminNumber = null;
                            // Decoded numbers get a leading "+" unless they hold "@" or already
                            // start with "+". For example "4412" shows as "+4412", while "%2B4412"
                            // decodes to "+4412" and stays as it is.
                            finalAdminNumber = URLDecoder.decode(model.isConnectedOn, "UTF-8");

                            if (!finalAdminNumber.contains("@") && !finalAdminNumber.startsWith("+")) {
                                finalAdminNumber = "+" + finalAdminNumber;
                            }
                            holder.summaryText.setText(finalAdminNumber);
                        } else if (model.isConnectedOn != null && model.isConnectedOn.trim().equalsIgnoreCase("null")) {
                            if (model.getMobile() != null && !model.getMobile().trim().equals("") && !model.getMobile().trim().equalsIgnoreCase("null")) {
                                String fianalparticipant = null;
                                // The value is decoded, and then a literal "%2B" left at the start
                                // is turned into "+". This covers values that were encoded twice,
                                // e.g. "%252B44" decodes to "%2B44" and ends as "+44". A value
                                // without a leading "+" gets one: "44" becomes "+44".
                                fianalparticipant = URLDecoder.decode(model.getMobile(), "UTF-8");
                                if (fianalparticipant.startsWith("%2B")) {
                                    fianalparticipant = fianalparticipant.replace("%2B", "+");
                                }
                                if (!fianalparticipant.startsWith("+")) {
                                    fianalparticipant = "+" + fianalparticipant;
                                }

                                holder.summaryText.setText(fianalparticipant);
                            } else if (model.getEmail_id() != null && !model.getEmail_id().trim().equals("") && !model.getEmail_id().trim().equalsIgnoreCase("null")) {

                                String fianalparticipant = null;
                                fianalparticipant = URLDecoder.decode(model.getEmail_id(), "UTF-8");
                                holder.summaryText.setText(fianalparticipant);
                            }
                        }

                    } else {
                        holder.summaryText.setVisibility(View.GONE);
                    }

                    // employeeId is the organiser and the moderator is in the call. In that case a
                    // contact being tried shows txtuserstatus. A type "T" contact without SIP
                    // status shows "Not Registered" when it has no mobile number, and Redial
                    // otherwise.
                    if (modelConference.organizer_id.equals(employeeId) && isModeratorInCall()) {
                        if (model.isBeingTried) {
                            holder.txtuserstatus.setVisibility(View.VISIBLE);
                            holder.txtRedial.setVisibility(View.GONE);
                            holder.txtBlocked.setVisibility(View.GONE);
                            holder.txtCalling.setVisibility(View.GONE);
                        } else if (model.status.equalsIgnoreCase("blocked")) {
                            holder.txtuserstatus.setVisibility(View.GONE);
                            holder.txtCalling.setVisibility(View.GONE);
                            holder.txtRedial.setVisibility(View.GONE);
                            holder.txtBlocked.setVisibility(View.VISIBLE);
                            holder.txtBlocked.setText("Blocked");
                        } else if (model.getEmp_type().equalsIgnoreCase("T") && !model.sipStatus) {
                            holder.txtuserstatus.setVisibility(View.GONE);
                            holder.txtCalling.setVisibility(View.GONE);
                            holder.txtRedial.setVisibility(View.GONE);
                            holder.txtBlocked.setVisibility(View.VISIBLE);
                            if (model.getMobile().length() == 0) {
                                holder.txtBlocked.setText("Not Registered");
                            } else {
                                holder.txtBlocked.setVisibility(View.GONE);
                                holder.txtRedial.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.txtuserstatus.setVisibility(View.GONE);
                            holder.txtCalling.setVisibility(View.GONE);
                            holder.txtRedial.setVisibility(View.VISIBLE);
                            holder.txtBlocked.setVisibility(View.GONE);
                        }
                    } else if (model.status.equalsIgnoreCase("blocked")) {
                        holder.txtuserstatus.setVisibility(View.GONE);
                        holder.txtRedial.setVisibility(View.GONE);
                        holder.txtCalling.setVisibility(View.GONE);
                        holder.txtBlocked.setVisibility(View.VISIBLE);
                        holder.txtBlocked.setText("Blocked");
                    } else if (model.getEmp_type().equalsIgnoreCase("T") && !model.sipStatus) {
                        holder.txtuserstatus.setVisibility(View.GONE);
                        holder.txtCalling.setVisibility(View.GONE);
                        holder.txtRedial.setVisibility(View.GONE);
                        holder.txtBlocked.setVisibility(View.VISIBLE);
                        holder.txtBlocked.setText("");
                    } else if (model.isBeingTried) {
                        holder.txtuserstatus.setVisibility(View.GONE);
                        holder.txtCalling.setVisibility(View.VISIBLE);
                        holder.txtRedial.setVisibility(View.GONE);
                        holder.txtBlocked.setVisibility(View.GONE);
                    } else {
                        holder.txtuserstatus.setVisibility(View.GONE);
                        holder.txtCalling.setVisibility(View.GONE);
                        holder.txtRedial.setVisibility(View.GONE);
                        holder.txtBlocked.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The tries below run after the status block above and overwrite txtRedial and
                // txtCalling, so the last one to touch a view decides what shows. Each has its own
                // try so that a null field in one does not skip the others.
                try {
                    if (modelOrganiser.getEmp_id().trim().equalsIgnoreCase(modelLoginUser.getEmp_id().trim())) {
                        if (model.status != null && model.status.trim().equalsIgnoreCase("trying")) {
                            holder.txtRedial.setVisibility(View.GONE);
                            holder.txtCalling.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtRedial.setVisibility(View.VISIBLE);
                            holder.txtCalling.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (model.status.equalsIgnoreCase("trying")) {
                        holder.txtRedial.setVisibility(View.GONE);
                        holder.txtCalling.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
                // The organiser's own view hides both Redial and Calling while the moderator is
                // not in the call. The order matters: this block runs last, so it overrides the
                // "trying" check above.
                try {
                    if (modelOrganiser.getUser_id().equals(modelLoginUser.getUser_id())) {
                        if (!isModeratorInCall()) {
                            holder.txtRedial.setVisibility(View.GONE);
                            holder.txtCalling.setVisibility(View.GONE);
                        } else {
                            if (!model.status.equalsIgnoreCase("trying")) {
                                holder.txtRedial.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                } catch (Exception e) {
                }


                final Contact finalModel1 = model;
                holder.txtRedial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalModel1 != null) {
                            JSONObject mRequestObject = new JSONObject();
                            try {
                                SecuredSharedPreferences mSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                                String mSessionId = mSharedPreferences.getString("session_id", "");
                                String introducer_id = mSharedPreferences.getString("employee_id", "");

                                // The intent's instanceId is used unless modelConference has a
                                // non-blank _id, which takes precedence.
                                String strInstanceId = getIntent().getStringExtra("instanceId");

                                if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equalsIgnoreCase("")) {
                                    strInstanceId = modelConference._id;
                                }

                                // The request is built and sent only with a non-blank session id.
                                // Without one, the click does nothing and shows no message.
                                if (mSessionId != null && !mSessionId.trim().equalsIgnoreCase("")) {
                                    mRequestObject.put("session_id", mSessionId);
                                    mRequestObject.put("instance_id", strInstanceId);
                                    mRequestObject.put("user_agent", "0");
                                    mRequestObject.put("user_id", introducer_id);
                                    String participantId = finalModel1.getAdded_by();
                                    String isModerator = "0";

                                    // When the contact was added by the organiser, the request
                                    // goes out as moderator ("1"), with the logged-in employee as
                                    // participant. Otherwise the contact's added_by id is sent
                                    // with flag "0". A null added_by throws at startsWith, and
                                    // nothing is sent.
                                    if (modelConference != null && modelConference.organizer_id != null && modelConference.organizer_id.trim().equalsIgnoreCase(finalModel1.getAdded_by())) {
                                        isModerator = "1";
                                        participantId = introducer_id;
                                    }

                                    // A leading "m_" is stripped, e.g. "m_42" is sent as "42".
                                    if (participantId.startsWith("m_")) {
                                        participantId = participantId.substring(2);
                                    }
                                    mRequestObject.put("participant_id", participantId);
                                    mRequestObject.put("moderator_flag", isModerator);

                                    // freeswitch_ip is added only when allowFreeswitchIp is set.
                                    if(allowFreeswitchIp)
                                    {
                                        mRequestObject.put("freeswitch_ip", freeswitch_ip);
                                    }


                                    boolean status = false;

                                    // The cached socket is tried first. If it is not connected,
                                    // the service's socket is fetched and cached in mSocket for
                                    // later clicks. The row switches to Calling as soon as the
                                    // emit is made, without waiting for any reply.
                                    if (mSocket != null && mSocket.connected()) {
                                        mSocket.emit("dialParticipant", mRequestObject);
                                        status = true;
                                        holder.txtRedial.setVisibility(View.GONE);
                                        holder.txtCalling.setVisibility(View.VISIBLE);
                                    } else {
                                        mSocket = NowConferService.getSocketInstance();
                                        if (mSocket != null && mSocket.connected()) {
                                            mSocket.emit("dialParticipant", mRequestObject);
                                            status = true;
                                            holder.txtRedial.setVisibility(View.GONE);
                                            holder.txtCalling.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // No connected socket was found. The message fills "####" with
                                    // "dial" and "@@@@" with the trimmed display name, or uses the
                                    // generic text when the name is blank.
                                    if (status == false) {
                                        String stringResponse = null;
                                        if (finalModel1.getDisplayName() != null && !finalModel1.getDisplayName().trim().equalsIgnoreCase("")) {

                                            stringResponse = getResources().getString(R.string.cannot_perform_participant).replaceAll("####", "dial").replace("@@@@", finalModel1.getDisplayName().trim());
                                        } else {
                                            stringResponse = getResources().getString(R.string.cannot_perform).replaceAll("####", "dial");
                                        }
                                        showErrorMessage(stringResponse);
                                    }
                                }

                            } catch (Exception e) {

                            }
                        }
                    }
                });


            } else if (model == null) {
                // A row whose contact could not be read is hidden rather than shown empty.
                holder.parent_layout.setVisibility(View.GONE);
            }
        }


        @Override
        public int getItemCount() {
            return listConferenceMembers.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            ImageView contactImage;
            TextView summaryText;
            TextView txtuserstatus;
            TextView txtCalling;
            TextView txtRedial;
            TextView txtBlocked;
            ImageView imgNowConferIcon;
            LinearLayout parent_layout;


            public MyViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.contactName);
                summaryText = (TextView) view.findViewById(R.id.summaryText);
                txtCalling = (TextView) view.findViewById(R.id.txtCalling);
                contactImage = (ImageView) view.findViewById(R.id.contactImage);
                txtuserstatus = (TextView) view.findViewById(R.id.txtuserstatus);
                txtRedial = (TextView) view.findViewById(R.id.txtRedial);
                txtBlocked = (TextView) view.findViewById(R.id.txtBlocked);
                imgNowConferIcon = (ImageView) view.findViewById(R.id.imgNowConferIcon);
                parent_layout = (LinearLayout) view.findViewById(R.id.parent_layout);
            }

        }


    }

	class AdapterMembersOnCall extends RecyclerView.Adapter<AdapterMembersOnCall.MyViewHolder> {
		ArrayList<Contact> listConferenceMembers;
		Activity context;



		public class MyViewHolder extends RecyclerView.ViewHolder {
			TextView name, summaryText,txtuserstatus;
			ImageView imgHangUp,imgMuteUnmute,contactImage,imgNowConferIcon;
			CheckBox isChecked;
			LinearLayout parent_layout;

			public MyViewHolder(View view) {
				super(view);
				name = (TextView) view.findViewById(R.id.contactName);
				summaryText = (TextView) view.findViewById(R.id.summaryText);
				txtuserstatus = (TextView) view.findViewById(R.id.txtuserstatus);
				contactImage = (ImageView) view.findViewById(R.id.contactImage);
				imgHangUp = (ImageView) view.findViewById(R.id.hangup);
				imgMuteUnmute = (ImageView) view.findViewById(R.id.imgMuteUnmute);
				imgNowConferIcon = (ImageView) view.findViewById(R.id.imgNowConferIcon);
				parent_layout = (LinearLayout) view.findViewById(R.id.parent_layout);

			}
		}


		public AdapterMembersOnCall(Activity context, ArrayList<Contact> listConferenceMembers) {
			this.context = context;
			this.listConferenceMembers = listConferenceMembers;

			try {
				// The list is rebuilt from onCallMap and sorted, replacing what the caller passed
				// in. The caller's list object is changed in place. If onCallMap is null, the copy
				// throws before clear(), so the list keeps its old contents.
				ArrayList<Contact> l = new ArrayList<Contact>(onCallMap.values());

				listConferenceMembers.clear();
				listConferenceMembers.addAll(l);
				sortArrayList(listConferenceMembers);
			}
			catch (Exception e){

			}




		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(context)
					.inflate(R.layout.row_oncall, parent, false);

			return new MyViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}

			boolean isMultiple = false;
			Contact contact = null;
			try {
				contact = listConferenceMembers.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final Contact model = contact;
			try {
				// A position with no contact hides the row and binds nothing else.
				if (model == null) {
					try {
						if (model == null) {
							holder.parent_layout.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}

				try {
					if (model.getEmp_type() != null && model.getEmp_type().contains("P")){
						holder.imgNowConferIcon.setVisibility(View.VISIBLE);
					}
					else {
						holder.imgNowConferIcon.setVisibility(View.GONE);
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
				try {


					// A row counts as shared when inCallMap holds more than one contact under its
					// isConnectedOn key. A missing key throws here and leaves the contact image as
					// it was.
					if (inCallMap.get(model.isConnectedOn).size() > 1) {
						isMultiple = true;
						holder.contactImage.setImageResource(R.drawable.group_icon_1);
					} else {
						holder.contactImage.setImageResource(R.drawable.addphoto);
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isMultiple) {
					// several participants share this number: list them on tap
					holder.name.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StringBuilder sb = new StringBuilder();
							for(Contact member : inCallMap.get(model.isConnectedOn)) {
								sb.append("\n" + member.getDisplayName());
							}

							Config.showSuccessAlert(AudioConference.this, "Shared Number", sb.toString(), null, false);
						}
					});
				}

				try {


					try {
						String title = null;

						try {
							// Display names may arrive URL-encoded, for example "Ann%20Lee"
							// becomes "Ann Lee". Note that a literal "+" also decodes to a space.
							// If decoding fails, the raw name is shown.
							title = URLDecoder.decode(model.getDisplayName(), "UTF-8");
						} catch (Exception e) {
							title = model.getDisplayName();
						}
						holder.name.setText(title);
					} catch (Exception e) {
						e.printStackTrace();
						// If the name cannot be set, the rest of the row is left unbound.
						return;
					}

					try {
						// The organizer's own row always reads "Organizer". Only the logged-in
						// organizer sees the other participants' details, in this order: a sip
						// connection shows "Data", then the number, then the mobile, then the
						// email. The text "null" counts as empty. Any failure hides the summary.
						if (modelOrganiser.getUser_id().equalsIgnoreCase(model.getUser_id())) {
							holder.summaryText.setVisibility(View.VISIBLE);
							holder.summaryText.setText("Organizer");
						} else if (modelConference.organizer_id.equals(modelLoginUser.getEmp_id())) {
							holder.summaryText.setVisibility(View.VISIBLE);
							if (model.isConnectedOn != null && model.isConnectedOn.contains("sip")) {
								holder.summaryText.setText("Data");
							} else if (model.isConnectedOn != null && !model.isConnectedOn.trim().equals("") && !model.isConnectedOn.trim().equalsIgnoreCase("null")) {
								String endString = URLDecoder.decode(model.isConnectedOn, "UTF-8");
								if (!endString.contains("@") && !endString.startsWith("+")) {
									// Plain numbers get a leading plus, so "15551234" becomes
									// "+15551234". Values with "@" keep their form.
									endString = "+" + endString;
								}
								holder.summaryText.setText(endString);
							} else if (model.getMobile() != null && !model.getMobile().trim().equals("") && !model.getMobile().trim().equalsIgnoreCase("null")) {
								String endString = URLDecoder.decode(model.getMobile(), "UTF-8");
								// A doubly encoded value such as "%252B1555" decodes once to
								// "%2B1555" and becomes "+1555" here.
								if (endString.startsWith("%2B")) {
									endString = endString.replace("%2B", "+");
								}
								holder.summaryText.setText(endString);
							} else if (model.getEmail_id() != null && !model.getEmail_id().trim().equals("") && !model.getEmail_id().trim().equalsIgnoreCase("null")) {
								String endString = URLDecoder.decode(model.getEmail_id(), "UTF-8");
								holder.summaryText.setText(endString);
							} else {
								holder.summaryText.setText("");
							}
						} else {
							holder.summaryText.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						holder.summaryText.setVisibility(View.GONE);
					}

					// Mute and hang-up controls appear only when the conference organizer_id
					// equals employeeId. Everyone else sees a status text instead.
					if (modelConference.organizer_id.equals(employeeId)) {
						holder.imgMuteUnmute.setVisibility(View.VISIBLE);
						holder.imgHangUp.setVisibility(View.VISIBLE);
						holder.txtuserstatus.setVisibility(View.GONE);
					} else {
						holder.imgMuteUnmute.setVisibility(View.GONE);
						holder.imgHangUp.setVisibility(View.GONE);
						holder.txtuserstatus.setVisibility(View.VISIBLE);
						holder.txtuserstatus.setText("");
					}
					// The mute icon and the "Muted" text are both set, whichever of them is
					// visible.
					if (model.isMuted){
						holder.imgMuteUnmute.setImageResource(R.drawable.microphone_off);
						holder.txtuserstatus.setText("Muted");
					}
					else {
						holder.imgMuteUnmute.setImageResource(R.drawable.unmute);
						holder.txtuserstatus.setText("");
					}

					holder.imgHangUp.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							model.setAvatar(model.getEmp_id());
							preparePaticipants(model,3,"","");

						}
					});

					holder.imgMuteUnmute.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The choice follows the contact's current isMuted value. The icon
							// changes only when the row is bound again.
							if(model.isMuted){
								unmuteParticipant(model);
							}
							else {
								muteParticipant(model);
							}

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}


			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public long getItemId(int i) {
			return 0;
		}


		@Override
		public int getItemCount() {
			return listConferenceMembers.size();
		}


		/**
		 * The contents are replaced in place. Passing the adapter's own list here clears it first
		 * and leaves it empty.
		 */
		public void setListConferenceMembers(ArrayList<Contact> l) {
			this.listConferenceMembers.clear();
			this.listConferenceMembers.addAll(l);
			notifyDataSetChanged();
		}
	}
}
