/*
 * Holds a contact picked by the user, with name, id, phone, email, status and employee id. Each
 * constructor fills a different subset, and fields it does not set keep "" or 0.
 */
package com.renrotor.nowconferlite.entities;

import java.io.Serializable;

public class ModelSelectedContacts implements Serializable
{
	
	public ModelSelectedContacts() {
		
	}
	
	/**
	 * The int id widens to the long field. This is the only constructor that sets status.
	 */
	public ModelSelectedContacts(String name, int id, String phone, String emailId, String status)
	{
		this.name = name;
		this.id = id;
		this.phone = phone;
		this.emailId = emailId;
		this.status = status;
	}

	public ModelSelectedContacts(String name, long id, String mobileNo, String email_id)
	{
		this.name = name;this.id = id;this.phone = mobileNo;this.emailId = email_id;
	}

	/**
	 * Sets only name and empId, so id stays 0 and phone, emailId and status stay "".
	 */
	public ModelSelectedContacts(String name, String employeeId)
	{
		this.name = name; this.empId = employeeId;
	}

	public String name = "", emailId = "",phone = "", status = "", empId = "";
	public long id;
}
