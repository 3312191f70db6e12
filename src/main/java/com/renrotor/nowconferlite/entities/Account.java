/*
 * Maps a row of the accounts table to an object and back. fromCursor reads every stored column
 * into the private constructor, and getContentValues writes the same columns back, so a column
 * added to one must be added to the other. The public constructor creates a new account with a
 * random uuid, no option bits and empty keys. Status, resource, roster and connection live only in
 * memory and are not written back.
 */
package com.renrotor.nowconferlite.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.xmpp.XmppConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's chat account (a row of the accounts table): jid "<username>@<server>", its
 * option bits, the keys it carries (session_id, user_id), its roster and its connection.
 */
public class Account extends AbstractEntity {

    /**
     * Column names of the accounts table, shared by fromCursor and getContentValues.
     */
    private static final String USERNAME = "username";
    private static final String SERVER = "server";
    private static final String PASSWORD = "password";
    private static final String ROSTERVERSION = "rosterversion";
    private static final String OPTIONS = "options";
    private static final String KEYS = "keys";
    private static final String ORGUNIT = "orgunit";
    private static final String SUB_ORG_TITLE = "subOrgTitle";
    private static final String LOCALITY = "locality";
    private static final String CUSTSTATUS = "custstatus";

    private String username;
    private String server;
    private String password;
    private String rosterVersion;
    private int options = 0;
    private JSONObject keys = new JSONObject();
    private String orgUnit;
    private String subOrgTitle;
    private String locality;
    private String customStatus;

    /**
     * Not stored: -1 until connected (the service then connects), 2 while there is no network.
     */
    private int status = -1;
    /**
     * Defaults to "mobile"; like status, roster and connection, it is left out of
     * getContentValues.
     */
    private String resource = "mobile";
    private Roster roster;
    private XmppConnection xmppConnection;

    public Account(String username, String server, String password, String orgUnit,
                   String subOrgTitle, String locality, String customStatus) {
        // A new account gets a fresh random uuid, options 0 (no bit set, so not disabled) and null
        // roster version and keys, which leaves keys as the empty object from the field
        // initialiser.
        this(java.util.UUID.randomUUID().toString(), username, server, password, 0, null, null,
                orgUnit, subOrgTitle, locality, customStatus);
    }

    private Account(String uuid, String username, String server, String password, int options,
                    String rosterVersion, String keys, String orgUnit, String subOrgTitle,
                    String locality, String customStatus) {
        this.uuid = uuid;
        this.username = username;
        this.server = server;
        this.password = password;
        this.options = options;
        this.rosterVersion = rosterVersion;
        // A null keys column keeps the initial empty object, so getKeys never returns null.
        if (keys != null) {
            try {
                this.keys = new JSONObject(keys);
            } catch (JSONException e) {
                // unreadable keys: start empty
                this.keys = new JSONObject();
            }
        }
        this.orgUnit = orgUnit;
        this.subOrgTitle = subOrgTitle;
        this.locality = locality;
        this.customStatus = customStatus;
    }

    public static Account fromCursor(Cursor cursor) {
        // getColumnIndex gives -1 for a column the cursor lacks, and reading index -1 fails, so
        // the cursor must carry every column listed above.
        return new Account(cursor.getString(cursor.getColumnIndex(UUID)),
                cursor.getString(cursor.getColumnIndex(USERNAME)),
                cursor.getString(cursor.getColumnIndex(SERVER)),
                cursor.getString(cursor.getColumnIndex(PASSWORD)),
                cursor.getInt(cursor.getColumnIndex(OPTIONS)),
                cursor.getString(cursor.getColumnIndex(ROSTERVERSION)),
                cursor.getString(cursor.getColumnIndex(KEYS)),
                cursor.getString(cursor.getColumnIndex(ORGUNIT)),
                cursor.getString(cursor.getColumnIndex(SUB_ORG_TITLE)),
                cursor.getString(cursor.getColumnIndex(LOCALITY)),
                cursor.getString(cursor.getColumnIndex(CUSTSTATUS)));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(UUID, uuid);
        values.put(USERNAME, username);
        values.put(SERVER, server);
        values.put(PASSWORD, password);
        values.put(ROSTERVERSION, rosterVersion);
        values.put(OPTIONS, options);
        // Keys are stored as their JSON text, which the private constructor parses back on the
        // next read.
        values.put(KEYS, keys.toString());
        values.put(ORGUNIT, orgUnit);
        values.put(SUB_ORG_TITLE, subOrgTitle);
        values.put(LOCALITY, locality);
        values.put(CUSTSTATUS, customStatus);
        return values;
    }

    public String getJid() {
        // Built on each call; a null username or server appears as "null" in the jid.
        return username + "@" + server;
    }

    /**
     * One roster per account, made on first use; DatabaseBackend.readRoster fills it.
     */
    public Roster getRoster() {
        // Created on first use and then kept, so every caller shares and changes the same Roster.
        if (roster == null) {
            roster = new Roster(this);
        }
        return roster;
    }

    public void setRosterVersion(String rosterVersion) {
        this.rosterVersion = rosterVersion;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Option 1 set means the account is disabled: the service neither connects nor reconnects it.
     */
    public boolean isOptionSet(int option) {
        // option is a bit position, not a mask: option 1 tests 1 << 1 = 2, so options 3 has bits 0
        // and 1 set.
        return (options & (1 << option)) != 0;
    }

    /**
     * Sets or clears only that bit; options 3 with setOption(0, false) becomes 3 & ~1 = 2. The
     * change stays in memory until the account's content values are written.
     */
    public void setOption(int option, boolean value) {
        if (value) {
            options |= 1 << option;
        } else {
            options &= ~(1 << option);
        }
    }

    /**
     * Returns the live object, so a put through it changes this account's keys directly.
     */
    public JSONObject getKeys() {
        return keys;
    }

    /**
     * False when the value could not be kept.
     */
    public boolean setKey(String key, String value) {
        try {
            // JSONObject.put replaces any earlier value for the key, and a null value removes the
            // key.
            keys.put(key, value);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The service calls this before storing a new account. The app sends no chat messages, so
     * there is no off-the-record session to prepare and nothing is done.
     */
    public void initOtrEngine(XmppConnectionService service) {
    }

    public XmppConnection getXmppConnection() {
        return xmppConnection;
    }

    public void setXmppConnection(XmppConnection xmppConnection) {
        this.xmppConnection = xmppConnection;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }
}
