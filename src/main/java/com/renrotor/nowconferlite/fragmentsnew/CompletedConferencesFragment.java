/*
 * Loads the user's conferences from the "conference/" endpoint on a worker thread and lists those
 * whose status_id is "3" in a ListView, switching between a progress layout, the list and an
 * empty-state layout. getCompletedConferences builds the request from secured preferences, the
 * current time and the time zone. callbackGetConferences handles the reply, and parseResponseJSON
 * groups the parsed conferences by conference_type in the shared conferenceTypeToList map and
 * returns one group sorted by start time. onResume and setUserVisibleHint reload with the current
 * time, and a broadcast carrying a start date reloads for that date. A second broadcast shows
 * another cached type without a new request; both receivers are registered in onStart and
 * unregistered in onDestroy.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.adapters.AdapterMeetingsRenew;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.interfaces.CallListener;
import com.renrotor.nowconferlite.objects.Conferences;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.uinew.ConferenceDetailsActivity;
import com.renrotor.nowconferlite.uinew.NowConferHome;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompletedConferencesFragment extends Fragment implements CallListener {

	/**
	 * Passed as the request tag to VolleyRequest with every conference request.
	 */
	private static final String TAG = OngoingConferencesFragment.class.getSimpleName();
	View no_conf_layout = null;
	ListView listView = null; 
	View progressbar = null;
	/**
	 * Set true in onStart and when the page becomes visible to the user, and false in onStop and
	 * when it is hidden.
	 */
	boolean isVisible = false;
	/**
	 * True for automatic loads and false for calendar-date loads; it decides whether an empty data
	 * array in the reply replaces the list with the empty-state layout.
	 */
	boolean showNoConferencesView = true;
	/**
	 * True only from a calendar broadcast until the reply has been handled; it gates the "no
	 * conference on this date" toast.
	 */
	boolean isDateSelected = false;
	/**
	 * Conferences from the latest reply, keyed by conference_type. It is cleared by the callback,
	 * filled by parseResponseJSON and copied by copyTypeList, and each of these holds the lock on
	 * the map itself.
	 */
	HashMap<String, ArrayList<Conferences>> conferenceTypeToList = new HashMap<String, ArrayList<Conferences>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views are kept in fields because the callback and the receivers change their
		// visibility after onCreateView returns.
		View view = inflater.inflate(R.layout.frag_conferences, container, false);
		listView = (ListView) view.findViewById(R.id.listView);
		no_conf_layout = view.findViewById(R.id.no_conf_layout);
		progressbar = (View) view.findViewById(R.id.progressLayout);

		return view;
	}

	/**
	 * Builds and sends the request on a new thread; the reply arrives in callbackGetConferences. An
	 * empty start_date means now, and the renew flag chooses conf_status "3" or an empty status.
	 */
	private void getCompletedConferences(String start_date,boolean isCallFromRenewConferenceListener , int counter) {

		// The arguments are captured by the Runnable, so preference reads and JSON building run
		// off the calling thread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try 
				{
					// A call with counter 0, as every caller here makes, gives attempt 1. When
					// employee_id is blank it skips the retry and hides the progress layout. A
					// call with counter 1 retries once, and that retry's attempt of 3 then hides
					// the progress layout.
					int attempt = counter + 1;
					String startDate = start_date;

					JSONObject jsonObject = new JSONObject();

					try 
					{
						// Writes "EDITOR"="OK" and commits before the reads below; any failure is
						// ignored, so the reads still run.
						SecuredSharedPreferences secured_prefs = NowConferApplication.getSecuredSharedPreferences();
						secured_prefs.putString("EDITOR", "OK");
						secured_prefs.commit(); 
					} catch (Exception e)
					{
					}

					SecuredSharedPreferences secured_prefs = NowConferApplication.getSecuredSharedPreferences();
					String user = secured_prefs.getString("employee_id", "");
					String user_name = secured_prefs.getString("employee_name", "");
					String country_code = secured_prefs.getString("country_dialer", "");
					String mobile = secured_prefs.getString("emp_mobile", "");
					String email_id = secured_prefs.getString("official_email_id", "");
					// A blank official email, or the text "NA", falls back to the "email_id"
					// preference.
					if (email_id.trim().equalsIgnoreCase("NA") || email_id.trim().equalsIgnoreCase(""))
						email_id = secured_prefs.getString("email_id", "");

					Calendar c = Calendar.getInstance();
					int hrs = c.get(Calendar.HOUR);
					int hrs_24 = c.get(Calendar.HOUR_OF_DAY);
					int minutes = c.get(Calendar.MINUTE);
					// Zero-pads the 24-hour clock, so 9:05 becomes "09:05" and 14:30 stays
					// "14:30".
					String time = ((hrs_24 > 9) ? hrs_24 + "" : "0" + hrs_24) + ":" + ((minutes > 9) ? minutes + "" : "0" + minutes);

					// An empty start date becomes today's date from Config.getDateStringYYYYMMDD,
					// a space, and the padded time.
					if (startDate.trim().equalsIgnoreCase(""))
						startDate = com.renrotor.nowconferlite.entities.Config.getDateStringYYYYMMDD(c) + " " + time;

					// The default is kept only if Config.getSystemTimeZoneName throws.
					String conversionOffset = "GMT+05:30";

					try
					{
						conversionOffset = Config.getSystemTimeZoneName();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

					// A blank "country_dialer" falls back to the "country_code" preference.
					if (country_code.trim().equalsIgnoreCase(""))
						country_code = secured_prefs.getString("country_code", "");

					String mobile_number = "";
					if (country_code!=null && !country_code.trim().equalsIgnoreCase("") && mobile != null && !mobile.trim().equalsIgnoreCase(""))
						mobile_number = country_code + mobile;

					jsonObject.put("timezone", conversionOffset);
					jsonObject.put("start_datetime", startDate);

					// Automatic loads ask for conf_status "3", while calendar loads send an empty
					// status; in both cases parseResponseJSON keeps only entries whose status_id
					// is "3".
					if (isCallFromRenewConferenceListener)
						jsonObject.put("conf_status", "3");
					else
						jsonObject.put("conf_status", "");

					// The request is sent only when employee_id is non-blank, and the reply
					// reaches callbackGetConferences as a result string and an error code.
					if (!user.trim().equals("")) {
						new VolleyRequest().makeJsonObjectRequestOTPRenew(getActivity(), jsonObject,"getConf","conference/", TAG, callbackGetConferences);
					}
					else
					{
						if (attempt==2)
						{
							getCompletedConferences(startDate,isCallFromRenewConferenceListener,attempt);
						}
						else
						{
							try {
								// Posted to the view because this code runs on the worker thread,
								// and view visibility has to be changed on the UI thread.
								progressbar.post(new Runnable() {
									@Override
									public void run() {
										progressbar.setVisibility(View.GONE);
									}
								});
							}catch (Exception e){}

						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Called from setUserVisibleHint. Before onCreateView has run, progressbar is null and nothing
	 * is requested.
	 */
	public void onScreenVisible()
	{
		try
		{
			if (progressbar != null)
			{
				progressbar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				no_conf_layout.setVisibility(View.GONE);

				showNoConferencesView = true;
				getCompletedConferences("",true,0);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		// Every resume resets the views and reloads with the current time, so returning to the
		// screen refreshes the list.
		super.onResume();

		try
		{
			if (progressbar != null)
			{
				progressbar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				no_conf_layout.setVisibility(View.GONE);

				showNoConferencesView = true;
				getCompletedConferences("",true,0);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Handles each conference reply. The map is cleared first, so a failed or empty reply leaves
	 * no groups from an earlier reply for the filter receiver to show.
	 */
	ApiResultCallback callbackGetConferences = new ApiResultCallback() {
		@Override
		public void getResult_Callback(String result, int error) {
			try 
			{
				synchronized (conferenceTypeToList) {
					conferenceTypeToList.clear();
				}

				// 410 only hides the progress layout, 303 and 400 show a generic warning, and any
				// other code is parsed as JSON.
				if (error == 410) {
					progressbar.setVisibility(View.GONE);
				} else if (error == 303 || error == 400) {
					Config.showWarningText(getActivity(), "", getString(R.string.error_occured));
					progressbar.setVisibility(View.GONE);
				} else {
					JSONObject jsonObject = null;

					try {

						jsonObject = new JSONObject(result);
						String status = "";

						if (jsonObject.has("status"))
							status = jsonObject.getString("status");

						// A missing or blank status, or any value other than "success" or "error",
						// leaves the views as they are, including a visible progress layout.
						if (status != null && !status.trim().equalsIgnoreCase(""))
						{
							if (status.equalsIgnoreCase("success"))
							{
								JSONArray jsonArray = null;

								try
								{
									if (jsonObject.has("data"))
										jsonArray = jsonObject.getJSONArray("data");
								}
								catch (Exception ex)
								{
								}

								// Parsing runs under the map's lock because parseResponseJSON
								// fills the map that the filter thread reads through copyTypeList.
								if (jsonArray != null && jsonArray.length()>0)
								{
									ArrayList<Conferences> conferences_list;
									synchronized (conferenceTypeToList) {
										conferences_list = parseResponseJSON(jsonArray);
									}

									if (conferences_list!=null && conferences_list.size()>0)
									{
										// The adapter receives the list returned by
										// parseResponseJSON, which is the map's own list for the
										// chosen type rather than a copy.
										AdapterMeetingsRenew adapterMeetings = new AdapterMeetingsRenew(getActivity(), conferences_list, true,CompletedConferencesFragment.this,false);
										listView.setAdapter(adapterMeetings);
										adapterMeetings.notifyDataSetChanged();

										listView.setVisibility(View.VISIBLE);
										no_conf_layout.setVisibility(View.GONE);
										progressbar.setVisibility(View.GONE);

									}
									else{

										// Entries were returned, but none had status_id "3" or
										// belonged to the chosen type, so the empty-state layout
										// is shown; the toast appears only for a calendar request.
										listView.setVisibility(View.GONE);
										no_conf_layout.setVisibility(View.VISIBLE);
										progressbar.setVisibility(View.GONE);

										if (isDateSelected)
											SafeToast.makeText(getContext(), getResources().getString(R.string.no_conference_date_completed), Toast.LENGTH_SHORT).show();
									}
								}
								else
								{
									// With no data array, an automatic load shows the empty-state
									// layout. A calendar load keeps the current list on screen and
									// only shows the toast.
									if (showNoConferencesView)
									{
										listView.setVisibility(View.GONE);
										no_conf_layout.setVisibility(View.VISIBLE);
										progressbar.setVisibility(View.GONE);
									}
									else
									{
										try
										{
											if (isDateSelected)
												SafeToast.makeText(getContext(), getResources().getString(R.string.no_conference_date_completed), Toast.LENGTH_SHORT).show();
										}
										catch (Exception e){
											e.printStackTrace();}
									}
								}
							}
							else if (status!=null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("error"))
							{
								// An "error" status shows the server's status_text, or an empty
								// message when it is absent, under the title "Error".
								progressbar.setVisibility(View.GONE);

								String status_text = "";

								if (jsonObject!=null && jsonObject.has("status_text"))
									status_text = jsonObject.getString("status_text");

								Config.showWarningText(getActivity(), "Error", status_text);
							}
						}
					} catch (Exception e1) {
						// Reached when the result is not valid JSON or a later step throws; it
						// hides the progress layout and shows a "Failure" warning.
						progressbar.setVisibility(View.GONE);
						e1.printStackTrace();
						Config.showWarningText(getActivity(), "Failure", getActivity().getString(R.string.error_occured));
					}
				}
				// Reset so later automatic loads show no date toast; this step is skipped only if
				// an exception reaches the outer catch.
				isDateSelected = false;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}
	};

	/**
	 * Turns the data array into Conferences, keeps only status_id "3", and files each one under
	 * its conference_type in conferenceTypeToList. It then returns one type's list sorted by start
	 * time. It writes to the map without locking, so callers hold the map's lock. It returns an
	 * empty list when nothing matches.
	 */
	private ArrayList<Conferences> parseResponseJSON(JSONArray jsonArray) {
		ArrayList<Conferences> arrayList = new ArrayList<Conferences>();
		try {

			ArrayList<Conferences> billList = new ArrayList<Conferences>();

			if (jsonArray != null && jsonArray.length() > 0) 
			{
				for (int counter = 0; counter < jsonArray.length(); counter++) 
				{
					// A malformed entry is skipped; the remaining entries are still parsed
					try
					{
						// A non-object entry throws here and is skipped by the catch at the end of
						// the loop.
						JSONObject jsonObject1_Tablets = jsonArray.getJSONObject(counter);

						if (jsonObject1_Tablets != null && jsonObject1_Tablets.length() > 0)
						{

							String statusId = "";
							if (jsonObject1_Tablets.has("status_id"))
								statusId = jsonObject1_Tablets.getString("status_id");

							// Entries with any other status are dropped entirely: they are neither
							// returned nor grouped.
							if (statusId!= null && statusId.trim().equalsIgnoreCase("3"))	
							{

								// Missing keys fall back to defaults. The ids, name and pattern
								// become "", and recurrence, both times and all organizer fields
								// become "0".
								String masterConferenceId = "";
								if (jsonObject1_Tablets.has("conference_master_id"))
									masterConferenceId = jsonObject1_Tablets.getString("conference_master_id");

								String conferenceInstanceId = "";
								if (jsonObject1_Tablets.has("conference_instance_id"))
									conferenceInstanceId = jsonObject1_Tablets.getString("conference_instance_id");

								String conferenceName = "";
								if (jsonObject1_Tablets.has("name")) //conference_name
									conferenceName = jsonObject1_Tablets.getString("name");

								String recurrence = "0";
								if (jsonObject1_Tablets.has("recurrence")) //recurrence
									recurrence = jsonObject1_Tablets.getString("recurrence");

								String recurrencePattern = "";
								if (jsonObject1_Tablets.has("recurrence_pattern")) //recurrence_pattern
									recurrencePattern = jsonObject1_Tablets.getString("recurrence_pattern");

								String startDateTime = "0";
								if (jsonObject1_Tablets.has("start_datetime")) //start_datetime
									startDateTime = jsonObject1_Tablets.getString("start_datetime");

								String endDateTime = "0";
								if (jsonObject1_Tablets.has("end_datetime")) //end_datetime
									endDateTime = jsonObject1_Tablets.getString("end_datetime");

								String organizerId = "0";
								if (jsonObject1_Tablets.has("organizer_id"))
									organizerId = jsonObject1_Tablets.getString("organizer_id");

								String organizerName = "0";
								if (jsonObject1_Tablets.has("organizer_name"))
									organizerName = jsonObject1_Tablets.getString("organizer_name");

								String organizerMobile = "0";
								if (jsonObject1_Tablets.has("organizer_mobile"))
									organizerMobile = jsonObject1_Tablets.getString("organizer_mobile");

								String organizerEmail = "0";
								if (jsonObject1_Tablets.has("organizer_email"))
									organizerEmail = jsonObject1_Tablets.getString("organizer_email");

								String organizerOfficialEmail = "0";
								if (jsonObject1_Tablets.has("organizer_official_email_id"))
									organizerOfficialEmail = jsonObject1_Tablets.getString("organizer_official_email_id");

								// Entries without a conference_type are grouped under "1".
								String conferenceType = "1";
								if (jsonObject1_Tablets.has("conference_type")) // conference_type
									conferenceType = jsonObject1_Tablets.getString("conference_type");

								String start_date = "";

								JSONArray participantJsonArray = null;

								// A participant_info value that is not an array throws, which
								// drops the whole conference entry.
								if (jsonObject1_Tablets.has("participant_info")) // participant_info
									participantJsonArray = jsonObject1_Tablets.getJSONArray("participant_info");

								ArrayList<ParticipantInfo> participant_info_list = new ArrayList<ParticipantInfo>();

								if (participantJsonArray != null && participantJsonArray.length() > 0)
								{

									for (int i = 0; i < participantJsonArray.length(); i++) 
									{
										// A malformed participant throws out of this loop and
										// drops the whole conference, not just that participant.
										JSONObject participantObj = participantJsonArray.getJSONObject(i);

										String participantId = "";
										if (participantObj.has("participant_id")) // participant_id
											participantId = participantObj.getString("participant_id");

										String mobile_number = "";
										if (participantObj.has("mobile_number")) // mobile_number
											mobile_number = participantObj.getString("mobile_number");

										String email_id = "";
										if (participantObj.has("email_id")) // email_id
											email_id = participantObj.getString("email_id");

										String participant_name = "";
										if (participantObj.has("participant_name"))
											participant_name = participantObj.getString("participant_name");


										ParticipantInfo participantInfo = new ParticipantInfo();
										participantInfo.setParticipantId(participantId);
										participantInfo.setMobileNumber(mobile_number);
										participantInfo.setEmailId(email_id);
										participantInfo.setName(participant_name);

										participant_info_list.add(participantInfo);
									}

								}

								// Rebuilds the start time from its first two space-separated
								// tokens, parsed with minute precision, so a time of "14:30:45"
								// becomes "14:30:00". A value with no space, such as the default
								// "0", throws at index 1 and is kept as it is.
								try
								{
									String conversion_start_date = "";

									String dateConvertStart = startDateTime;
									String datedata = dateConvertStart.split(" ")[0];
									String datedata1 = dateConvertStart.split(" ")[1];

									dateConvertStart = datedata + " " + datedata1;

									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
									conversion_start_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sdf.parse(dateConvertStart));

									if (conversion_start_date != null)
										startDateTime = conversion_start_date;
								}
								catch (Exception e){}

								// Same normalisation for the end time.
								try
								{
									String conversion_end_date = "";

									String dateConvert = endDateTime;
									String datedata = dateConvert.split(" ")[0];
									String datedata1 = dateConvert.split(" ")[1];

									dateConvert = datedata + " " + datedata1;

									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
									conversion_end_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sdf.parse(dateConvert));

									if (conversion_end_date != null)
										endDateTime = conversion_end_date;
								}
								catch (Exception e){}

								// Takes the date part of the normalised start time. It stays ""
								// when startDateTime does not match the full pattern, such as the
								// default "0".
								try
								{
									String conversion_date = "";

									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									conversion_date = new SimpleDateFormat("yyyy-MM-dd").format(sdf.parse(startDateTime));

									if (conversion_date != null)	
										start_date = conversion_date;
								}
								catch (Exception e){}


								String recurrenceStr = "";

								// The pattern arrives as a JSON string; blank values and the
								// literal text "null" are skipped.
								if (recurrencePattern != null && !recurrencePattern.trim().equals("") && !recurrencePattern.trim().equalsIgnoreCase("null"))
								{
									try
									{
										JSONObject recurrencePatternObject = new JSONObject(recurrencePattern);


										if (recurrencePatternObject != null && recurrencePatternObject.length()>0)
										{
											String type = "";
											if (recurrencePatternObject.has("type"))
												type = recurrencePatternObject.getString("type");

											String occurences = "";
											if (recurrencePatternObject.has("occurences"))
												occurences = recurrencePatternObject.getString("occurences");

											JSONArray daysArray = null;
											if (recurrencePatternObject.has("days"))
												daysArray = recurrencePatternObject.getJSONArray("days");

											// Joins the day names with commas and then strips the
											// trailing comma.
											String days = "";
											if (daysArray!=null && daysArray.length()>0)
											{
												for (int i = 0; i < daysArray.length(); i++) 
												{
													days += daysArray.getString(i) + ","; 
												}

											}  
											{
												if (days.endsWith(","))
													days = days.substring(0, days.length() - 1);
											}

											//type|days|occurences
											if (type!=null && !type.trim().equals("") && days!=null && !days.trim().equals("")
													&& occurences!=null && !occurences.trim().equals(""))
											{
												// Built only when type, days and occurences are all
												// non-empty. For example, type "weekly", days
												// ["Mon","Wed"] and occurences "4" give
												// "weekly|Mon,Wed|Occurences:4"; otherwise
												// recurrenceStr stays "".
												recurrenceStr = type + "|" + days + "|Occurences:" + occurences;
											}
										}
									}
									catch (Exception e)
									{e.printStackTrace();}
								}

								Conferences conference = new Conferences();

								conference.setStartDate(start_date);
								conference.setStatusId(statusId);
								conference.setEndDateTime(endDateTime);
								conference.setStartDateTime(startDateTime);
								conference.setConferenceName(conferenceName);
								conference.setRecurrence(recurrence);
								conference.setRecurrenceString(recurrenceStr);
								// Both the server id and the instance id are set from
								// conference_instance_id.
								conference.setServerId(conferenceInstanceId);
								conference.setMasterConferenceId(masterConferenceId);
								conference.setConferenceInstanceId(conferenceInstanceId);
								conference.setParticipantInfo(participant_info_list);
								conference.setOrganizerName(organizerName);
								conference.setOrganizerId(organizerId);
								conference.setOrganizerEmail(organizerEmail);
								conference.setOrganizerMobile(organizerMobile);
								conference.setOrganizerOfficialEmail(organizerOfficialEmail);
								conference.setConferenceType(conferenceType);


								// If Utility.getStringToCalendar returns null, the conference has
								// no start calendar set, and the comparators below place it after
								// dated entries.
								Calendar start_cal = Utility.getStringToCalendar(startDateTime);

								if (start_cal!=null)
									conference.setStartCal(start_cal);

								billList.add(conference);

								// The first conference of a type creates that type's list, and
								// later ones are appended to it.
								ArrayList<Conferences> list = null;
								if (conferenceTypeToList.containsKey(conferenceType))
								{
									list = conferenceTypeToList.get(conferenceType);
								}
								else
								{
									list = new ArrayList<Conferences>();
								}
								list.add(conference);
								conferenceTypeToList.put(conferenceType, list);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			try
			{
				// When NowConferHome.sekizbit_switch is set, index 0 selects group "2" and any
				// other index selects group "1". When the switch is null or the map is empty, the
				// empty list created at the top is returned.
				if (conferenceTypeToList!=null && conferenceTypeToList.size()>0)
				{
					if (NowConferHome.sekizbit_switch != null)
					{
						if (Config.sekizbit_switch_checked_index==0)
						{
							if (conferenceTypeToList.containsKey("2"))
							{
								arrayList = conferenceTypeToList.get("2");
							}
							else
								arrayList = new ArrayList<Conferences>();
						}
						else
						{
							if (conferenceTypeToList.containsKey("1"))
							{
								arrayList = conferenceTypeToList.get("1");
							}
							else
								arrayList = new ArrayList<Conferences>();
						}
					}
				}
			}
			catch (Exception e){}

			if (arrayList==null)
				arrayList = new ArrayList<Conferences>();

			if (arrayList == null)
				return arrayList;

			if (arrayList!=null && arrayList.size()>0)
			{
				// Sorts in place by ascending start time. This is the map's own list, so the
				// stored group is sorted too. A null start calendar sorts last: with m1 null and
				// m2 set, the result is 1 - 0 = 1, and two nulls compare equal.
				Collections.sort(arrayList, new Comparator<Conferences>() {
					public int compare(Conferences m1, Conferences m2) {

						if (m1.getStartCal() == null || m2.getStartCal() == null)
							return (m1.getStartCal() == null ? 1 : 0) - (m2.getStartCal() == null ? 1 : 0);
						return m1.getStartCal().compareTo(m2.getStartCal());
					}
				}); 
			}

			return arrayList;

		} catch (Exception e) {
			// Any unexpected exception returns whatever arrayList holds at that point.
			e.printStackTrace();
			return arrayList;
		}
	}

	/**
	 * Under the map's lock, returns a new list holding the type's conferences, or null for an
	 * unknown type. The caller can sort it without reordering the map's list or the list the
	 * current adapter shows.
	 */
	private ArrayList<Conferences> copyTypeList(String type) {
		synchronized (conferenceTypeToList) {
			ArrayList<Conferences> list = conferenceTypeToList.get(type);
			return list == null ? null : new ArrayList<Conferences>(list);
		}
	}

	@Override
	public void displayConference(Conferences conference) {
		try
		{
			ConferenceDetailsActivity.setConferenceDetails(conference);

			Intent in = new Intent(getActivity(), ConferenceDetailsActivity.class);
			in.putExtra("conference_details", conference);
			getActivity().startActivity(in);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	BroadcastReceiver mBroadcastReceiverCalendar = null;
	BroadcastReceiver mBroadcastReceiverFilter = null;
	@Override
	public void onStart() {
		super.onStart();
		isVisible = true;
		try
		{
			// Receivers left from an earlier onStart are unregistered before new ones replace them.
			if (mBroadcastReceiverCalendar != null)
				getActivity().unregisterReceiver(mBroadcastReceiverCalendar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try
		{
			if (mBroadcastReceiverFilter != null)
				getActivity().unregisterReceiver(mBroadcastReceiverFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try 
		{
			mBroadcastReceiverCalendar = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try 
					{
						// A missing or blank "startDate" extra is ignored.
						String startdate = intent.getStringExtra("startDate");

						if (startdate!=null && !startdate.trim().equalsIgnoreCase(""))
						{
							// These flags make the callback show the date toast and keep the
							// current list when the reply has no data.
							showNoConferencesView = false;
							isDateSelected = true;
							getCompletedConferences(startdate, false ,0);
						}

					} catch (Exception e) { }
				}
			};
			// Listens for the action string that names this fragment's class.
			Config.registerReceiverNotExported(getActivity(), mBroadcastReceiverCalendar, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.CompletedConferencesFragment"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try 
		{
			mBroadcastReceiverFilter = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					try 
					{
						String conference_type = intent.getStringExtra("filter_type");

						// Acts only while ConferencesFragment.confStatus is 3 and the
						// "filter_type" extra is non-blank.
						if (ConferencesFragment.confStatus==3 && conference_type!=null && !conference_type.trim().equalsIgnoreCase(""))
						{
							showProgressDialog();

							final String conferenceType = conference_type;

							new Thread(new Runnable() {

								@Override
								public void run() {
									// Waits one second on the worker thread while the progress
									// dialog is showing, before the map is read.
									try {Thread.sleep(1000);} catch (Exception ex){}

									// The size check reads the map without its lock; the copy
									// below takes the lock.
									if (conferenceTypeToList!=null && conferenceTypeToList.size()>0)
									{
										ArrayList<Conferences> arryList = copyTypeList(conferenceType.trim());

										if (arryList!=null && arryList.size()>0)
										{
											// Sorts a copy of the map's list, leaving the list shown by the current adapter untouched.
											Collections.sort(arryList, new Comparator<Conferences>() {
												public int compare(Conferences m1, Conferences m2) {

													if (m1.getStartCal() == null || m2.getStartCal() == null)
														return (m1.getStartCal() == null ? 1 : 0) - (m2.getStartCal() == null ? 1 : 0);
													return m1.getStartCal().compareTo(m2.getStartCal());
												}
											});

											// The adapter is built on the worker thread but
											// attached through runOnUiThread, and only while the
											// fragment still has an activity.
											final AdapterMeetingsRenew adapterMeetings1 = new AdapterMeetingsRenew(getActivity(), arryList, true,CompletedConferencesFragment.this,false);

											if (getActivity()!=null)
											{
												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														listView.setAdapter(adapterMeetings1);
														adapterMeetings1.notifyDataSetChanged();

														listView.setVisibility(View.VISIBLE);
														no_conf_layout.setVisibility(View.GONE);
													}
												});
											}
										}
										else
										{
											// When the type has no conferences, a toast appears
											// and the empty-state layout replaces the list.
											try
											{
												if (getActivity()!=null)
												{
													getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															try 
															{
																SafeToast.makeText(getActivity(), getResources().getString(R.string.no_conference_type_completed), Toast.LENGTH_SHORT).show();

																listView.setVisibility(View.GONE);
																no_conf_layout.setVisibility(View.VISIBLE);
															}
															catch (Exception ex)
															{
																ex.printStackTrace();
															} 
														}
													});
												}
											}
											catch (Exception ex)
											{
												ex.printStackTrace();
											} 
										}
									}
									else{

										// When the map holds no groups at all, the same toast and
										// empty-state layout are shown.
										try
										{
											if (getActivity()!=null)
											{
												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try 
														{
															SafeToast.makeText(getActivity(), getResources().getString(R.string.no_conference_type_completed), Toast.LENGTH_SHORT).show();

															listView.setVisibility(View.GONE);
															no_conf_layout.setVisibility(View.VISIBLE);
														}
														catch (Exception ex)
														{
															ex.printStackTrace();
														} 
													}
												});
											}
										}
										catch (Exception ex)
										{
											ex.printStackTrace();
										} 
									}

									// Called after whichever branch ran has posted its UI update.
									hideProgressDialog();
								}
							}).start();
						}
					} catch (Exception e) { }
				}
			};
			Config.registerReceiverNotExported(getActivity(), mBroadcastReceiverFilter, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.filter"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		isVisible = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		try
		{
			if (isVisibleToUser)
			{
				isVisible = true;
				onScreenVisible();
			}
			else
			{
				isVisible = false;
			}
		} catch (Exception e)
		{ e.printStackTrace(); }
	}

	/**
	 * Holds the one dialog shown while the filter receiver prepares a list.
	 */
	Dialog progressDialog = null;
	public void showProgressDialog() 
	{
		// A new dialog is built only when none is showing, so repeated filter broadcasts do not
		// stack dialogs.
		if (progressDialog == null || (progressDialog!=null && progressDialog.isShowing() == false))
		{
			try 
			{
				progressDialog = new Dialog(getActivity());
				// The no-title feature has to be requested before setContentView, because Android
				// rejects it once content is set.
				progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

				View view = getLayoutInflater().inflate(R.layout.progressbar_only, null);
				progressDialog.setContentView(view);
				// A transparent window background leaves only the progressbar_only layout visible.
				progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

				// The dialog cannot be dismissed by the user and closes only through
				// hideProgressDialog.
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when there is no dialog or it is already hidden.
	 */
	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mBroadcastReceiverCalendar != null && getActivity() != null)
				getActivity().unregisterReceiver(mBroadcastReceiverCalendar);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (mBroadcastReceiverFilter != null && getActivity() != null)
				getActivity().unregisterReceiver(mBroadcastReceiverFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void joinAudioConf(Conferences conference_data) {
		
	}

	@Override
	public void hangpConf(Conferences conference_data) {
		
	}
}
