/*
 * Carries one conference's details between Android components as a Parcelable: mostly strings, two
 * duration ints, a Calendar and a list of ParticipantInfo. Values go in through setters or the
 * Parcel constructor and come out through getters or writeToParcel, which writes the fields in the
 * same order the Parcel constructor reads them. setParticipantInfo is the one setter with logic:
 * it rebuilds the list and fills missing participant ids from the local contact database. startCal
 * is not part of the parcel, so a copy rebuilt from a Parcel has it null.
 */
package com.renrotor.nowconferlite.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.persistance.DatabaseBackend;

import java.util.ArrayList;
import java.util.Calendar;

public class Conferences implements Parcelable {

	
	private String conferenceName;
	private String organizerId;
	private String organizerName;
	private String organizerMobile;
	private String organizerEmail;
	private String startDateTime;
	private String endDateTime;
	private String timeZone;
	private String recurrence;
	private String confirmationFlag;
	private String recurrenceString;
	private String serverId;
	private String conferenceType;
	private String duration;
	/**
	 * Plain ints, so they default to 0 and are parcelled with writeInt; nothing here keeps them in
	 * step with duration or duration_Minutes.
	 */
	private int durationHour, durationMinute;
	private String startDate;
	private String startTime;
	/**
	 * Never written to or read from the Parcel, so it is only set on instances built in memory
	 * through setStartCal.
	 */
	private Calendar startCal;
	
	private String masterConferenceId;
	private String conferenceInstanceId;
	private String call_status_id;
	private String organizerOfficialEmail;
	
	private String statusId;

	private String organizerDialTypeId;
	private String organizerCallingNumber;
	/**
	 * Written last in the parcel, after the participant list, and read back last; a new field
	 * added after it must go at the same point on both sides.
	 */
	private String duration_Minutes;
	public String getOrganizerCallingNumber() {
		return organizerCallingNumber;
	}

	public void setOrganizerCallingNumber(String organizerCallingNumber) {
		this.organizerCallingNumber = organizerCallingNumber;
	}

	public String getOrganizerDialTypeId() {
		return organizerDialTypeId;
	}

	public void setOrganizerDialTypeId(String organizerDialTypeId) {
		this.organizerDialTypeId = organizerDialTypeId;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getOrganizerOfficialEmail() {
		return organizerOfficialEmail;
	}

	public void setOrganizerOfficialEmail(String organizerOfficialEmail) {
		this.organizerOfficialEmail = organizerOfficialEmail;
	}

	public String getMasterConferenceId() {
		return masterConferenceId;
	}

	public void setMasterConferenceId(String masterConferenceId) {
		this.masterConferenceId = masterConferenceId;
	}

	public String getConferenceInstanceId() {
		return conferenceInstanceId;
	}

	public void setConferenceInstanceId(String conferenceInstanceId) {
		this.conferenceInstanceId = conferenceInstanceId;
	}
	
	
	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	
	public int getDurationHour() {
		return durationHour;
	}

	public void setDurationHour(int durationHour) {
		this.durationHour = durationHour;
	}

	public int getDurationMinute() {
		return durationMinute;
	}

	public void setDurationMinute(int durationMinute) {
		this.durationMinute = durationMinute;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getConferenceType() {
		return conferenceType;
	}

	public void setConferenceType(String conferenceType) {
		this.conferenceType = conferenceType;
	}

	/**
	 * Null until setParticipantInfo or the Parcel constructor runs; each of those leaves a
	 * non-null list.
	 */
	private ArrayList<ParticipantInfo> participantInfo;

	/**
	 * Returns the stored list itself, so changes the caller makes to it change this conference.
	 */
	public ArrayList<ParticipantInfo> getParticipantInfo() {
		return participantInfo;
	}

	/**
	 * Builds a new list holding the same ParticipantInfo objects, so ids filled in here are also
	 * visible through the caller's list. Null or empty input stores an empty list rather than
	 * null.
	 */
	public void setParticipantInfo(ArrayList<ParticipantInfo> participantInfoList) {
		
		ArrayList<ParticipantInfo> tempInfoList = new ArrayList<ParticipantInfo>();
		if(participantInfoList!=null && participantInfoList.size()>0)
		{
			for(ParticipantInfo info : participantInfoList)
			{
				// Resolve the local contact id from the participant's employee id when it is not set yet
				if(info.getId()<=0 && info.getParticipantId()!=null && !(info.getParticipantId().trim().equalsIgnoreCase("")))
				{
					try 
					{
						// The backend is fetched for each participant that needs an id; any
						// exception from the lookup is caught below and printed, and the
						// participant is still added with its old id.
						DatabaseBackend backend = DatabaseBackend.getInstance(NowConferApplication.getContext());
						// The participantId is passed as stored, untrimmed. For example, id 0 and
						// participantId "E7" with a matching contact of rawId 15 gives id 15; no
						// contact, or a contact with rawId 0, leaves id at 0.
						Contact contact = backend.getContactFromEmployeeId(info.getParticipantId());
						if(contact!=null && contact.getRawId()>0)
							info.setId(contact.getRawId());
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Every input entry is added once, in input order, whether or not its id was
				// resolved; duplicates are kept.
				tempInfoList.add(info);
			}
		}
		
		this.participantInfo = tempInfoList;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getConferenceName() {
		return conferenceName;
	}

	public void setConferenceName(String conferenceName) {
		this.conferenceName = conferenceName;
	}

	public String getOrganizerId() {
		return organizerId;
	}

	public void setOrganizerId(String organizerId) {
		this.organizerId = organizerId;
	}

	public String getOrganizerName() {
		return organizerName;
	}

	public void setOrganizerName(String organizerName) {
		this.organizerName = organizerName;
	}

	public String getOrganizerMobile() {
		return organizerMobile;
	}

	public void setOrganizerMobile(String organizerMobile) {
		this.organizerMobile = organizerMobile;
	}

	public String getOrganizerEmail() {
		return organizerEmail;
	}

	public void setOrganizerEmail(String organizerEmail) {
		this.organizerEmail = organizerEmail;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}

	public String getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getRecurrence() {
		return recurrence;
	}

	public void setRecurrence(String recurrence) {
		this.recurrence = recurrence;
	}

	public String getConfirmationFlag() {
		return confirmationFlag;
	}

	public void setConfirmationFlag(String confirmationFlag) {
		this.confirmationFlag = confirmationFlag;
	}

	public String getRecurrenceString() {
		return recurrenceString;
	}

	public void setRecurrenceString(String recurrenceString) {
		this.recurrenceString = recurrenceString;
	}
	
	public String getDuration_Minutes() {
		return duration_Minutes;
	}

	public void setDuration_Minutes(String duration_Minutes) {
		this.duration_Minutes = duration_Minutes;
	}

	public String getCall_status_id() {
		return call_status_id;
	}

	public void setCall_status_id(String call_status_id) {
		this.call_status_id = call_status_id;
	}

	/**
	 * Leaves every field null or 0, including participantInfo.
	 */
	public Conferences()
	{
		
	}


	@Override
	public int describeContents() {
		// 0 tells Android the parcel holds no special objects such as file descriptors.
		return 0;
	}


	public Calendar getStartCal() {
		return startCal;
	}

	public void setStartCal(Calendar startCal) {
		this.startCal = startCal;
	}

	// Write order must match the order read in Conferences(Parcel)
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(conferenceName);
		dest.writeString(organizerId);
		dest.writeString(organizerName);
		dest.writeString(organizerMobile);
		dest.writeString(organizerEmail);
		dest.writeString(startDateTime);
		dest.writeString(endDateTime);
		dest.writeString(timeZone);
		dest.writeString(recurrence);
		dest.writeString(confirmationFlag);
		dest.writeString(recurrenceString);
		dest.writeString(serverId);
		dest.writeString(conferenceType);
		dest.writeString(duration);
		// The two ints sit between duration and startTime; the readInt calls in the Parcel
		// constructor must stay at the same positions.
		dest.writeInt(durationHour);
		dest.writeInt(durationMinute);
		// startTime comes before startDate here and in the reader; swapping only one side would
		// put each value into the other field.
		dest.writeString(startTime);
		dest.writeString(startDate);
		dest.writeString(masterConferenceId);
		dest.writeString(conferenceInstanceId);
		dest.writeString(organizerOfficialEmail);
		dest.writeString(statusId);
		dest.writeString(organizerDialTypeId);
		dest.writeString(organizerCallingNumber);
		dest.writeString(call_status_id);
		// Each participant is written by ParticipantInfo.writeToParcel and read back with
		// ParticipantInfo.CREATOR.
		dest.writeTypedList(participantInfo);
		dest.writeString(duration_Minutes);
	}
	
	 /**
	  * Android finds this static field by the name CREATOR when rebuilding a Conferences from a
	  * Parcel; newArray supplies typed arrays of it.
	  */
	 public static final Parcelable.Creator CREATOR
     = new Parcelable.Creator() {
 public Conferences createFromParcel(Parcel in) {
     return new Conferences(in);
 }
 
 public Conferences[] newArray(int size) {
     return new Conferences[size];
 }
};
	

	/**
	 * Fields are assigned directly, so setParticipantInfo's contact lookup does not run on
	 * unparcelled participants; their ids are whatever was written.
	 */
	public Conferences(Parcel in){
		conferenceName = in.readString();
		organizerId = in.readString();
		organizerName = in.readString();
		organizerMobile = in.readString();
		organizerEmail = in.readString();
		startDateTime  = in.readString();
		endDateTime = in.readString();
		timeZone = in.readString();
		recurrence = in.readString();
		confirmationFlag = in.readString();
		recurrenceString = in.readString();
		serverId  = in.readString();
		conferenceType = in.readString();
		duration = in.readString();
		durationHour = in.readInt();
		durationMinute = in.readInt();
		startTime = in.readString();
		startDate = in.readString();
		masterConferenceId = in.readString();
		conferenceInstanceId = in.readString();
		organizerOfficialEmail = in.readString();
		statusId = in.readString();
		organizerDialTypeId = in.readString();
		organizerCallingNumber = in.readString();
		call_status_id = in.readString();
		// A fresh list is made before reading because readTypedList fills an existing list rather
		// than creating one.
		participantInfo = new ArrayList<ParticipantInfo>();
		in.readTypedList(participantInfo, ParticipantInfo.CREATOR);
		duration_Minutes = in.readString();
	}
	
	
}
