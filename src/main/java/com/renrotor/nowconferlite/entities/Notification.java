/*
 * Represents one stored notification: an int type code, a JSON payload, a received time and a read
 * flag. The constructor parses the payload string into a JSONObject. The getters read single keys
 * from it and fall back to "" when a key is missing. fromCursor builds an instance from a database
 * row. getContentValues writes the same four values back under the same column names, so the two
 * stay in step through the column constants.
 */
package com.renrotor.nowconferlite.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {


    public static final String TABLENAME = "notifications";
    public static final String TYPE = "type";
    public static final String JSON_DATA = "json_data";
    public static final String TIME_RECEIVED = "time_received";
    public static final String READ_UNREAD = "read_unread";

    public static final String INST_ID = "instance_id";
    public static final String CONFERENCE_ID = "conference_id";
    public static final String INST_DATE = "instance_date";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String IDP_PRIVILEGE = "idp_privilege";
    public static final String PROMO_ID = "promo_id";
    public static final String IMAGE_URL = "image_url";
    public static final String COUNTRY_DIALER = "country_dialer";

    /**
     * Type codes come in two forms: int constants that can be compared with the int type field,
     * and String constants. Several share the same digit, for example TYPE_REMINDER is 3 and
     * TYPE_CANCEL is "3".
     */
    public static final int TYPE_RESCHEDULE = 1;
    public static final String TYPE_WAKE_UP_DEVICE = "1";
    public static final String TYPE_SCHEDULE = "2";
    public static final int TYPE_REMINDER = 3;
    public static final String TYPE_CANCEL = "3";
    public static final String TYPE_EDIT = "4";
    public static final String TYPE_LOGOUT = "5";
    public static final String TYPE_LOW_BALANCE = "6";
    public static final String TYPE_END_CONFERENCE = "7";
    public static final String TYPE_PAYMENT = "8";
    public static final String TYPE_PROFILE_EDIT = "10";
    public static final String TYPE_SETTINGS_UPDATE = "11";

    public static final int TYPE_CONF_ALLOW_DISALLOW = 7;
    public static final int TYPE_ACCOUNT_EXPIRE = 8;
    public static final int TYPE_CONF_PARTICIPANT_UNAVAIL = 17;
    public static final int TYPE_USER_DELETED = 404;
    public static final int TYPE_USER_MODIFED = 405;

    public static final String TYPE_MISSED = "9";



    /**
     * id stays 0 unless fromCursor finds a positive value for it. time_received has package access
     * and is read elsewhere through getTime_received.
     */
    public int read_unread = 0;
    long time_received;
    public int type, id = 0;
    public JSONObject jsonData;

    /**
     * If json_data is not valid JSON, the stack trace is printed and jsonData stays null. No
     * exception reaches the caller.
     */
    public Notification(int type, String json_data, long time, int read_unread) {
        Log.v("", "time is : " + time);
        this.time_received = time;
        this.type = type;
        this.read_unread = read_unread;
        try {
            jsonData = new JSONObject(json_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads type, payload, time and read flag by column name, but reads id from fixed column index
     * 4. The query's projection must therefore put the id column fifth. A value of 0 or less
     * leaves id at its default of 0.
     */
    public static Notification fromCursor(Cursor cursor) {
        Notification notification = new Notification(cursor.getInt(cursor.getColumnIndex(TYPE)), cursor.getString(cursor.getColumnIndex(JSON_DATA)), cursor.getLong(cursor.getColumnIndex(TIME_RECEIVED)), cursor.getInt(cursor.getColumnIndex(READ_UNREAD)));

        int id = cursor.getInt(4);
        if (id > 0)
            notification.id = id;
        return notification;
    }

    /**
     * Returns "" when the key is absent. The same pattern repeats in the getters below, each for
     * its own key.
     */
    public String getTitle() {
        try {
            return jsonData.getString(TITLE);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getMessage() {
        try {
            return jsonData.getString(MESSAGE);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getConferenceId() {
        try {
            return jsonData.getString(CONFERENCE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Looks up INST_ID, the "instance_id" key, in the payload.
     */
    public String getInsatnceId() {
        try {
            return jsonData.getString(INST_ID);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getInstanceDate() {
        try {
            return jsonData.getString(INST_DATE);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getIdpPrivilege() {
        try {
            return jsonData.getString(IDP_PRIVILEGE);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public long getTime_received() {
        return time_received;
    }

    public int getType() {
        return type;
    }

    /**
     * Writes the four columns that fromCursor reads back. id is not included. The payload is
     * stored as jsonData's serialized text.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(TYPE, type);
        values.put(JSON_DATA, jsonData.toString());
        values.put(TIME_RECEIVED, this.time_received);
        values.put(READ_UNREAD, read_unread);
        return values;
    }
}
