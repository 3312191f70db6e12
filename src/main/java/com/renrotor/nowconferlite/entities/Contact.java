package com.renrotor.nowconferlite.entities;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A NowConfer contact: a roster entry (keyed by jid "<employee id>@<chat server>", stored in the
 * contacts table and linked to the phone-book entries listed in multiRowId) and, in a live
 * conference, a participant with its call state in the public fields.
 */
public class Contact {

    private static final String ACCOUNT = "accountUuid";
    private static final String SYSTEMNAME = "systemname";
    private static final String JID = "jid";
    private static final String OPTIONS = "options";
    private static final String SHA1SUM = "sha1sum";
    private static final String MOBILE = "mobile";
    private static final String ADDED_BY = "added_by";
    private static final String COMPANYNAME = "companyname";
    private static final String EMP_TYPE = "emp_type";
    private static final String EMAIL_ID = "email_id";
    private static final String MULTI_ROW_ID = "multiRowID";
    private static final String RAW_ID = "raw_id";
    private static final String EMPLOYEE_ID = "employee_id";

    /**
     * The value that empties multiRowId when given to setMultiRowId.
     */
    private static final String MULTI_ROW_ID_EMPTY = "empty";

    private String accountUuid;
    private Account account;
    private String jid;
    private String systemName = "";
    private int options = 0;
    private String sha1sum;
    private String avatar;
    public String mobile = "";
    private String added_by = "";
    private String companyName = "";
    private String emp_type = "";
    private String email_id = "";
    private String emp_id = "";
    private String user_id = "";
    private String multiRowId = "";
    private long rawId = 0;

    // Call state of a conference participant.
    public String status = "";
    public boolean sipStatus;
    public String ivrStatus = "";
    /**
     * What the participant is connected on: a number, a sip address, or "Data"/"PSTN".
     */
    public String isConnectedOn = "";
    public boolean isMuted;
    public boolean isModerator;
    public boolean isBeingTried;
    public boolean isSpeakerOn;
    public boolean isScribe;
    /**
     * How many participants share the connection this contact stands for.
     */
    public int participantsSize = 1;

    public Contact(String jid) {
        this.jid = jid;
    }

    public Contact(String displayName, String emp_id) {
        this.systemName = displayName;
        this.emp_id = emp_id;
    }

    public Contact(String displayName, String emp_id, String emp_type, String email_id, String mobile) {
        this(displayName, emp_id);
        this.emp_type = emp_type;
        this.email_id = email_id;
        this.mobile = mobile;
    }

    /**
     * A connection shown as one participant: its number (or sip address), the name to show, the
     * employee id and the e-mail.
     */
    public Contact(String mobile, String displayName, String emp_id, String email_id) {
        this(displayName, emp_id);
        this.mobile = mobile;
        this.email_id = email_id;
    }

    /**
     * A participant of a conference snapshot or event: number, name, call uuid (kept as the
     * avatar and as the employee id, which the conference screen's row hang-up sends) and how many
     * participants the connection carries.
     */
    public Contact(String mobile, String displayName, String uuid, int participantsSize) {
        this.mobile = mobile;
        this.systemName = displayName;
        this.avatar = uuid;
        this.emp_id = uuid;
        this.participantsSize = participantsSize;
    }

    public static Contact fromCursor(Cursor cursor) {
        Contact contact = new Contact(cursor.getString(cursor.getColumnIndex(JID)));
        contact.accountUuid = cursor.getString(cursor.getColumnIndex(ACCOUNT));
        contact.systemName = text(cursor, SYSTEMNAME);
        contact.options = cursor.getInt(cursor.getColumnIndex(OPTIONS));
        contact.sha1sum = cursor.getString(cursor.getColumnIndex(SHA1SUM));
        contact.mobile = text(cursor, MOBILE);
        contact.added_by = text(cursor, ADDED_BY);
        contact.companyName = text(cursor, COMPANYNAME);
        contact.emp_type = text(cursor, EMP_TYPE);
        contact.email_id = text(cursor, EMAIL_ID);
        contact.multiRowId = text(cursor, MULTI_ROW_ID);
        contact.rawId = cursor.getLong(cursor.getColumnIndex(RAW_ID));
        contact.emp_id = text(cursor, EMPLOYEE_ID);
        return contact;
    }

    /**
     * A text column read as "" when it is null, so callers can compare without null checks.
     */
    private static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }

    /**
     * The contacts-table row. The account uuid comes from the account set on the contact, or the
     * one it was read with.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(ACCOUNT, account != null ? account.getUuid() : accountUuid);
        values.put(SYSTEMNAME, systemName);
        values.put(JID, jid);
        values.put(OPTIONS, options);
        values.put(SHA1SUM, avatar);
        values.put(MOBILE, mobile);
        values.put(ADDED_BY, added_by);
        values.put(COMPANYNAME, companyName);
        values.put(EMP_TYPE, emp_type);
        values.put(EMAIL_ID, email_id);
        values.put(MULTI_ROW_ID, multiRowId);
        values.put(RAW_ID, rawId);
        values.put(EMPLOYEE_ID, emp_id);
        return values;
    }

    public String getJid() {
        return jid;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
        this.accountUuid = account != null ? account.getUuid() : null;
    }

    public void setOption(int option) {
        options |= 1 << option;
    }

    public void resetOption(int option) {
        options &= ~(1 << option);
    }

    /**
     * The avatar hash as stored; Roster.initContact makes it the avatar again.
     */
    public String getSha1sum() {
        return sha1sum;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDisplayName() {
        return systemName;
    }

    public void setDisplayName(String displayName) {
        this.systemName = displayName;
    }

    /**
     * The name the phone book (or the server, when no phone-book entry matched) gives the contact;
     * it is what getDisplayName shows.
     */
    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail_id() {
        return email_id;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getEmp_type() {
        return emp_type;
    }

    public void setEmp_type(String emp_type) {
        this.emp_type = emp_type;
    }

    public String getAdded_by() {
        return added_by;
    }

    public void setAdded_by(String added_by) {
        this.added_by = added_by;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * The phone-book id the contact was first matched to.
     */
    public long getRawId() {
        return rawId;
    }

    public void setRawId(long rawId) {
        this.rawId = rawId;
    }

    /**
     * The linked phone-book ids, comma separated ("" when none).
     */
    public String getMultiRowId() {
        return multiRowId;
    }

    /**
     * "empty" clears the list; any other value is appended to it (it may itself be a comma list,
     * and "" appends nothing). Callers check containsRowId first to keep ids unique.
     */
    public void setMultiRowId(String rowIds) {
        if (MULTI_ROW_ID_EMPTY.equals(rowIds)) {
            multiRowId = "";
        } else if (rowIds != null && rowIds.length() > 0) {
            multiRowId = multiRowId.length() == 0 ? rowIds : multiRowId + "," + rowIds;
        }
    }

    public boolean containsRowId(String rowId) {
        for (String id : multiRowId.split(",")) {
            if (id.trim().equals(rowId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes every occurrence of rowId out of the list; true when there was one.
     */
    public boolean removeRowId(String rowId) {
        StringBuilder kept = new StringBuilder();
        boolean removed = false;
        for (String id : multiRowId.split(",")) {
            if (id.trim().equals(rowId)) {
                removed = true;
            } else if (id.length() > 0) {
                if (kept.length() > 0) {
                    kept.append(",");
                }
                kept.append(id);
            }
        }
        multiRowId = kept.toString();
        return removed;
    }
}
