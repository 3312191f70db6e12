/*
 * Represents one contact with a name and lists of phone numbers and email addresses. The first
 * entry of each list is cached as the primary value. Contacts sort by name.
 */
package com.renrotor.nowconferlite.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelContacts implements Comparable<ModelContacts>, Serializable
{
	public String name="";
	public String emailPrimary = "", phonePrimary = "";

	public List<String> emailId = new ArrayList<>();
	public List<String> phone = new ArrayList<>();

	/**
	 * Stores the passed lists themselves, not copies, so later changes by the caller show through.
	 * Null lists throw at size(). An empty list leaves its primary field as "".
	 */
	public ModelContacts(String name, List<String> phones, List<String> emails)
	{
		this.name = name; this.phone = phones; this.emailId = emails;
		if(phones.size() > 0)
			this.phonePrimary = phones.get(0);
		if(emails.size() > 0)
			this.emailPrimary = emails.get(0);
	}

    /**
     * Plain String ordering, which is case-sensitive, so "Zed" sorts before "adam". A null name
     * throws.
     */
    @Override
    public int compareTo(ModelContacts modelContacts) {
        return this.name.compareTo(modelContacts.name);
    }

	public String getName(){
		return name;
	}

	public String getDisplayName()
	{
		return name;
	}
}
