/*
 * Carries one conference participant as a Parcelable: contact strings, several id strings,
 * tempParameter and a numeric id. Conferences stores a list of these, writes them with
 * writeTypedList and rebuilds them through CREATOR, so writeToParcel and the Parcel constructor
 * must keep one shared field order. Conferences.setParticipantInfo also fills id from a contact's
 * rawId when id is 0 or less and participantId is not blank.
 */
package com.renrotor.nowconferlite.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class ParticipantInfo implements Parcelable{
	
	private String name;
	private String mobileNumber;
	private String emailId;
	private String participantId;
	private String dialTypeId;
	private String participantCallingNumber;
	private String conference_participant_id;
	private String enterpriseId;
	
	
	
	
	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public String getConference_participant_id() {
		return conference_participant_id;
	}

	public void setConference_participant_id(String conference_participant_id) {
		this.conference_participant_id = conference_participant_id;
	}

	public String getParticipantCallingNumber() {
		return participantCallingNumber;
	}

	public void setParticipantCallingNumber(String participantCallingNumber) {
		this.participantCallingNumber = participantCallingNumber;
	}

	private String tempParameter;
	
	public String getTempParameter() {
		return tempParameter;
	}

	public void setTempParameter(String tempParameter) {
		this.tempParameter = tempParameter;
	}

	/**
	 * Defaults to 0; a value of 0 or less is what Conferences.setParticipantInfo treats as not yet
	 * resolved.
	 */
	private long id;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	
	public String getParticipantId() {
		return participantId;
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	public String getDialTypeId() {
		return dialTypeId;
	}

	public void setDialTypeId(String dialTypeId) {
		this.dialTypeId = dialTypeId;
	}
	

	public ParticipantInfo()
	{
		
	}


	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Ten values in a fixed order, with the long id fifth; the Parcel constructor reads them back
	 * in exactly this order, so a field added here must be read at the same position there.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(mobileNumber);
		dest.writeString(emailId);
		dest.writeString(participantId);
		dest.writeLong(id);
		dest.writeString(tempParameter);
		dest.writeString(dialTypeId);
		dest.writeString(participantCallingNumber);
		dest.writeString(conference_participant_id);
		dest.writeString(enterpriseId);

	}
	
	 /**
	  * Passed to readTypedList in Conferences(Parcel) to rebuild each participant in the list.
	  */
	 public static final Parcelable.Creator CREATOR
     = new Parcelable.Creator() {
 public ParticipantInfo createFromParcel(Parcel in) {
     return new ParticipantInfo(in);
 }
 
 public ParticipantInfo[] newArray(int size) {
     return new ParticipantInfo[size];
 }
};
	

	public ParticipantInfo(Parcel in){
		name = in.readString();
		mobileNumber = in.readString();
		emailId = in.readString();
		participantId  = in.readString();
		id = in.readLong();
		tempParameter = in.readString();
		dialTypeId = in.readString();
		participantCallingNumber = in.readString();
		conference_participant_id = in.readString();
		enterpriseId = in.readString();
	}
	
}
