/*
 * Holds one conference's schedule, type and organizer details, plus a map of participant records,
 * as public serializable fields. Most schedule values are strings that default to "" rather than
 * null. Instances are sorted by the text of their date and start time.
 */
package com.renrotor.nowconferlite.entities;

import java.io.Serializable;
import java.util.HashMap;

public class ModelConferenceParams implements Serializable, Comparable<ModelConferenceParams>
{
	/**
	 * Orders instances by comparing the strings date + ":" + start_time character by character.
	 * The result is chronological only when both parts are fixed-width and zero-padded; for
	 * example, a start_time of "9:00" sorts after "10:00" because '9' > '1'.
	 */
	@Override
	public int compareTo(ModelConferenceParams another)
	{
		return (this.date+":"+this.start_time).compareTo(another.date+":"+another.start_time);
	}

	public String call_type = "",
			type = "", conf_type = "",
			duration = "", _id = "", start_time = "",
			end_time = "",time_zone="", start_date = "",
			end_date = "", recurring_period = "";

	public int confirmation_flag = 0, durationHour = 0, durationMinute = 0;

	/**
	 * Static nested class, so it can be created without a conference instance. The two
	 * constructors differ only in nowconfer_type, which stays false with the five-argument form.
	 * Fields that no constructor sets, such as email and phone, keep "".
	 */
	public static class ModelParticipantInfo implements Serializable {
		public ModelParticipantInfo(String connectedOn, String id, String name, String status, String input_no) {
			this.connectedOn = connectedOn;
			this.input_no = input_no;
			this.name = name;
			this.status = status;
			this.id = id;
		}

		public ModelParticipantInfo(String connectedOn, boolean nowconfer_type, String id, String name, String status, String input_no) {
			this.connectedOn = connectedOn;
			this.input_no = input_no;
			this.name = name;
			this.status = status;
			this.id = id;
			this.nowconfer_type = nowconfer_type;
		}

		public boolean nowconfer_type;
		public String id = "", connectedOn = "", name = "", email = "", emp_type = "",status="", phone="",input_no="";
	}

	public String conference_type = "", organizer_id = "", organizer_name = "", conference_name = "";

	public long confEndTime = 0, confStartTime = 0, currentTime = 0;
	public String date="", conference_id = "";
	/**
	 * Keys are plain strings chosen by the caller. A put with an existing key replaces that
	 * participant's record.
	 */
	public HashMap<String, ModelParticipantInfo> participantInfos = new HashMap<>();
	/**
	 * Defaults to true, unlike the other boolean flags here.
	 */
	public boolean scribe=true;
	public String status="";
	public String org_input_no = "";
	public boolean passcode_enabled = false;
}
