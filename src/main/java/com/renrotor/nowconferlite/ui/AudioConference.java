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

public class AudioConference extends XmppActivity implements AudioConferenceCallback,
		View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

	final String EVENT_EMIT_GETCALLINFO = "getcallinfo";
	/**
	 * Set by each timer update for this conference. Cleared when the accepted conference ends.
	 */
	public static boolean isTimerRunning = false;
	public Contact modelLoginUser;
	private Contact modelOrganiser;
	private ModelConferenceParams modelConference;
	/**
	 * Gates the end-of-conference handling in exitOnCallPage.
	 */
	public static boolean isRunning = false;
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
	int balanceAmount = 0;
	Socket mSocket = null;
	String freeswitch_ip = "";
	String instanceIdInit = "";
	String organizer_id_detected = "";
	String conferenceNameDetected = "";
	boolean redial = false;
	private String LOGTAG = AudioConference.class.getSimpleName();
	boolean callConfInfo = true;
	boolean hasConferenceStarted = false;
	boolean isNewIntentCalled = false;
	boolean allowFreeswitchIp = true;
	int hours, mins, secs;
	long millisUntilFinished;

	public AudioConference() {

	}

	/**
	 * Gives the conference 20 seconds to start, ticking once a second. If it has not started by
	 * then, "trying" is replaced with the start button.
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

	ApiResultCallback callbackGetBalance = new ApiResultCallback() {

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
		
}
