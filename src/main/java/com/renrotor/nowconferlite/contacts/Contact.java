package com.renrotor.nowconferlite.contacts;

import android.provider.ContactsContract;

import com.renrotor.nowconferlite.entities.Account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * A phone-book contact as the pickers and the service use it: the phone book's id, name, numbers
 * and e-mails, plus the app's own state (the employee ids it is linked to, the per-number or
 * per-e-mail innerContacts the service builds, and the picker flags). Enterprise-directory and
 * recent contacts are built in the same shape with their registered mobile and e-mail.
 */
public class Contact implements Comparable<Contact> {

    /**
     * What a Query can read or filter on. Fields with a mime type live on that kind of data row;
     * the others belong to the contact and are present on each of its rows.
     */
    public enum Field {
        DisplayName(ContactsContract.Data.DISPLAY_NAME, null),
        PhoneNumber(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
        PhoneNormalizedNumber(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
        Email(ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE),
        /**
         * Last change of the contact in milliseconds since the epoch, the same clock as the
         * "lastsyncmarker" the app stores.
         */
        Timestamp(ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP, null);

        private final String column;
        private final String mimeType;

        Field(String column, String mimeType) {
            this.column = column;
            this.mimeType = mimeType;
        }

        String getColumn() {
            return column;
        }

        String getMimeType() {
            return mimeType;
        }
    }

    private long id;
    private String displayName;
    private final List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();
    private final List<Email> emails = new ArrayList<Email>();

    public boolean isSelected;
    public boolean isRecent;
    public boolean isEdit;
    public boolean isInCall;
    public boolean isNowConferContact;
    /**
     * One entry per distinct e-mail and number when the contact has more than one of them in all.
     */
    public ArrayList<Contact> innerContacts = new ArrayList<Contact>();

    private String empId = "";
    private final List<String> empIds = new ArrayList<String>();
    private Account account;
    private String registeredMobile = "";
    private String registeredEmailId = "";
    private String enterpriseId = "";
    private String departmentId = "";

    public Contact() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * May be null when the phone book holds no name.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Sets the name only while the contact has none yet.
     */
    public void addDisplayName(String displayName) {
        if (this.displayName == null) {
            this.displayName = displayName;
        }
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * Replaces the numbers with the given ones.
     */
    public void setPhoneNumbers(Collection<PhoneNumber> phoneNumbers) {
        this.phoneNumbers.clear();
        this.phoneNumbers.addAll(phoneNumbers);
    }

    public void addPhoneNumber(PhoneNumber phoneNumber) {
        phoneNumbers.add(phoneNumber);
    }

    public void removePhoneNumbers() {
        phoneNumbers.clear();
    }

    public List<Email> getEmails() {
        return emails;
    }

    /**
     * Replaces the e-mails with the given ones.
     */
    public void setEmails(Collection<Email> emails) {
        this.emails.clear();
        this.emails.addAll(emails);
    }

    public void addEmailId(Email email) {
        emails.add(email);
    }

    public void removeEmails() {
        emails.clear();
    }

    /**
     * The employee id this entry is linked to now ("" when none).
     */
    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    /**
     * Every employee id ever linked to this entry, each once.
     */
    public List<String> getEmpIds() {
        return empIds;
    }

    public void addEmpIds(String empId) {
        if (!empIds.contains(empId)) {
            empIds.add(empId);
        }
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getRegisteredMobile() {
        return registeredMobile;
    }

    public void setRegisteredMobile(String registeredMobile) {
        this.registeredMobile = registeredMobile;
    }

    public String getRegisteredEmailId() {
        return registeredEmailId;
    }

    public void setRegisteredEmailId(String registeredEmailId) {
        this.registeredEmailId = registeredEmailId;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void setInnerContacts(ArrayList<Contact> innerContacts) {
        this.innerContacts = innerContacts;
    }

    /**
     * By name, ignoring case; contacts without a name come first.
     */
    @Override
    public int compareTo(Contact another) {
        String mine = displayName == null ? "" : displayName.toLowerCase(Locale.getDefault());
        String theirs = another.displayName == null ? "" : another.displayName.toLowerCase(Locale.getDefault());
        return mine.compareTo(theirs);
    }

    /**
     * Same phone-book id, name, numbers and e-mails: a contact read again from an unchanged phone
     * book equals the one read before. The app's own state is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) o;
        return id == other.id && Email.same(displayName, other.displayName)
                && phoneNumbers.equals(other.phoneNumbers) && emails.equals(other.emails);
    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        return result;
    }
}
