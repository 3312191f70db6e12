/*
 * Holds one contact's profile as public fields, serializable and sortable by name; each
 * constructor fills only a subset of fields, leaving the rest at their defaults.
 */
package com.renrotor.nowconferlite.entities;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class Contacts implements Serializable, Comparable<Contacts> {

	/**
	 * Most fields start as empty strings, so unset values read as "" rather than null.
	 */
	public String _id = "";
	public String enterprise_id = "";
	public String employee_name = "";
	public String password = "";
	public String mobile_number = "";
	public String designation = "";
	public String department = "";
	public String company_name = "";
	public String group = "";
	public ArrayList<String> alternate_mobile_number = new ArrayList<String>();
	public String email_id = "";
	/**
	 * Unlike its neighbours, employee_type has no initializer and stays null until assigned.
	 */
	public String employee_type;
	public String conference_privilege = "";
	public String status = "";
	public String country_name = "";
	public String timezone = "";
	public String is_admin = "";
	public String is_calendar_authenticated = "";
	public String added_by = "";
	public String calendar_mode = "";
	public String notification_mode = "";

	public boolean isNowConferContact;

	public Contacts() {
	}

	public Contacts(String contact_name) {
		this.employee_name = contact_name;
	}

	public Contacts(String contact_id, String contact_name) {
		this._id = contact_id;
		this.employee_name = contact_name;
	}

	public Contacts(String contact_id, String enterpriseId, String name,
					String number) {
		this._id = contact_id;
		this.employee_name = name;
		this.enterprise_id = enterpriseId;
		this.mobile_number = number;
	}

	/**
	 * Arguments run id, name, number, then mail; the four-argument form below takes mail in third
	 * place and has no number.
	 */
	public Contacts(String contact_id, String disName, String number, String mail_id,
					boolean isNowcconferUser) {
		this._id = contact_id;
		this.employee_name = disName;
		this.email_id = mail_id;
		this.mobile_number = number;
		this.isNowConferContact = isNowcconferUser;
	}

	public Contacts(String contact_id, String disName, String mail_id,
					boolean isNowcconferUser) {
		this._id = contact_id;
		this.employee_name = disName;
		this.email_id = mail_id;
		this.isNowConferContact = isNowcconferUser;
	}

	/**
	 * Orders by lowercased employee_name, so "alice" sorts before "Bob": "alice" against "bob"
	 * compares negative, while a comparison without lowercasing would put "Bob" first because
	 * uppercase letters sort lower.
	 */
	@Override
	public int compareTo(Contacts another) {
		return this.employee_name.toLowerCase().compareTo(
				another.employee_name.toLowerCase());
	}

}
