/*
 * Gives conference-list fragments shared handling for viewing, joining and ending conferences, a
 * server clock check before launching an intent, and a parser for meeting-list responses. Audio
 * joins open an activity, while video joins and video hang-ups emit socket events after a
 * confirmation dialog; audio hang-ups send an HTTP GET instead. One dialog field is shared by the
 * progress spinner and the hang-up confirmations, so hideProgressDialog dismisses whichever of
 * them was stored last. Confirming a video join arms runnableVideo, which reports a connection
 * error after a delay; onStop and onDestroy remove it so it cannot fire once the fragment has
 * stopped.
 */
package com.renrotor.nowconferlite.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.ui.AudioConference;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.uinew.ConferenceDetailsActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utilsnew.DebouncedOnClickListener;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment implements CallListener{

	private static final String LOGTAG = BaseFragment.class.getCanonicalName();
	/**
	 * currentDate is filled once in onCreate using Config.dateFormatApi, and callbackMeetings
	 * compares it with startDate before checking meeting times.
	 */
	public String currentDate="",startDate="";
	public HashMap<String,String> mapConferStatus= new HashMap<String, String>();
	private Dialog dialog;
	Runnable runnableVideo;
	Handler handlerVideo = new Handler();
	/**
	 * Scratch objects that getCurrentDeviceTime overwrites on every call.
	 */
	private StringBuffer sb;
	private Calendar cal;
	VolleyRequest volleyRequest;
	/**
	 * Filled by callbackMeetings and never cleared in this class.
	 */
	ArrayList<ModelConferenceParams> listMeetings= new ArrayList<>();
	Gson gson=new Gson();

	
	@Override
	public void onStop() {
		Log.v(LOGTAG, "Canceling Timer in onStop");
		// This dismisses whatever the shared dialog field holds, so an open audio or video hang-up
		// confirmation also closes here, not only the spinner.
		hideProgressDialog();

		if(handlerVideo!=null && runnableVideo!=null)
		   handlerVideo.removeCallbacks(runnableVideo);
		super.onStop();

	}
	BroadcastReceiver updateReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		volleyRequest = new VolleyRequest();
		// Computed only at creation, so a fragment kept alive past midnight keeps the earlier
		// day's date.
		currentDate=Config.getDateString(Config.dateFormatApi, Calendar.getInstance().getTime());

		// Join timeout: the Yes button in joinVideoConf posts it with Config.CallWaitingDuration,
		// and when it fires it closes the spinner shown by that button and reports the failure.
		runnableVideo = new Runnable() {
			@Override
			public void run() {
				try {
					Log.v(LOGTAG, "RunnableHandler");
					hideProgressDialog();

					// If the fragment is detached, getActivity() returns null and the
					// NullPointerException is caught below, so no toast appears.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SafeToast.makeText(getActivity(),getString(R.string.str_error_connecting),Toast.LENGTH_LONG).show();
						}
					});

				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		};
	}


	@Override
	public void hangpConf(ModelConferenceParams details) {
	// call_type is compared ignoring case, so "Audio" also takes the HTTP path; any other value
	// uses the socket path, and a null call_type throws NullPointerException.
	if(details.call_type.equalsIgnoreCase("audio"))	{
		hangupConference(details._id, details.conference_name);
	}
	else{
		hangupVideoConference(details._id,details.conference_name,getString(R.string.title_end_conf),getString(R.string.conf_hangup));
	}
	}

	@Override
	public void joinAudioConf(String instId) {
		Intent intent = new Intent(getActivity(),
				AudioConference.class);
		// The audio screen receives the instance id with InCall set to true, and its result comes
		// back with request code 4.
		intent.putExtra("instanceId", instId);
		intent.putExtra("InCall", true);
		startActivityForResult(intent, 4);


	}

	@Override
	public void joinVideoConf(ModelConferenceParams mConfDetails) {
		// This local dialog shadows the field, so the join confirmation is never stored there and
		// hideProgressDialog cannot close it.
		final Dialog  dialog = new Dialog(getActivity(),R.style.AlertDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// The window is full width with a fixed height of 600 pixels, and clearing FLAG_DIM_BEHIND
		// leaves the screen behind undimmed.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, 600);
		wlp.gravity = Gravity.CENTER_VERTICAL;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View view = layoutInflater.inflate(R.layout.layout_dialogdeleteconfer, null);

		dialog.setContentView(view);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		txtTitle.setText("Join Conference?");
		txtMessage.setText(getActivity().getString(R.string.joinConference));
		Button btnYes = (Button) view.findViewById(R.id.btnYes);
		Button btnNo = (Button) view.findViewById(R.id.btnNo);

		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Order matters: the confirmation closes, then the spinner is stored in the shared
				// field, then the timeout is armed, so the timeout hides this spinner if nothing
				// else does first.
				dialog.dismiss();
				showProgressDialog();
				handlerVideo.postDelayed(runnableVideo, Config.CallWaitingDuration);

				try {
					JSONObject object = new JSONObject();

					object.put("inst_id", mConfDetails._id);
					Log.v(LOGTAG, "conf name : "+mConfDetails.conference_name);
					// For example, if the stored employee_id equals organizer_id, is_org is "Y";
					// otherwise it is "N", including when no employee_id is stored.
					String isOrg = "N";
					if (NowConferApplication.getSecuredSharedPreferences().getString("employee_id", "").equals(mConfDetails.organizer_id))
						isOrg = "Y";

					object.put("is_org", isOrg);
					object.put("ent_id", NowConferApplication.getSecuredSharedPreferences().getString("enterprise_id", ""));
					object.put("emp_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""));

					// Any exception here, such as a failure while building the JSON, is only
					// printed, and the spinner and timeout stay active until the timeout fires.
					NowConferService.getSocketInstance().emit("joinConference", object);
					Log.v("joinConference", "Emitted to Server:" + object.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		dialog.show();

	}

	@Override
	public void displayConference(ModelConferenceParams mConfrenceDetails) {
		Intent intent=new Intent(getActivity(), ConferenceDetailsActivity.class);
		// The details screen opens with Mode 4 and the conference object as an extra, and its
		// result returns with request code 1.
		intent.putExtra("Mode",4);
		intent.putExtra("ConferenceDetails",mConfrenceDetails);
		startActivityForResult(intent, 1);

	}


	/**
	 * Builds a local "yyyy-MM-dd HH:mm:00" string by hand, zero-padding each field; for example
	 * month 3, day 5, 9:07 gives "-03-05 09:07:00" after the year, and seconds are always ":00".
	 */
	public String getCurrentDeviceTime() {
		cal = Calendar.getInstance();
		sb = new StringBuffer();
		sb.append(cal.get(Calendar.YEAR) + "-");
		sb.append((cal.get(Calendar.MONTH) + 1 > 9) ? (cal.get(Calendar.MONTH) + 1) : ("0" + (cal.get(Calendar.MONTH) + 1)));
		sb.append(("-") + ((cal.get(Calendar.DATE) > 9) ? (cal.get(Calendar.DATE)) : ("0" + cal.get(Calendar.DATE))));

		sb.append(" " + ((cal.get(Calendar.HOUR_OF_DAY) > 9) ? (cal.get(Calendar.HOUR_OF_DAY)) : ("0" + cal.get(Calendar.HOUR_OF_DAY))));
		sb.append(":" + ((cal.get(Calendar.MINUTE) > 9) ? (cal.get(Calendar.MINUTE)) : ("0" + cal.get(Calendar.MINUTE))) + ":00");
		return sb.toString();
	}


	/**
	 * Sends the device time and time zone to "checkTime"; the intent is started directly on
	 * "success" or after the warning on "failure", and any other status or an unparsable reply
	 * starts nothing.
	 */
	public void isTimeSyncedWithServer(final Intent intent){
		JSONObject request=new JSONObject();
	try {
		// A failure while building the request is only printed, and the request is still sent with
		// whatever fields were added.
		request.put("session_id", NowConferApplication.getSecuredSharedPreferences().getString("session_id", ""));
		request.put("employee_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""));
		request.put("time", getCurrentDeviceTime());
		request.put("time_zone", Config.getSystemTimeZoneName());
	}
	catch (Exception e){e.printStackTrace();}
		VolleyRequest volleyRequest = new VolleyRequest();
		volleyRequest.makeJsonObjectRequest(getActivity(),request,"checkTime","ActivityHomePage",new ApiResultCallback() {
			@Override
			public void getResult_Callback(String result_msg, int resultStatusCode) {
				try {
					JSONObject object=new JSONObject(result_msg);
					if(object.getString("status").equalsIgnoreCase("success")){
						startActivityForResult(intent,1);
					}
					else if (object.getString("status").equalsIgnoreCase("failure")){
						// optString returns "" when status_text is absent, so the fixed sync
						// message is shown instead.
						if(!object.optString("status_text").isEmpty())
							showWarningMessaage(object.getString("status_text"),intent);
						else
							showWarningMessaage("Please Sync your device time",intent);
					}
				}
				catch (Exception e){
					e.printStackTrace();

				}
			}
		});
	}
	/**
	 * The warning does not block navigation: OK still starts the intent with request code 1, and
	 * the hidden No button's listener can never be reached.
	 */
	public void showWarningMessaage(String msg,final Intent i) {
		final Dialog dialog = new Dialog(getActivity(),R.style.AlertDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.layout_dialogdeleteconfer, null);
		TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
		TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
		txtTitle.setText("Warning!");
		txtMessage.setText(msg);
		dialog.setContentView(dialogView);
		dialog.show();
		Button btnYes = (Button) dialogView.findViewById(R.id.btnYes);
		btnYes.setText("OK");
		Button btnNo = (Button) dialogView.findViewById(R.id.btnNo);
		btnNo.setVisibility(View.GONE);
		dialogView.findViewById(R.id.radioSeries).setVisibility(View.GONE);

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(i,1);
				dialog.dismiss();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	private void hangupConference(final String instId, final String confname){
		// A new confirmation opens only when the shared dialog field holds nothing showing, so a
		// visible spinner or confirmation suppresses a second hang-up prompt.
		if ((dialog == null) || !dialog.isShowing()) {
			try {
				 // The instance id is concatenated into the query string as is.
				 final StringBuilder API =new StringBuilder( "conf_status_change?action=hangup&instid="+ instId);
				Log.v(LOGTAG,API.toString());
				 dialog = new Dialog(getActivity(),R.style.AlertDialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View dialogView = inflater.inflate(R.layout.layout_dialogdeleteconfer, null);

				TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
				TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
				txtTitle.setText(getActivity().getString(R.string.title_end_conf));
				txtMessage.setText(getActivity().getString(R.string.conf_hangup));
				dialog.setContentView(dialogView);
				dialog.show();

				Button btnYes = (Button) dialogView.findViewById(R.id.btnYes);
				Button btnNo = (Button) dialogView.findViewById(R.id.btnNo);
				dialogView.findViewById(R.id.radioSeries).setVisibility(View.GONE);
				btnYes.setOnClickListener(new DebouncedOnClickListener(700) {
					@Override
					public void onDebouncedClick(View view) {
					// The confirmation is dismissed before the request, so the progress bar shown
					// by the request call is the only feedback while it runs.
					dialog.dismiss();
					try {
						new VolleyRequest().makeJsonObjectRequest_get_wirhProgressBar(getActivity(),API.toString(),LOGTAG,new ApiResultCallback() {
							@Override
							public void getResult_Callback(String result_msg,int resultstaus) {
								Log.v(LOGTAG,"result of hanging up call :" + result_msg);
								// Unlike the other callbacks, the whole response body is compared
								// with "success" rather than a JSON status field.
								if(result_msg.equalsIgnoreCase("success")){
									// The "refresh" broadcast carries the instance id so receivers
									// can update that conference; the following cast requires the
									// host activity to be an XmppActivity.
									Intent intent=new Intent("refresh");
									intent.putExtra("instance_id",instId);
									getActivity().sendBroadcast(intent);
									((XmppActivity)getActivity()).showRatingDialog(instId,confname);

								}
								else {
									Config.showWarningText(getActivity(),"Failure","Failed to end Conference");
								}
								}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}});
				btnNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	@Override
	public void onDestroy() {
		// This second removal covers destruction paths where onStop did not run after the timeout
		// was posted.
		if(handlerVideo!=null && runnableVideo!=null)
			handlerVideo.removeCallbacks(runnableVideo);
		super.onDestroy();

	}


	/**
	 * Unlike hangupConference, there is no check for a dialog already showing, and title and
	 * message come from the caller; the new dialog replaces the shared field.
	 */
	public void hangupVideoConference(final String instId, final String confName, String ViewTitle, String ViewMessage){
		dialog = new Dialog(getActivity(),R.style.AlertDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.layout_dialogdeleteconfer, null);
		TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
		TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
		txtTitle.setText(ViewTitle);
		txtMessage.setText(ViewMessage);
		dialog.setContentView(dialogView);

		Button btnYes = (Button) dialogView.findViewById(R.id.btnYes);
		Button btnNo = (Button) dialogView.findViewById(R.id.btnNo);
		dialogView.findViewById(R.id.radioSeries).setVisibility(View.GONE);

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				emitEndConference(instId, confName);
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Sends endConference with is_org and is_end both set to Config.YES, so the server is asked to
	 * end the conference for everyone, not just to leave it.
	 */
	public void emitEndConference(String instId, String confName){
		try {
			JSONObject object = new JSONObject();

			object.put("is_org", Config.YES);
			object.put("is_end", Config.YES);
			object.put("inst_id", instId);
			object.put("ent_id", NowConferApplication.getSecuredSharedPreferences().getString("enterprise_id", ""));
			object.put("emp_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""));

			NowConferService.getSocketInstance().emit("endConference", object);
			android.util.Log.v("endConference", "Emitted to Server:" + object.toString());


			((XmppActivity) (XmppActivity)getActivity()).showRatingDialog(instId,confName);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the shared dialog field, so a later hideProgressDialog dismisses this spinner
	 * rather than any dialog stored earlier.
	 */
	public void showProgressDialog() {
		dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.progressbar_only, null);

		dialog.setContentView(dialogView);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		// Back presses and outside touches cannot close the spinner; only hideProgressDialog,
		// including the one run by the join timeout, removes it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void hideProgressDialog() {
		if (dialog != null)
			if (dialog.isShowing())
				dialog.dismiss();
	}

	ApiResultCallback callbackMeetings=new ApiResultCallback() {
		@Override
		public void getResult_Callback(String result_msg, int resultStatusCode) {
			// Responses with any status code other than 200 are ignored without a message.
			if(resultStatusCode==200){
				try {

					JSONObject jsonObject=new JSONObject(result_msg);

					if(jsonObject.getString("status").equalsIgnoreCase("success")) {
							try {
								JSONArray jsonArray=jsonObject.getJSONArray("list");
								boolean FlagToggleButton=true;

								for(int i=0;i<jsonArray.length();i++){

									// get(i) refers to the element just added only while
									// listMeetings was empty before this loop.
									listMeetings.add(gson.fromJson(jsonArray.getJSONObject(i).toString(),ModelConferenceParams.class));

									Date startDate12=Config.getDate(Config.dateFormatApi,listMeetings.get(i).date);
									listMeetings.get(i).start_date=listMeetings.get(i).date;


									// Duration is end minus start as times of day; for example
									// 23:00 to 01:00 gives minus 22 hours, which the next block
									// turns into 2 hours and an end_date one day after date.
									long durationInMilli=Config.getDate(Config.timeFormat,listMeetings.get(i).end_time).getTime()-Config.getDate(Config.timeFormat,listMeetings.get(i).start_time).getTime();

								if(durationInMilli<0) {             //meeting end in next date so add 24 hour to duration
									durationInMilli = durationInMilli + 86400000;

									Calendar c=Calendar.getInstance();
									c.setTime(startDate12);
									c.add(Calendar.DATE,1);
									listMeetings.get(i).end_date=Config.getDateString(Config.dateFormatApi,c.getTime());
								}
									// For recurring meetings end_date is cleared, overriding any
									// next-day value set just above.
									if(listMeetings.get(i).recurring_period!=null && !listMeetings.get(i).recurring_period.equals("")) {
										listMeetings.get(i).end_date= "";
									}
									// Formats whole hours and remaining minutes; 90 minutes gives
									// "01:30", and 26 hours gives "26:00" because hours are not
									// wrapped.
									String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toHours(durationInMilli),
											TimeUnit.MILLISECONDS.toMinutes(durationInMilli) -
													TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationInMilli)));

								listMeetings.get(i).duration=hms;



									Calendar cal=Calendar.getInstance();
									String date=cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE);
									 // The current time is parsed with the same timeFormat as
									 // start_time and end_time, so all three are times of day on
									 // one base date and can be compared directly.
									 listMeetings.get(i).currentTime = Config.getDate(Config.timeFormat, date).getTime();
									long currentTime = listMeetings.get(i).currentTime;

								listMeetings.get(i).confStartTime=Config.getDate(Config.timeFormat,listMeetings.get(i).start_time).getTime();
								 listMeetings.get(i).confEndTime=Config.getDate(Config.timeFormat,listMeetings.get(i).end_time).getTime();

								// Start and end times are compared with the current time only when
								// currentDate equals the startDate field.
								if(currentDate.equals(startDate)){
									if((listMeetings.get(i).confStartTime<=currentTime) && (listMeetings.get(i).confEndTime>=currentTime)){
										if(FlagToggleButton)
										{
											FlagToggleButton=false;
										}

									}

									else if(listMeetings.get(i).confStartTime<=currentTime){
										ModelConferenceParams s=listMeetings.get(i);

									}
								}
							}
							}
							catch (Exception e){
								// One malformed entry stops the loop; entries already parsed stay
								// in listMeetings and no toast is shown.
								e.printStackTrace();
							}

					}
					else if(jsonObject.getString("status").equalsIgnoreCase("failure")){
						// On "failure" the server's status_text is shown as is; any other status
						// falls through to the generic error below.
						SafeToast.makeText(getActivity(),jsonObject.getString("status_text"),Toast.LENGTH_SHORT).show();
					}

					else{
						SafeToast.makeText(getActivity(),getResources().getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
					}

				}
				catch (Exception e){
					e.printStackTrace();
					SafeToast.makeText(getActivity(),getResources().getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
