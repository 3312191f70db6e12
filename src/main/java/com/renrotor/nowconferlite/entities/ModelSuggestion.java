package com.renrotor.nowconferlite.entities;

import java.io.Serializable;

/**
 * Holds one contact suggestion built from an employee's name, id, phone and email, plus a
 * selection flag.
 */
public class ModelSuggestion implements Serializable
{
	public String employee_name;
	public String mobile_number;
	public String _id;
	public String email_id;
	/**
	 * Not set by the constructor, so every suggestion starts unselected.
	 */
	public boolean isSelected;

	public ModelSuggestion(String employeeName, String _id, String mobileNumber, String emailId)
	{
		this.employee_name = employeeName;
		this.mobile_number = mobileNumber;
		this._id = _id;
		this.email_id = emailId;
	}
}
