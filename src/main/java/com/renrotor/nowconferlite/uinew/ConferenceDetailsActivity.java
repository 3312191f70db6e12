/*
 * Shows one conference's details, taken from the static conferences field that
 * setConferenceDetails assigns, and lets the current user change how they will join it. onCreate
 * draws the views through initializeConferenceDetails, loads the country-code list on a worker
 * thread, and registers exitDetailsPage so a deletion broadcast for the shown instance sends the
 * user home. The overflow menu leads to copy, edit and delete: the first two hand the same
 * Conferences object to ScheduleConferenceActivity, and delete posts to the server and reports
 * through callBackDeleteConference. The change-number dialog validates input and calls
 * updateDialType, whose success path edits the cached conference and then reruns
 * initializeCallOptions. State shared across these paths is the static conferences, the instance
 * field dialType, deleted_instance_id and the dialog field d.
 */
package com.renrotor.nowconferlite.uinew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.adapters.ParticipantGridAdapter;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.objects.Conferences;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Details screen built on XmppActivity; the four XMPP hooks below are overridden as no-ops, so
 * this screen reacts to none of them.
 */
public class ConferenceDetailsActivity extends XmppActivity {
	/**
	 * Set to true at the end of onCreate and back to false in onBackPressed; it is static, so it
	 * can be read without an instance of this screen.
	 */
	public static boolean isDetailsActive = false;
	/**
	 * Single cached conference read by every method here instead of an intent extra. Because it is
	 * static, it outlives this activity and is overwritten by setConferenceDetails,
	 * parseJSOnObject and the dial-type update. null means there is nothing to draw.
	 */
	public static Conferences conferences = null;
	private final static String TAG = ConferenceDetailsActivity.class.getSimpleName();
	/**
	 * Change-number dialog, kept in a field so the updateDialType success path can check that it
	 * is still showing and dismiss it, and so onDestroy can close it. deleteConference uses its
	 * own local dialog and never touches this field.
	 */
	Dialog d = null;
	/**
	 * First comma-separated field of each R.array.CountryCodes entry, filled by the worker thread
	 * started in onCreate. The Done handler checks a typed country code against it.
	 */
	List<String> countryCodesList = new ArrayList<String>();
	/**
	 * Header bar that is hidden while the change-number dialog is open and shown again by the
	 * dialog's back and Done buttons.
	 */
	RelativeLayout header_rl = null;

	/**
	 * The XMPP backend callbacks below intentionally do nothing on this screen.
	 */
	@Override
	public void onBackendConnected() {
	}

	@Override
	public void onMULTIDenied() {
	}

	@Override
	public void showContacts() {
	}

	@Override
	public void showMULTI() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_conference_new);
		// Colors the status bar, navigation bar and window background, but only on Lollipop and
		// later.
		setStatusBarGradiant(this);
		// Cleared so that exitDetailsPage treats any deletion broadcast for the shown instance as
		// coming from elsewhere until this screen deletes the conference itself.
		deleted_instance_id = "";
		try {
			// getSupportActionBar can return null when there is no action bar; the resulting
			// exception is logged and ignored so the rest of onCreate still runs.
			getSupportActionBar().hide();
		} catch (Exception e) {
			Log.e("", "", e);
		}
		try {
			getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.FILL_PARENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The details are drawn only if setConferenceDetails was called before launch; with a null
		// conference the labels keep their layout defaults.
		if (conferences!=null) {
			initializeConferenceDetails();
		}
		// get country code list
		Thread threadGetCountryCodes = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// Each entry is split on commas, and its first field is kept when at least two
					// fields exist and the first is not blank. For example "a,b" adds "a", while
					// "a" or "a," gives a single field (split drops trailing empty strings) and is
					// skipped. The kept value is not trimmed.
					String[] countryCodeArray = getResources().getStringArray(
							R.array.CountryCodes);
					if (countryCodeArray != null && countryCodeArray.length > 0) {
						for (String countryCode : countryCodeArray) {
							String[] parts = countryCode.split(",");
							if (parts != null && parts.length >= 2) {
								if (!(parts[0] != null && parts[0].trim().equals(
										"")))
									countryCodesList.add(parts[0]);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		threadGetCountryCodes.start();
		// Unregistering first keeps this receiver from being registered twice. When it is not
		// registered, the IllegalArgumentException is swallowed.
		try {
			unregisterReceiver(exitDetailsPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// Listens for the "conference_deleted_br" action through Config's not-exported
			// registration helper.
			Config.registerReceiverNotExported(this, exitDetailsPage, new IntentFilter("conference_deleted_br"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		isDetailsActive = true;
		// Looked up after setContentView. It is first used when the user opens the change-number
		// dialog, which can only happen after onCreate returns.
		header_rl = (RelativeLayout) findViewById(R.id.header_rl);
	}
	
	/**
	 * Fetches one conference by instance id on a new thread and redraws the screen from it. A null
	 * or blank id sends nothing. In the callback, 410 is ignored and 303 or 400 shows a generic
	 * warning. Any other code is parsed as JSON and counts only when "status" equals "success"
	 * ignoring case and "data" is a non-empty object. parseJSOnObject then replaces the static
	 * conference before initializeConferenceDetails runs.
	 */
	private void getConferenceDetailsById(String instance_id){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (instance_id!=null && !instance_id.trim().equals("")) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("conf_instance_id",instance_id);
						jsonObject.put("timezone",Config.getSystemTimeZoneName());
							new VolleyRequest().makeJsonObjectRequestOTPRenew(
									ConferenceDetailsActivity.this,
									jsonObject, "getConfById",
									"conference/", TAG,
									new ApiResultCallback() {
										@Override
										public void getResult_Callback(String result, int messageid) {
											
											// The empty statement means a 410 result is
											// deliberately left without any message.
											if (messageid==410);
											else if(messageid==303 || messageid==400)
												Config.showWarningText(ConferenceDetailsActivity.this, "",
														getString(R.string.error_occured));
											else 
											{
												try {
													JSONObject jobj = new JSONObject(result);
													// A missing "status" leaves this empty, which fails
													// the success test below, so nothing is redrawn.
													String status = "";
													if (jobj.has("status"))
														status =  jobj.getString("status");
													
													if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
														
														JSONObject dataJobj = null;
														// A missing "data" key, or one that is not an
														// object, leaves dataJobj null so the screen keeps
														// what it already shows.
														try {
															if (jobj.has("data"))
																dataJobj = jobj.getJSONObject("data");
														} catch (Exception e) {
														}
														if (dataJobj!=null && dataJobj.length()>0) {
															conferences  = parseJSOnObject(dataJobj);
															if (conferences!=null) {
																initializeConferenceDetails();
															}
														}
														
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	/**
	 * Maps the server's conference object to a Conferences. Every absent key keeps the default
	 * written beside it; several default to "0", conference_type to "1", and the organizer dial
	 * type to "3". As a side effect it assigns the static conferences on success and sets it to
	 * null on any exception. It then returns the static, so a null or empty input returns whatever
	 * was cached before.
	 */
	private Conferences parseJSOnObject(JSONObject dataJobj) {
		try {
			if (dataJobj!=null && dataJobj.length()>0) {
				String conference_master_id = "";
				if (dataJobj.has("conference_master_id"))
					conference_master_id = dataJobj.getString("conference_master_id");
				String conference_instance_id = "";
				if (dataJobj.has("conference_instance_id"))
					conference_instance_id = dataJobj.getString("conference_instance_id");
				String name = "";
				if (dataJobj.has("name"))
					name = dataJobj.getString("name");
				String recurrence = "0";
				if (dataJobj.has("recurrence"))
					recurrence = dataJobj.getString("recurrence");
				String recurrence_pattern = "";
				if (dataJobj.has("recurrence_pattern"))
					recurrence_pattern = dataJobj.getString("recurrence_pattern");
				String status_id = "";
				if (dataJobj.has("status_id"))
					status_id = dataJobj.getString("status_id");
				String start_datetime = "0";
				if (dataJobj.has("start_datetime"))
					start_datetime = dataJobj.getString("start_datetime");
				String end_datetime = "0";
				if (dataJobj.has("end_datetime"))
					end_datetime = dataJobj.getString("end_datetime");
				String organizer_id = "0";
				if (dataJobj.has("organizer_id"))
					organizer_id = dataJobj.getString("organizer_id");
				String organizer_name = "0";
				if (dataJobj.has("organizer_name"))
					organizer_name = dataJobj.getString("organizer_name");
				String organizer_mobile = "0";
				if (dataJobj.has("organizer_mobile"))
					organizer_mobile = dataJobj.getString("organizer_mobile");
				String organizer_email = "0";
				if (dataJobj.has("organizer_email"))
					organizer_email = dataJobj.getString("organizer_email");
				String organizer_official_email_id = "0";
				if (dataJobj.has("organizer_official_email_id"))
					organizer_official_email_id = dataJobj.getString("organizer_official_email_id");
				String conference_type = "1";
				if (dataJobj.has("conference_type"))
					conference_type = dataJobj.getString("conference_type");
				
				// The organizer dial type is forced to "4" when a non-blank calling number differs
				// from organizer_mobile after trimming. With mobile "5550100" and calling number
				// "5550199" the result is "4"; equal numbers keep the server's value. Unlike the
				// participant numbers, no leading "+" is stripped here, and a missing mobile ("0")
				// makes any calling number count as different.
				String organizer_dial_type_id = "3";
				if (dataJobj.has("organizer_dial_type_id"))
					organizer_dial_type_id = dataJobj.getString("organizer_dial_type_id");
				
				String organizer_calling_number = "";
				if (dataJobj.has("organizer_calling_number"))
					organizer_calling_number = dataJobj.getString("organizer_calling_number");
				
				if (organizer_calling_number!=null && !organizer_calling_number.trim().equals("") && !organizer_calling_number.trim().equals(organizer_mobile.trim())) 
					organizer_dial_type_id = "4";
				
				JSONArray participant_info_jarray = null;
				if (dataJobj.has("participant_info"))
					participant_info_jarray = dataJobj.getJSONArray("participant_info");
				ArrayList<ParticipantInfo> participantList = new ArrayList<ParticipantInfo>();
				
				if (participant_info_jarray!=null && participant_info_jarray.length()>0) {
					for (int i = 0; i < participant_info_jarray.length(); i++) {
					
						// getJSONObject throws when an element is not an object, which abandons
						// the whole parse and leaves conferences null through the outer catch.
						JSONObject participant_obj = participant_info_jarray.getJSONObject(i);
						
						String participant_id  = "";
						if (participant_obj.has("participant_id"))
							participant_id = participant_obj.getString("participant_id");
						String mobile_number   = "";
						if (participant_obj.has("mobile_number"))
							mobile_number = participant_obj.getString("mobile_number");
						String email_id = "";
						if (participant_obj.has("email_id"))
							email_id = participant_obj.getString("email_id");
						String participant_name = "";
						if (participant_obj.has("participant_name"))
							participant_name = participant_obj.getString("participant_name");
						String dial_type_id = "3";
						if (participant_obj.has("dial_type_id"))
							dial_type_id = participant_obj.getString("dial_type_id");
						String calling_no = "";
						if (participant_obj.has("calling_number"))
							calling_no = participant_obj.getString("calling_number");
						
						String conference_participant_id  = "";
						if (participant_obj.has("conference_participant_id"))
							conference_participant_id = participant_obj.getString("conference_participant_id");
						
						// Dropping a leading "+" lets "+15550100" compare equal to a mobile_number
						// of "15550100", so such a participant keeps the dial type the server
						// sent.
						if (calling_no.startsWith("+"))
							calling_no = calling_no.substring(1);
						
						// A participant whose calling number differs from their mobile number is
						// marked "4", the value DIAL_TYPE_NEW_NUMBER holds.
						if (calling_no!=null && !calling_no.trim().equals("") && !calling_no.trim().equals(mobile_number.trim())) 
							dial_type_id = "4";
						
						ParticipantInfo participant = new ParticipantInfo();
						participant.setParticipantId(participant_id);
						participant.setMobileNumber(mobile_number);
						participant.setEmailId(email_id);
						participant.setName(participant_name);
						participant.setDialTypeId(dial_type_id);
						participant.setParticipantCallingNumber(calling_no);
						participant.setConference_participant_id(conference_participant_id);
						participantList.add(participant);
					}
				}
				
				try {
					// Normalizes the start time to whole minutes with ":00" seconds. Only the
					// first two space-separated tokens are used, and SimpleDateFormat.parse stops
					// after "HH:mm", so a time token "10:30:45" becomes "10:30:00". The default
					// "0" has one token, so it throws and is kept unchanged.
					String[] start_datetime_array = start_datetime.split(" ");
					String start_datetime_minutes = start_datetime_array[0]+" "+start_datetime_array[1];
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date st_date = dateFormat.parse(start_datetime_minutes);
					SimpleDateFormat current_date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String current_datetime_str = current_date_format.format(st_date);
					if (current_datetime_str!=null)
						start_datetime = current_datetime_str;
				} catch (Exception e) {
				}
				try {
					// Same whole-minute normalization for the end time; on any failure, including
					// the single-token default "0", the original string is kept.
					String[] end_datetime_array = end_datetime.split(" ");
					String end_datetime_minutes = end_datetime_array[0]+" "+end_datetime_array[1];
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date end_date = dateFormat.parse(end_datetime_minutes);
					SimpleDateFormat current_date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String current_datetime_str = current_date_format.format(end_date);
					if (current_datetime_str!=null)
						end_datetime = current_datetime_str;
				} catch (Exception e) {
				}
				// Builds "type|days|Occurences:n", the form initializeConferenceDetails splits on
				// "|". For example type T, days ["A","B"] and occurences "4" give
				// "T|A,B|Occurences:4". If any of the three parts is blank, the string stays
				// empty.
				String recurrenceString = "";
				// Recurrence Pattern
				if (recurrence_pattern!=null && !recurrence_pattern.trim().equals("") && !recurrence_pattern.trim().equalsIgnoreCase("null")) {
					try {
						// recurrence_pattern holds JSON text inside a string field. A parse
						// failure only leaves recurrenceString empty and does not affect the rest
						// of the conference.
						JSONObject obj = new JSONObject(recurrence_pattern);
						if (obj.length()>0) {
							String type = "";
							if (obj.has("type"))
								type = obj.getString("type");
							String occurences = "";
							if (obj.has("occurences"))
								occurences = obj.getString("occurences");
							String daysStr = "";
							JSONArray jarrayList = null;
							if (obj.has("days"))
								jarrayList = obj.getJSONArray("days");
							if (jarrayList!=null && jarrayList.length()>0) {
								daysStr = "";
								for (int i = 0; i < jarrayList.length(); i++) {
									// Each day is followed by a comma, and the trailing comma is
									// removed below, so ["A","B"] becomes "A,B".
									daysStr+=jarrayList.getString(i)+",";
								}
							}
							if (daysStr.endsWith(","))
								daysStr = daysStr.substring(0,daysStr.length()-1);
							if (type!=null && !type.trim().equals("") && daysStr!=null && !daysStr.trim().equals("") && occurences!=null && !occurences.trim().equals(""))
								recurrenceString = type+"|"+daysStr+"|Occurences:"+occurences;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				// Server id and instance id both receive conference_instance_id; copyConference
				// and editConference later overwrite the server id.
				Conferences con = new Conferences();
				con.setEndDateTime(end_datetime);
				con.setStartDateTime(start_datetime);
				con.setConferenceName(name);
				con.setRecurrence(recurrence);
				con.setRecurrenceString(recurrenceString);
				con.setStatusId(status_id);
				con.setServerId(conference_instance_id);
				con.setMasterConferenceId(conference_master_id);
				con.setConferenceInstanceId(conference_instance_id);
				con.setParticipantInfo(participantList);
				con.setOrganizerName(organizer_name);
				con.setOrganizerId(organizer_id);
				con.setOrganizerEmail(organizer_email);
				con.setOrganizerMobile(organizer_mobile);
				con.setOrganizerOfficialEmail(organizer_official_email_id);
				con.setConferenceType(conference_type);
				con.setOrganizerDialTypeId(organizer_dial_type_id);
				con.setOrganizerCallingNumber(organizer_calling_number);
				// startCal is set only when Utility can parse the normalized start string;
				// otherwise the Conferences keeps whatever default it has.
				Calendar calendar = Utility.getStringToCalendar(start_datetime);
				if (calendar!=null)
					con.setStartCal(calendar);
				conferences = con;
			}
		} catch (Exception e) {
			e.printStackTrace();
			conferences = null;
		}
		
		return conferences;
	}

	/**
	 * Binds the static conference to the views, wires the back, change-number and overflow-menu
	 * listeners, and refreshes the call options and participant grid. It runs from onCreate and
	 * after getConferenceDetailsById, re-setting every listener each time. The whole body sits in
	 * one try with an empty catch, so a failure part-way leaves the remaining views unbound
	 * without any log.
	 */
	private void initializeConferenceDetails() {
		try {
			SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
			View view_menu = (View) findViewById(R.id.imgOverflowmenu);
			ImageView backButton = (ImageView) findViewById(R.id.imgBack);
			TextView titleText = (TextView) findViewById(R.id.txtHeader);
			TextView txtChangeNumber = (TextView) findViewById(R.id.txtChangeNumber);
			TextView txtDate = (TextView) findViewById(R.id.txtDate);
			TextView txtDay = (TextView) findViewById(R.id.txtDay);
			TextView txtMonthYear = (TextView) findViewById(R.id.txtMonthYear);
			EditText valSTime = (EditText) findViewById(R.id.valSTime);
			EditText durationEdit = (EditText) findViewById(R.id.valDuration);
			EditText repeatedit = (EditText) findViewById(R.id.valRepeat);
			EditText organizerEdit = (EditText) findViewById(R.id.valOrganiser);
			TextInputLayout part_til = (TextInputLayout) findViewById(R.id.part_til);
			final GridView gridview = (GridView) findViewById(R.id.gridview);
			LinearLayout layout_organizer = (LinearLayout) findViewById(R.id.layout_organizer);
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			txtChangeNumber.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showChangeNumberDialog();
				}
			});
			// Text fields are filled only for a conference with a non-blank instance id. The
			// listeners, call options and grid below are still set up when the id is missing.
			if (conferences != null && (conferences.getConferenceInstanceId() != null && !conferences.getConferenceInstanceId().trim().equalsIgnoreCase(""))) {
				if (conferences.getConferenceName() != null && !conferences.getConferenceName().trim().equalsIgnoreCase(""))
					titleText.setText(conferences.getConferenceName());
				else
					titleText.setText("NA");
				if (conferences.getStartDateTime()!=null && !conferences.getStartDateTime().trim().equalsIgnoreCase("")) {
					Calendar startDate = Utility.getStringToCalendar(conferences
							.getStartDateTime());
					
					if (startDate != null && startDate!=null) {
						int date = startDate.get(Calendar.DATE);
						// Calendar.MONTH counts from 0, so one is added before Config.getMonthName
						// is called.
						int month = startDate.get(Calendar.MONTH) + 1;
						String year = startDate.get(Calendar.YEAR) + "";
						int hour = startDate.get(Calendar.HOUR);
						int dailyHour = startDate.get(Calendar.HOUR_OF_DAY);
						int minute = startDate.get(Calendar.MINUTE);
						int day = startDate.get(Calendar.DAY_OF_WEEK);
						// Calendar.HOUR is 0 at noon and midnight, so 12 is restored for those hours.
						// Example: 13:05 shows "01:05 PM" and 12:30 shows "12:30 PM".
						if (hour==0)
							hour = 12;
						String timeDateStr = (hour > 9 ? ("" + hour) : ("" + "0" + hour)) + ":"
								+ (minute > 9 ? minute : "0" + minute) + "";
						timeDateStr = dailyHour >= 12 ? timeDateStr + " PM" : timeDateStr + " AM";
						txtDate.setText(date+"");
						txtDay.setText(Config.getDayName(day));
						txtMonthYear.setText(Config.getMonthName(month)+" "+year);
						valSTime.setText(timeDateStr);
						if (conferences.getEndDateTime() != null && !conferences.getEndDateTime().trim().equalsIgnoreCase(""))	{
							Calendar endcalendar = Utility
									.getStringToCalendar(conferences
											.getEndDateTime());
							if(startDate!=null && endcalendar!=null)
							{
								// Duration is whole seconds split into hours and remaining
								// minutes. For a 10:00 start and an 11:45 end, 6300 s gives 1 h
								// and 45 min, shown as "01:45 hr". A 40-minute call gives 0 h, so
								// it falls to the "40 min" form.
								long duration = (endcalendar.getTimeInMillis() - startDate
										.getTimeInMillis()) / 1000;
								int hours = (int) (duration / 3600);
								int minutes = (int) ((duration - hours * 3600) / 60);
								if (hours > 0) {
									durationEdit
											.setText(""
													+ (hours > 9 ? hours
															: ("0" + hours))
													+ ":"
													+ (minutes > 9 ? minutes
															: ("0" + minutes))
													+ "" + " hr");
								} else {
									durationEdit.setText(minutes + " " + "min");
								}
							}
						
						}
					}
				}
				
				if (conferences.getOrganizerName() != null && !conferences.getOrganizerName().trim().equalsIgnoreCase(""))
					organizerEdit.setText(conferences.getOrganizerName());
				else
					organizerEdit.setText("NA");
				
				// Only recurrence "1" counts as repeating. If the stored string has fewer than
				// three "|" parts, the label stays "Repeats".
				if (conferences.getRecurrence()!=null && conferences.getRecurrence().trim().equalsIgnoreCase("1")) {
					repeatedit.setText("Repeats");
					if (conferences.getRecurrenceString()!=null && !conferences.getRecurrenceString().trim().equalsIgnoreCase("")) {
						String[] splitFinalString = conferences.getRecurrenceString().split("\\|");
						if (splitFinalString!=null && splitFinalString.length>=3) {
							String recurringDays = splitFinalString[1];
							// Commas become ", " and the last one becomes " and". For example
							// "A,B,C" turns into "A, B, C" and then "A, B and C", and with
							// "Occurences:4" the label reads "Occurs every A, B and C for 4
							// occurrences.". A single day has no comma and is used as is.
							recurringDays = recurringDays.replaceAll(",", ", ");
							if (recurringDays.contains(",")) {
								int index = recurringDays.lastIndexOf(",");
								if (index>1)
									recurringDays = recurringDays.substring(0, index)+" and"+recurringDays.substring(index+1,recurringDays.length());
							}
							if (recurringDays!=null && !recurringDays.trim().equalsIgnoreCase("")) {
								String occurString = splitFinalString[2];
								if (occurString!=null && !occurString.trim().equalsIgnoreCase("")) {
									String[] occurArray = occurString.split(":");
									if (occurArray!=null && occurArray.length>=2 && occurArray[1]!=null && !occurArray[1].trim().equalsIgnoreCase(""))
										recurringDays = recurringDays+" for "+occurArray[1]+" occurrences.";
								}
							}
							repeatedit.setText("Occurs every "+recurringDays);
						}
					}
				} else {
					repeatedit.setText("No Repeat");
				}
				
				// The hint switches between singular and plural by count. "..." fills the field so
				// the hint floats above it. An empty or null list leaves both untouched.
				if (conferences.getParticipantInfo()!=null && conferences.getParticipantInfo().size()>0) {
					List<ParticipantInfo> info = conferences.getParticipantInfo();
					if (info.size()==1)
						part_til.setHint(""+info.size()+" participant invited");
					else 
						part_til.setHint(""+info.size()+" participants invited");
					part_til.getEditText().setText("...");
				}
			}
			
			// Sets the dial-type label and menu visibility, and stores this.dialType, which the
			// change-number dialog later reads.
			initializeCallOptions();
			
			view_menu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(ConferenceDetailsActivity.this, view_menu);
					//Inflating the Popup using xml file
					popup.getMenuInflater()
					    .inflate(R.menu.menu_conference, popup.getMenu());
					
					Menu menu = popup.getMenu();
					// For the organizer, edit and delete are hidden when status is "3" and shown
					// otherwise. For anyone else their visibility is left as the menu resource
					// defines it, and copy is never changed here.
					String employeeId = NowConferApplication.getSecuredSharedPreferences().getString("employee_id", "").trim();
					if(ConferenceDetailsActivity.conferences!=null && ConferenceDetailsActivity.conferences.getOrganizerId()!=null && ConferenceDetailsActivity.conferences.getOrganizerId().trim().equalsIgnoreCase(employeeId.trim())) {
						if ((ConferenceDetailsActivity.conferences.getOrganizerId().trim().equals(employeeId) && ConferenceDetailsActivity.conferences.getStatusId()!=null && ConferenceDetailsActivity.conferences.getStatusId().trim().equals("3"))) {
							menu.findItem(R.id.menuEditConference).setVisible(
									false);
							menu.findItem(R.id.menuDeleteConference).setVisible(
									false);
						} else {
							menu.findItem(R.id.menuEditConference).setVisible(
									true);
							menu.findItem(R.id.menuDeleteConference).setVisible(
									true);

						}
					}
					//adding click listener
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					    @Override
					    public boolean onMenuItemClick(MenuItem item) {
					        switch (item.getItemId()) {
					        case R.id.menuCopyConference:
					            copyConference();
					            break;
					        case R.id.menuEditConference:
					            editConference();
					            break;
					        case R.id.menuDeleteConference:
					            deleteConference();
					            break;
					        }
					        return false;
					    }
					});
					//displaying the popup
					popup.show();
				}
			});
			// Passed empty to the grid adapter; nothing in this file adds to it.
			ArrayList<String> participants_list = new ArrayList<String>();
			try {
				if (ConferenceDetailsActivity.conferences!=null)
					gridview.setAdapter(new ParticipantGridAdapter(ConferenceDetailsActivity.conferences.getParticipantInfo(), ConferenceDetailsActivity.this,participants_list));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
		
	}

	/**
	 * Unregisters the deletion receiver and restarts NowConferHome with NEW_TASK plus CLEAR_TASK,
	 * which replaces the whole task and so ends this screen without calling super. Any exception
	 * skips the rest of the try, but isDetailsActive is still cleared. onDestroy later tries the
	 * unregister again and swallows the resulting exception.
	 */
	@Override
	public void onBackPressed() {
		try {
			unregisterReceiver(exitDetailsPage);
			Intent intent = new Intent(ConferenceDetailsActivity.this,
					NowConferHome.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isDetailsActive = false;
	}

	/**
	 * Opens a full-screen dialog for choosing how the user joins: registered number, data, or a
	 * typed number. The dialog is prefilled from the cached conference and the Done button passes
	 * its choice to updateDialType. If the static conference is null, the conference-name lookup
	 * throws before the dialog is shown and the outer catch only logs it.
	 */
	private void showChangeNumberDialog() {
		try {
			d = new Dialog(ConferenceDetailsActivity.this,
					R.style.DialogFullScreen);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A ColorDrawable of 0 is fully transparent, so only the inflated layout is drawn.
			d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			Window window = d.getWindow();
			WindowManager.LayoutParams wlp;
			wlp = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			wlp.gravity = Gravity.CENTER_VERTICAL;
			// Clearing FLAG_DIM_BEHIND keeps the screen behind from being darkened.
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);

			d.getWindow()
					.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT);

			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			View settingsview = inflater.inflate(R.layout.activity_changenumber,
					null);
			final RadioButton radioRegistered = (RadioButton) settingsview
					.findViewById(R.id.radioRegistered);
			final RadioButton radioDataCall  = (RadioButton) settingsview
					.findViewById(R.id.radioDataCall);
			final RadioButton radioInputNumber  = (RadioButton) settingsview
					.findViewById(R.id.radioInputNumber);
			final EditText inputCountryCode = (EditText) settingsview.findViewById(R.id.inputCountryCode);
			final EditText input_number = (EditText) settingsview.findViewById(R.id.input_number);
			// The original key listeners are saved so the registered and data choices can make the
			// fields read-only with a null listener, and the typed-number choice can restore them.
			final KeyListener cc_listener = inputCountryCode.getKeyListener();
			final KeyListener p_listener = input_number.getKeyListener();
			TextView txtRegisteredNumber = (TextView) settingsview.findViewById(R.id.txtRegisteredNumber);
			TextView short_text = (TextView) settingsview.findViewById(R.id.short_text);
			// The layout's text contains the marker "#####", which is replaced by the conference
			// name.
			short_text.setText(short_text.getText().toString().replace("#####", ConferenceDetailsActivity.conferences.getConferenceName()));
			SecuredSharedPreferences preferences = NowConferApplication
					.getSecuredSharedPreferences();
			String cc = preferences.getString("country_code", "");
			String emp_mobile = preferences
					.getString("emp_mobile", "");
			// The registered-number label is shown as "+cc mobile", with a space, only when both
			// the "country_code" and "emp_mobile" preferences are non-blank; otherwise it is
			// hidden.
			if (!(cc != null && !cc.trim().equals("") && emp_mobile != null && !emp_mobile
					.trim().equals(""))) {
				txtRegisteredNumber.setVisibility(View.GONE);
			} else {
				txtRegisteredNumber.setText("+"+cc+" "+emp_mobile);
			}
			try {
				String previousNumber = "";
				// Finds the number to prefill. For the organizer of a status "1" conference it is
				// the organizer calling number; for anyone else it is the calling number on the
				// first participant entry whose id matches "employee_id". A number equal to the
				// mobile number is not used, because that case is the registered choice. A null
				// organizer id throws here, and the inner catch skips the prefill.
				if (ConferenceDetailsActivity.conferences.getOrganizerId().equals(preferences.getString("employee_id", "")) && (ConferenceDetailsActivity.conferences.getStatusId()!=null && ConferenceDetailsActivity.conferences.getStatusId().trim().equals("1"))) {// Is organizer
					if (ConferenceDetailsActivity.conferences.getOrganizerCallingNumber()!=null && !ConferenceDetailsActivity.conferences.getOrganizerCallingNumber().trim().equals("") && ConferenceDetailsActivity.conferences.getOrganizerMobile()!=null && !ConferenceDetailsActivity.conferences.getOrganizerMobile().trim().equals("")) {
						if (!ConferenceDetailsActivity.conferences.getOrganizerCallingNumber().trim().equals(ConferenceDetailsActivity.conferences.getOrganizerMobile()))
							previousNumber = ConferenceDetailsActivity.conferences.getOrganizerCallingNumber();
					}
						
				} else {// Is participant
					if (ConferenceDetailsActivity.conferences!=null && ConferenceDetailsActivity.conferences.getParticipantInfo()!=null && ConferenceDetailsActivity.conferences.getParticipantInfo().size()>0) {
						List<ParticipantInfo> conference_info = ConferenceDetailsActivity.conferences.getParticipantInfo();
						if (conference_info!=null && conference_info.size()>0) {
							for (ParticipantInfo conf_info : conference_info) {
								if (conf_info!=null && conf_info.getParticipantId()!=null && conf_info.getParticipantId().trim().equals(preferences.getString("employee_id", ""))) {
									if (conf_info.getParticipantCallingNumber()!=null && !conf_info.getParticipantCallingNumber().trim().equals("") && conf_info.getMobileNumber()!=null && !conf_info.getMobileNumber().trim().equals("")) {
										if(!conf_info.getParticipantCallingNumber().trim().equals(conf_info.getMobileNumber()))
											previousNumber = conf_info.getParticipantCallingNumber();
									}
									break;
								}
							}
						}
					}
				}
				if(previousNumber!=null && !previousNumber.trim().equals("")){
					Phonenumber.PhoneNumber phoneNumber = null;
					// With an empty default region, libphonenumber only accepts numbers that start
					// with "+". Stored numbers without it fail this parse and succeed on the retry
					// with "+" prepended.
					try {
						phoneNumber = PhoneNumberUtil.getInstance().parse(
								previousNumber, "");
					} catch (Exception e1) {

						try {
							if (!previousNumber.startsWith("+")) {
								previousNumber = "+" + previousNumber;
								try {
									phoneNumber = PhoneNumberUtil
											.getInstance()
											.parse(previousNumber, "");
								} catch (Exception e2) {
								}
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					if (phoneNumber!=null) {
						try {
							String internationalPhone = PhoneNumberUtil
									.getInstance()
									.format(phoneNumber,
											PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
							// INTERNATIONAL format puts "+CC" before the first space. For "+CC N1
							// N2" the country field gets "CC" and the number field gets "N1N2".
							// Only spaces are removed, so any other separator the formatter emits
							// stays in the number.
							String countrycode = internationalPhone.substring(0,
									internationalPhone.indexOf(" ")).replace(
									"+", "").trim();
							internationalPhone = internationalPhone
									.substring(internationalPhone.indexOf(" ") + 1);
							internationalPhone = internationalPhone.replaceAll(" ",
									"");
							inputCountryCode.setText(countrycode);
							input_number.setText(internationalPhone);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The three radios are made mutually exclusive by hand: checking one unchecks the
			// other two. The registered and data choices also remove the cursor, click handling
			// and key listener from both number fields and hide the keyboard.
			radioRegistered.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (arg1) {
						radioDataCall.setChecked(false);
						radioInputNumber.setChecked(false);
						inputCountryCode.setCursorVisible(false);
						input_number.setCursorVisible(false);
						inputCountryCode.setClickable(false);
						input_number.setClickable(false);
						inputCountryCode.setKeyListener(null);
						input_number.setKeyListener(null);
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(inputCountryCode.getWindowToken(), 0);
							InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm1.hideSoftInputFromWindow(input_number.getWindowToken(), 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
						
				}
			});
			
			radioDataCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (arg1) {
						radioRegistered.setChecked(false);
						radioInputNumber.setChecked(false);
						inputCountryCode.setCursorVisible(false);
						input_number.setCursorVisible(false);
						inputCountryCode.setClickable(false);
						input_number.setClickable(false);
						inputCountryCode.setKeyListener(null);
						input_number.setKeyListener(null);
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(inputCountryCode.getWindowToken(), 0);
							InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm1.hideSoftInputFromWindow(input_number.getWindowToken(), 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				}
			});
			// Choosing a typed number restores the saved key listeners, so both fields become
			// editable again.
			radioInputNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (arg1) {
						radioDataCall.setChecked(false);
						radioRegistered.setChecked(false);
						inputCountryCode.setCursorVisible(true);
						input_number.setCursorVisible(true);
						inputCountryCode.setClickable(true);
						input_number.setClickable(true);
						inputCountryCode.setKeyListener(cc_listener);
						input_number.setKeyListener(p_listener);
					}
				}
			});
			
			// Preselects from the dialType that initializeCallOptions stored. Data and PSTN clear
			// the prefilled fields, while "4" keeps them. The listeners are attached first so
			// these setChecked calls also lock or unlock the fields.
			if (dialType!=null && !dialType.trim().equals("")) {
				if (dialType.trim().equals(DIAL_TYPE_DATA)) {
					radioDataCall.setChecked(true);
					inputCountryCode.setText("");
					input_number.setText("");
				} else if (dialType.trim().equals(DIAL_TYPE_PSTN)) {
					radioRegistered.setChecked(true);
					inputCountryCode.setText("");
					input_number.setText("");
				} else if (dialType.trim().equals(DIAL_TYPE_NEW_NUMBER)) {
					radioInputNumber.setChecked(true);
				}
			}
			d.setContentView(settingsview);
			// Clearing these two flags lets the dialog's EditTexts take focus and bring up the
			// soft keyboard.
			d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			View imgBack = settingsview
					.findViewById(R.id.imgBack);
			// Closing the dialog with back restores the header that was hidden when it opened.
			imgBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					header_rl.setVisibility(View.VISIBLE);
				}

			});
			View mBtnDone = settingsview.findViewById(R.id.btnDone);
			// The request type starts as data. Registered and typed number both send "2", and the
			// typed number adds its digits. With no radio checked, data is sent. A blank country
			// code toasts first, and a blank number toasts only when the code is present.
			// Otherwise the number must fully match Patterns.PHONE and the code must be in
			// countryCodesList, and both failure toasts can appear together.
			mBtnDone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					header_rl.setVisibility(View.VISIBLE);
					String dial_type_req = DIAL_TYPE_DATA;
					boolean allFieldsFine = true;
					String countrycode = "";
					String phoneNumber = "";
					if (radioRegistered.isChecked()) {
						dial_type_req = DIAL_TYPE_PSTN;
					} else if (radioDataCall.isChecked()) {
						dial_type_req = DIAL_TYPE_DATA;
					} else if (radioInputNumber.isChecked()) {
						dial_type_req = DIAL_TYPE_PSTN;
						String CC = inputCountryCode.getText()
								.toString();
						String PN = input_number.getText()
								.toString();
						if (!(CC != null && !CC.trim().equals("") && PN != null && !PN
								.trim().equals(""))) {
							if (CC.trim().equals("")) {
								allFieldsFine = false;
								SafeToast.makeText(
										ConferenceDetailsActivity.this,
										getResources().getString(
												R.string.enter_country_code),
										Toast.LENGTH_SHORT).show();
							}
							if (allFieldsFine) {
								if (PN.trim().equals("")) {
									allFieldsFine = false;
									SafeToast.makeText(
											ConferenceDetailsActivity.this,
											getResources()
													.getString(
															R.string.enter_mobile_number),
											Toast.LENGTH_SHORT)
											.show();
								}
							}
						} else {
							boolean valid = isValidPhoneNo(PN);
							boolean countrycodeValid = countryCodesList != null && countryCodesList
									.contains(CC);
							if (!valid) {
								SafeToast.makeText(
										ConferenceDetailsActivity.this,
										getResources()
												.getString(
														R.string.invalid_phone_number),
										Toast.LENGTH_SHORT).show();
							}
							if (!countrycodeValid) {
								SafeToast.makeText(
										ConferenceDetailsActivity.this,
										getResources()
												.getString(
														R.string.invalid_country_code),
										Toast.LENGTH_SHORT)
										.show();
							}
							if (valid && countrycodeValid) {
								countrycode = CC;
								phoneNumber = PN;
							} else {
								allFieldsFine = false;
							}
						}
						
					}
					// calling_number joins code and number with no "+". The organizer collides
					// with any participant holding that calling number. Anyone else collides with
					// the organizer's calling number or with another participant's, but not their
					// own. For the registered and data choices calling_number is "", which never
					// matches because blank numbers are skipped.
					if (allFieldsFine) {
						boolean is_duplicate = false;
						String calling_number = "";
						calling_number = countrycode + phoneNumber;
						SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
						if (ConferenceDetailsActivity.conferences.getOrganizerId()!=null && ConferenceDetailsActivity.conferences.getOrganizerId().trim().equals(preferences.getString("employee_id", ""))) {
							if (ConferenceDetailsActivity.conferences.getParticipantInfo()!=null && ConferenceDetailsActivity.conferences.getParticipantInfo().size()>0) {
								for (ParticipantInfo info: ConferenceDetailsActivity.conferences.getParticipantInfo()) {
									if (info!=null && info.getParticipantCallingNumber()!=null && !info.getParticipantCallingNumber().trim().equals("") && info.getParticipantCallingNumber().trim().equals(calling_number)) {
										is_duplicate = true;
									}
								}
							}
						} else {
							if (ConferenceDetailsActivity.conferences.getOrganizerCallingNumber()!=null && !ConferenceDetailsActivity.conferences.getOrganizerCallingNumber().trim().equals("")&& calling_number.equals(ConferenceDetailsActivity.conferences.getOrganizerCallingNumber()))
								is_duplicate = true;
							if (!is_duplicate) {
								if (ConferenceDetailsActivity.conferences.getParticipantInfo()!=null && ConferenceDetailsActivity.conferences.getParticipantInfo().size()>0) {
									for (ParticipantInfo info: ConferenceDetailsActivity.conferences.getParticipantInfo()) {
										if (info!=null && info.getParticipantCallingNumber()!=null && !info.getParticipantCallingNumber().trim().equals("") && info.getParticipantCallingNumber().trim().equals(calling_number)) {
											if (!(info.getParticipantId()!=null && info.getParticipantId().trim().equals(preferences.getString("employee_id", ""))))
												is_duplicate = true;
										}
									}
								}
							}
						}
						if (is_duplicate)
							SafeToast.makeText(
									ConferenceDetailsActivity.this,
									getResources().getString(R.string.number_in_use),
									Toast.LENGTH_LONG).show();
						else 
							updateDialType(dial_type_req,countrycode,phoneNumber);
					}
				}
			});
			// The header is hidden only after the dialog is shown; both dialog buttons make it
			// visible again.
			d.show();
			header_rl.setVisibility(View.GONE);
			
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Dismissing the dialog here avoids leaking its window after the activity is gone.
	 * Unregistering again after onBackPressed already did it throws, and that exception is
	 * swallowed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (d!=null) {
				if (d.isShowing())
					d.dismiss();
				d = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (exitDetailsPage!=null)
				unregisterReceiver(exitDetailsPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts the chosen dial type for the current instance to "changeDialType". A typed number is
	 * sent as "input_number" (code plus digits, no "+"). Otherwise "mobile_number" is sent from
	 * the "country_code" and "mobile_number" preferences when both are present; the labels
	 * elsewhere in this file read "emp_mobile" instead. A blank dial type only shows a toast, and
	 * the Done handler here never passes one.
	 */
	private void updateDialType(
			final String dial_type_req, final String countryCode,final String phoneNumber) {
		if (dial_type_req!=null && !dial_type_req.trim().equals("")){
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("conference_instance_id", conferences.getConferenceInstanceId());
				jobj.put("dial_type_id", dial_type_req);
				if (countryCode!=null && !countryCode.trim().equals("") && phoneNumber!=null && !phoneNumber.trim().equals("")) {
					jobj.put("input_number", countryCode+phoneNumber);
				} else {
					SecuredSharedPreferences employeeSharedpreferences= NowConferApplication.getSecuredSharedPreferences();
					String cc = employeeSharedpreferences.getString("country_code", "");
					String emp_mobile = employeeSharedpreferences.getString("mobile_number", "");
					if ((cc!=null && !cc.trim().equals("") && emp_mobile!=null && !emp_mobile.trim().equals("")))
						jobj.put("mobile_number", cc+emp_mobile);
				}

				SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
				new VolleyRequest().makeJsonObjectRequestOTPRenew(
						ConferenceDetailsActivity.this,
						jobj, "changeDialType",
						"conference/", TAG,
						new ApiResultCallback() {
							@Override
							public void getResult_Callback(String result, int messageid) {
								
								// Same result-code handling as the other requests: 410 is ignored,
								// and 303 or 400 shows a generic warning.
								if (messageid==410);
								else if(messageid==303 || messageid==400)
									Config.showWarningText(ConferenceDetailsActivity.this, "",
											getString(R.string.error_occured));
								else 
								{
									try {
										JSONObject jobj = new JSONObject(result);
										String status = "";
										if (jobj.has("status"))
											status =  jobj.getString("status");
										String status_text = "";
										if (jobj.has("status_text"))
											status_text =  jobj.getString("status_text");
										
										// On success the server's status_text is toasted on the UI
										// thread. The cached conference is updated only while
										// dialog d is still showing, so a response that arrives
										// after the dialog was closed changes nothing locally. The
										// organizer of a status "1" conference gets the new type,
										// or "4" plus the calling number when digits were typed;
										// otherwise the entry matching "employee_id" does.
										if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
											final String status_text_f = status_text;
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													try {
														SafeToast.makeText(ConferenceDetailsActivity.this, status_text_f,  Toast.LENGTH_LONG).show();
													} catch (Exception e) {
														e.printStackTrace();
													}
													try {
														if (d!=null && d.isShowing()) {
															try {
																SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
																if (conferences.getOrganizerId().equals(preferences.getString("employee_id", "")) && (conferences.getStatusId()!=null && conferences.getStatusId().trim().equals("1"))) {// Is organizer
																	conferences.setOrganizerDialTypeId(dial_type_req);
																	if (countryCode!=null && !countryCode.trim().equals("") && phoneNumber!=null && !phoneNumber.trim().equals("")) {
																		conferences.setOrganizerCallingNumber(countryCode+phoneNumber);
																		conferences.setOrganizerDialTypeId(DIAL_TYPE_NEW_NUMBER);
																	}
																		
																} else {// Is participant
																	// Rebuilds the list in the same order from the same
																	// objects, changing only the current user's entry in
																	// place.
																	ArrayList<ParticipantInfo> info_arr = new ArrayList<ParticipantInfo>();
																	if (conferences!=null && conferences.getParticipantInfo()!=null && conferences.getParticipantInfo().size()>0) {
																		List<ParticipantInfo> conference_info = conferences.getParticipantInfo();
																		if (conference_info!=null && conference_info.size()>0) {
																			for ( ParticipantInfo conf_info : conference_info) {
																				if (conf_info!=null && conf_info.getParticipantId()!=null && conf_info.getParticipantId().trim().equals(preferences.getString("employee_id", ""))) {
																					conf_info.setDialTypeId(dial_type_req);
																					if (countryCode!=null && !countryCode.trim().equals("") && phoneNumber!=null && !phoneNumber.trim().equals("")) {
																						conf_info.setParticipantCallingNumber(countryCode+phoneNumber);
																						conf_info.setDialTypeId(DIAL_TYPE_NEW_NUMBER);
																					}
																					info_arr.add(conf_info);
																				} else {
																					info_arr.add(conf_info);
																				}
																			}
																		}
																		if (info_arr.size()>0)
																			conferences.setParticipantInfo(info_arr);
																	}
																}
																																
															} catch (Exception e2) {
																e2.printStackTrace();
															}
															
															// Redrawing before dismissing makes the label and
															// dialType reflect the new choice the next time the
															// dialog opens.
															initializeCallOptions();
															d.dismiss();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												}
											});
											
										} else if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("error")) {
											// An "error" status shows the server's status_text;
											// any other status is ignored.
											Config.showWarningText(ConferenceDetailsActivity.this, "Error",status_text);
										}	
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
					});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			try {
				SafeToast.makeText(this, "Please select a call type", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Colors the status bar and window background with colorPrimary and the navigation bar black.
	 * Below Lollipop it does nothing, because those window calls need API 21.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setStatusBarGradiant(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			ColorDrawable background = new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
			window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
			window.setBackgroundDrawable(background);
		}
	}
	/**
	 * Must be called before this activity starts for onCreate to draw anything; it replaces the
	 * one static conference shared by all instances.
	 */
	public static void setConferenceDetails(Conferences conference_data) {
		conferences = conference_data;
	}
	/**
	 * conference_details refers to the same object as the static conference, so these edits also
	 * change the cached conference. The server id becomes the master id, and the instance and
	 * master ids are cleared before the object is handed to ScheduleConferenceActivity and this
	 * screen finishes.
	 */
	private void copyConference() {
		if (conferences != null
				&& (conferences.getConferenceInstanceId() != null && !conferences
						.getConferenceInstanceId().trim()
						.equalsIgnoreCase(""))) {
			Conferences conference_details = new Conferences();
			conference_details = conferences;
			conference_details.setServerId(conferences.getMasterConferenceId());
			conference_details.setConferenceInstanceId("");
			conference_details.setMasterConferenceId("");
			ScheduleConferenceActivity.setConferenceDetails(conference_details);
			startActivity(new Intent(ConferenceDetailsActivity.this,ScheduleConferenceActivity.class));
			finish();
		}
		
	}
	/**
	 * Same shared object as copyConference. Only the server id is cleared and the instance and
	 * master ids stay, then ScheduleConferenceActivity opens and this screen finishes. Exceptions
	 * are swallowed.
	 */
	private void editConference() {
		try {
			if (conferences != null
					&& (conferences.getConferenceInstanceId() != null && !conferences
							.getConferenceInstanceId().trim()
							.equalsIgnoreCase(""))) {
				Conferences conference_details = new Conferences();
				conference_details = conferences;
				conference_details.setServerId("");
				ScheduleConferenceActivity.setConferenceDetails(conference_details);
				startActivity(new Intent(ConferenceDetailsActivity.this,ScheduleConferenceActivity.class));
				finish();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Asks for delete confirmation in a local dialog that shadows the field d. A conference whose
	 * recurrence is blank or "0" gets the single-instance message and no series checkbox; a null
	 * recurrence keeps the checkbox visible. Yes passes the checkbox state to
	 * performDeleteOperations.
	 */
	private void deleteConference() {
		final Dialog d = new Dialog(ConferenceDetailsActivity.this,R.style.AlertDialog);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		View settingsview = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);
		TextView txtTitle = (TextView) settingsview.findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.delete_conference));
		TextView txtMessage = (TextView) settingsview.findViewById(R.id.txtMessage);
		final CheckBox radioSeries = (CheckBox) settingsview.findViewById(R.id.radioSeries);
		radioSeries.setVisibility(View.VISIBLE);
		if (conferences!=null && conferences.getRecurrence()!=null && (conferences.getRecurrence().trim().equalsIgnoreCase("") || conferences.getRecurrence().trim().equalsIgnoreCase("0"))) {
			txtMessage.setText(getString(R.string.confirm_delete_conf));
			radioSeries.setVisibility(View.GONE);
		}
		d.setContentView(settingsview);
		d.show();
		Button btnYes = (Button) settingsview.findViewById(R.id.btnYes);
		Button btnNo = (Button) settingsview.findViewById(R.id.btnNo);
		btnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean is_delete_all = radioSeries.isChecked();
				performDeleteOperations(is_delete_all);
				d.dismiss();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
	}
	/**
	 * Series deletes send the master id with recurrence "1". Single deletes send the instance id,
	 * plus recurrence "0" only when the conference recurs. Because org.json's put with a null
	 * value removes the key, a null id leaves that key out.
	 */
	private JSONObject getDeleteMeetingJson(boolean delete_series) {
		JSONObject jobj = new JSONObject();
		try {
			if (delete_series) {
				jobj.put("conference_master_id", conferences.getMasterConferenceId());
				jobj.put("recurrence", "1");
			} else {
				jobj.put("conference_instance_id", conferences.getConferenceInstanceId());
				if (conferences.getRecurrence()!=null && conferences.getRecurrence().trim().equalsIgnoreCase("1")) {
					jobj.put("recurrence", "0");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobj;
	}
	/**
	 * The id key is also repeated as a query parameter. If it is absent, for example after a null
	 * id was put, getString throws, the catch logs it, and no request is sent.
	 */
	private void performDeleteOperations(boolean delete_series) {
		try {
			JSONObject jobj = getDeleteMeetingJson(delete_series);
			if(jobj!=null && jobj.length()>0){
			    String param = "";
			    if(delete_series)
			    	param = "?conference_master_id="+jobj.getString("conference_master_id");
			    else
			    	param = "?conference_instance_id="+jobj.getString("conference_instance_id");
			    new VolleyRequest().makeJsonObjectRequestOTPDelete(
			                    ConferenceDetailsActivity.this,
			                    jobj, "cancelConf",
			                    		"conference/", TAG,param,callBackDeleteConference);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handles the delete response: 410 is ignored and 303 or 400 warns. On success the deleted
	 * instance id is recorded before the success dialog opens, so exitDetailsPage ignores a later
	 * broadcast naming the same instance. An "error" status shows status_text, and unparseable
	 * JSON shows a "Failure" warning.
	 */
	ApiResultCallback callBackDeleteConference = new ApiResultCallback() {
		@Override
		public void getResult_Callback(String result, int messageid) {
			
			
			if (messageid==410);
			else if(messageid==303 || messageid==400)
				Config.showWarningText(ConferenceDetailsActivity.this, "",
						getString(R.string.error_occured));
			else 
			{
				try {
					JSONObject jobj = new JSONObject(result);
					String status = "";
					if (jobj.has("status"))
						status =  jobj.getString("status");
					
					if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
						try {
							deleted_instance_id = conferences.getConferenceInstanceId();
						} catch (Exception e) {
							e.printStackTrace();
						}
						new Utility().showSuccessDialog(
								ConferenceDetailsActivity.this, ConferenceDetailsActivity.this,
								NowConferHome.class, getResources().getString(
										R.string.conferences_text_singular),
										getResources().getString(
												R.string.deleted_successfully));
					} else if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("error")) {
						String errorStatus = "";
						if (jobj.has("status_text"))
							errorStatus =  jobj.getString("status_text");
						Config.showWarningText(ConferenceDetailsActivity.this, "Error",errorStatus);
					}	
				} catch (Exception e) {
					e.printStackTrace();
					Config.showWarningText(ConferenceDetailsActivity.this, "Failure", getString(R.string.error_occured));
				}
			}
		}
	};
	/**
	 * Leaves the screen when the broadcast's "instance_id_deleted" matches the shown instance and
	 * was not deleted from here. Showing "X", a delete made on this screen sets
	 * deleted_instance_id to "X", so the broadcast is ignored. A delete made elsewhere leaves it
	 * "", so the user sees a toast and onBackPressed goes home.
	 */
	BroadcastReceiver exitDetailsPage = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String instance_id_deleted = intent.getStringExtra("instance_id_deleted");
				if (instance_id_deleted!=null && !instance_id_deleted.trim().equals("") && conferences!=null && conferences.getConferenceInstanceId()!=null && !conferences.getConferenceInstanceId().trim().equals("")) {
					if (instance_id_deleted.trim().equals(conferences.getConferenceInstanceId())) {
						if (!(deleted_instance_id!=null && !deleted_instance_id.trim().equals("")&& deleted_instance_id.trim().equals(instance_id_deleted.trim()))) {
							try {
								SafeToast.makeText(ConferenceDetailsActivity.this, getResources().getString(R.string.conference_deleted),Toast.LENGTH_LONG).show();
							} catch (Exception e) {
							}
							onBackPressed();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Instance id this screen deleted itself; onCreate clears it and the delete callback sets it.
	 */
	String deleted_instance_id = "";
	/**
	 * Current user's dial type, stored by initializeCallOptions and read by the change-number
	 * dialog to preselect a radio. It starts empty, which preselects nothing.
	 */
	String dialType = "";
	/**
	 * Dial type ids sent to the server. parseJSOnObject uses the literals "3" and "4" directly, so
	 * those must keep matching DIAL_TYPE_DATA and DIAL_TYPE_NEW_NUMBER.
	 */
	String DIAL_TYPE_PSTN = "2";
	String DIAL_TYPE_DATA = "3";
	String DIAL_TYPE_NEW_NUMBER = "4";
	/**
	 * True only for a non-empty value that fully matches Android's Patterns.PHONE; null, empty and
	 * any exception give false.
	 */
	public static boolean isValidPhoneNo(CharSequence phoneNo) {
		boolean isValid = false;
		try {
			if (!TextUtils.isEmpty(phoneNo)
					&& Patterns.PHONE.matcher(phoneNo).matches())
				isValid = true;
		} catch (Exception e) {
			return isValid;
		}
		return isValid;
	}
	/**
	 * Sets the call-option label, the menu and organizer-row visibility, and this.dialType by
	 * role. The organizer of a status "1" conference uses the organizer's dial type. The organizer
	 * of a status "3" conference only gets the menu, with the label and dialType left as they
	 * were. Everyone else is treated as a participant. The number row shows only for status "1". A
	 * null organizer id throws and the catch leaves all views unchanged.
	 */
	private void initializeCallOptions() {
		if (ConferenceDetailsActivity.conferences!=null) {
			try {
				TextView text_number = (TextView) findViewById(R.id.text_number);
				SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
				View view_menu = (View) findViewById(R.id.imgOverflowmenu);
				LinearLayout layout_organizer = (LinearLayout) findViewById(R.id.layout_organizer);
				LinearLayout layoutInputNumber = (LinearLayout) findViewById(R.id.layoutInputNumber);
				
				if (conferences.getOrganizerId().equals(preferences.getString("employee_id", "")) && (conferences.getStatusId()!=null && conferences.getStatusId().trim().equals("1"))) {// Is organizer
					view_menu.setVisibility(View.VISIBLE);
					layout_organizer.setVisibility(View.GONE);
					this.dialType = conferences.getOrganizerDialTypeId();
					if (conferences.getOrganizerDialTypeId()!=null && conferences.getOrganizerDialTypeId().trim().equals(DIAL_TYPE_DATA)) {
						text_number.setText(getResources().getString(R.string.data));
					} else if (conferences.getOrganizerDialTypeId()!=null && conferences.getOrganizerDialTypeId().trim().equals(DIAL_TYPE_PSTN)) {
						SecuredSharedPreferences employeeSharedpreferences= NowConferApplication.getSecuredSharedPreferences();
						String cc = employeeSharedpreferences.getString("country_code", "");
						String emp_mobile = employeeSharedpreferences.getString("emp_mobile", "");
						if (cc!=null && !cc.trim().equals("") && emp_mobile!=null && !emp_mobile.trim().equals("")) {
							// Shown as "+cc" followed directly by the mobile number, with no
							// space, unlike the dialog's registered-number label; nothing is set
							// if either preference is blank.
							text_number.setText("+"+cc+emp_mobile);
						}
					} else if (conferences.getOrganizerDialTypeId()!=null && conferences.getOrganizerDialTypeId().trim().equals(DIAL_TYPE_NEW_NUMBER)) {
						String currentSharedNumber = "";
						SecuredSharedPreferences employeeSharedpreferences= NowConferApplication.getSecuredSharedPreferences();
						String cc = employeeSharedpreferences.getString("country_code", "");
						String emp_mobile = employeeSharedpreferences.getString("emp_mobile", "");
						if ((cc!=null && !cc.trim().equals("") && emp_mobile!=null && !emp_mobile.trim().equals("")))
							currentSharedNumber = "+"+cc+emp_mobile;
						if (conferences.getOrganizerCallingNumber()!=null && !conferences.getOrganizerCallingNumber().trim().equals("")) {
							// The stored calling number gets a "+" and is compared with "+cc" plus
							// emp_mobile. With cc "1", emp_mobile "5550100" and calling number
							// "15550100", both read "+15550100". The type is then lowered to PSTN
							// in both dialType and the cached conference, so the dialog preselects
							// the registered radio. The label shows the "+" form either way.
							String organizerCallingNumber = "+"+conferences.getOrganizerCallingNumber();
							if (organizerCallingNumber.trim().equalsIgnoreCase(currentSharedNumber)) {
								dialType = DIAL_TYPE_PSTN;
								conferences.setOrganizerDialTypeId(DIAL_TYPE_PSTN);
							}
							text_number.setText(organizerCallingNumber);
						}
						else if (currentSharedNumber!=null && !currentSharedNumber.trim().equalsIgnoreCase(""))
							text_number.setText(currentSharedNumber);
					}
				} else if (conferences.getOrganizerId().equals(preferences.getString("employee_id", "")) && (conferences.getStatusId()!=null && conferences.getStatusId().trim().equals("3"))) {
					view_menu.setVisibility(View.VISIBLE);
					layout_organizer.setVisibility(View.GONE);
				} else {// Is participant
					// Only the first entry whose id matches "employee_id" is used. dialType is
					// updated only when that entry's type is non-blank, so otherwise the previous
					// value stays.
					if (conferences!=null && conferences.getParticipantInfo()!=null && conferences.getParticipantInfo().size()>0) {
						List<ParticipantInfo> conference_info = conferences.getParticipantInfo();
						if (conference_info!=null && conference_info.size()>0) {
							for (ParticipantInfo conf_info : conference_info) {
								if (conf_info!=null && conf_info.getParticipantId()!=null && conf_info.getParticipantId().trim().equals(preferences.getString("employee_id", ""))) {
									if (conf_info!=null && conf_info.getDialTypeId()!=null && !conf_info.getDialTypeId().trim().equals("")) {
										this.dialType = conf_info.getDialTypeId();
										if (conf_info.getDialTypeId().trim().equals(DIAL_TYPE_DATA)) {
											text_number.setText(getResources().getString(R.string.data));
										} else if (conf_info.getDialTypeId().trim().equals(DIAL_TYPE_PSTN)) {
											SecuredSharedPreferences employeeSharedpreferences= NowConferApplication.getSecuredSharedPreferences();
											String cc = employeeSharedpreferences.getString("country_code", "");
											String emp_mobile = employeeSharedpreferences.getString("emp_mobile", "");
											if (cc!=null && !cc.trim().equals("") && emp_mobile!=null && !emp_mobile.trim().equals("")) {
												text_number.setText("+"+cc+emp_mobile);
											}
										} else if (conf_info.getDialTypeId().trim().equals(DIAL_TYPE_NEW_NUMBER)) {
											String currentSharedNumber = "";
											SecuredSharedPreferences employeeSharedpreferences= NowConferApplication.getSecuredSharedPreferences();
											String cc = employeeSharedpreferences.getString("country_code", "");
											String emp_mobile = employeeSharedpreferences.getString("emp_mobile", "");
											if ((cc!=null && !cc.trim().equals("") && emp_mobile!=null && !emp_mobile.trim().equals("")))
												currentSharedNumber = "+"+cc+emp_mobile;
											if (conf_info.getParticipantCallingNumber()!=null && !conf_info.getParticipantCallingNumber().trim().equals("")) {
												// Same match rule as for the organizer: a calling
												// number that equals the registered number is
												// relabelled as PSTN, in both dialType and the entry
												// itself.
												String participantCallingNumber = "+"+conf_info.getParticipantCallingNumber();
												if (participantCallingNumber.trim().equalsIgnoreCase(currentSharedNumber)) {
													dialType = DIAL_TYPE_PSTN;
													conf_info.setDialTypeId(DIAL_TYPE_PSTN);
												}
												text_number.setText(participantCallingNumber);
											}
											else if (cc!=null && !cc.trim().equals("") && emp_mobile!=null && !emp_mobile.trim().equals(""))
												text_number.setText("+"+cc+emp_mobile);
										}
									}
									break;
								}
							}
						}
					}
					view_menu.setVisibility(View.GONE);
					layout_organizer.setVisibility(View.VISIBLE);
				}
				// The number-input row depends only on the status being "1", whatever the user's
				// role.
				if (conferences!=null && conferences.getStatusId()!=null && conferences.getStatusId().trim().equals("1")) {
					layoutInputNumber.setVisibility(View.VISIBLE);
				} else {
					layoutInputNumber.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
		}
		}
	}
}
