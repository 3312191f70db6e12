/*
 * Keeps an account's contacts in a concurrent map keyed by JID with the resource part removed.
 * getContact creates and stores a contact on first lookup. The other methods test for, add, list
 * or remove entries. Keys are lowercased in getContact but not in initContact or
 * deleteContactFromRoster, so how a contact was added decides which spelling finds it.
 */
package com.renrotor.nowconferlite.entities;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class Roster {

    /**
     * Stays null until setVersion is called.
     */
    private String version = null;
    /**
     * ConcurrentHashMap lets lookups and iteration run alongside changes from other threads. It
     * does not accept null keys or values.
     */
    ConcurrentHashMap<String, Contact> contacts = new ConcurrentHashMap<>();

    Account account;

    public Roster(Account account) {
        this.account = account;
    }

    /**
     * Strips the resource part; if no key matches with the same case, the lookup retries with
     * the JID lowercased as getContact stores it.
     */
    public boolean hasContactInRoster(String contact)
    {
        String cleanJid ;
        if(contact.contains("/"))
        {
             cleanJid = contact.split("/")[0];
        }else
            cleanJid =contact;
        if (!contacts.containsKey(cleanJid))
            cleanJid = cleanJid.toLowerCase(Locale.getDefault());
        if (!contacts.containsKey(cleanJid)) {
            Log.v("Roster"," if(!contacts.containsKey(cleanJid))");
            return false;
        }else if(contacts.containsKey(cleanJid)) {
            Log.v("Roster"," if(contacts.containsKey(cleanJid))");
            return true;
        }

        return false;
    }

    /**
     * Never returns null: a missing key gets a new Contact bound to this roster's account. For
     * example, "A@B/r" is stored under "a@b".
     */
    public Contact getContact(final String jid){
        final String cleanJid =  jid.split("/")[0].toLowerCase(Locale.getDefault());

        if(contacts.containsKey(cleanJid))
        {
            return contacts.get(cleanJid);
        }
        else
        {
            Contact contact = new Contact(cleanJid);
            contact.setAccount(account);
            contacts.put(cleanJid,contact);
            return contact;
        }
    }

    /**
     * Returns a snapshot copy, so adding to or removing from the list does not change the roster.
     */
    public List<Contact> getContacts() {
        return new ArrayList<Contact>(contacts.values());
    }


    /**
     * Stores the contact under getJid() exactly as it is, with no resource stripping or
     * lowercasing. An existing entry with the same key is replaced.
     */
    public void initContact(Contact contact) {
        contact.setAccount(account);
        contact.setOption(4);
        contact.setAvatar(contact.getSha1sum());
        contacts.put(contact.getJid(),contact);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public Account getAccount() {
        return this.account;
    }

    /**
     * Strips the resource but does not lowercase the JID, so an entry stored lowercased by
     * getContact is removed only if the JID already matches that case.
     */
    public void deleteContactFromRoster(Contact contact){
        String jid = contact.getJid().split("/")[0];
        Contact contact1 = contacts.remove(jid) ;
    }





}
