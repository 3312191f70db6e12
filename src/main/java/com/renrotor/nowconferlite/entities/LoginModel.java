/*
 * Holds a signed-in user's profile, privileges and settings as public mutable fields with no
 * behaviour of its own. Most values, flags such as is_admin among them, are kept as strings.
 * Credentials for two SIP services sit in nested inner classes, and the user's contacts are kept
 * in a list.
 */
package com.renrotor.nowconferlite.entities;

import java.util.ArrayList;

public class LoginModel
{
	public String _id, employee_name,
			designation, email_id, mobile_number, file_formats,country_dialer,
			size_limit,department,status,video_privilege,downloaded_app,conference_privilege,
			group,employee_type,enterprise_id, appPrivileges,
			company_name,is_admin,calendar_mode,call_mode,
			timezone, notification_mode;

	/**
	 * Only first_time_login has an explicit initializer here; it and audio_recurrence both start
	 * false either way.
	 */
	public boolean audio_recurrence, first_time_login = false;
	public boolean video_recurrence;
	/**
	 * Boxed Boolean set to false, so it is not null unless something assigns null to it.
	 */
	public Boolean unicode =false;

	public Freeswitch_Sip_Credentials freeswitch_sip_credentials;
	public Plivo_Sip_Credentials plivo_sip_credentials;

	public boolean dataEnabled,smsEnabled,pstnEnabled;

	public String
			video_conference_privilege = "",
			audiocall_max_participants = "",
			videocall_max_duration = "",
			audiocall_max_duration = "",
			videocall_max_participants = "";

	public  boolean isPublic = false;
	public ArrayList<Contacts> contacts = new ArrayList<>();


	/**
	 * This is a non-static inner class, so creating one directly needs an enclosing LoginModel
	 * instance. Its fields start as empty strings, not null.
	 */
	public class Freeswitch_Sip_Credentials
	{
		public String  username = "",password = "";
	}

	public class Plivo_Sip_Credentials
	{
		public String username = "", password = "",
				endpoint_id = "", sip_uri = "";
	}

	public boolean num_verified, is_evernote_authenticated;

}
