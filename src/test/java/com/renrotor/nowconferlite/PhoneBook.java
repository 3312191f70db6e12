package com.renrotor.nowconferlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

/**
 * The device's phone book for the tests (Robolectric has no contacts provider): the data rows of ContactsContract
 * (one per name, number or e-mail of a contact) in an in-memory SQLite table, served under the contacts authority so
 * that the app reads them through its own contacts package.
 */
public class PhoneBook extends ContentProvider {

    private SQLiteDatabase db;
    private long nextContact = 1;

    /** Registers the phone book with the device; call before the app starts. */
    public static PhoneBook install() {
        return Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with its numbers (mobile) and e-mails (home); returns its id. */
    public long add(String name, String[] numbers, String... emails) {
        long id = nextContact++;
        for (String number : numbers) {
            // the phone book keeps the number's E.164 form beside it when it has one, as a US device does
            row(id, name, Phone.CONTENT_ITEM_TYPE, number, Phone.TYPE_MOBILE, PhoneNumberUtils.formatNumberToE164(number, "US"));
        }
        for (String email : emails) {
            row(id, name, Email.CONTENT_ITEM_TYPE, email, Email.TYPE_HOME, null);
        }
        return id;
    }

    private void row(long contact, String name, String mimeType, String data1, int type, String data4) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, contact);
        values.put(ContactsContract.Data.DISPLAY_NAME, name);
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        values.put(ContactsContract.Data.DATA1, data1);
        values.put(ContactsContract.Data.DATA2, type);
        values.put(ContactsContract.Data.DATA4, data4);
        values.put(ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP, System.currentTimeMillis());
        db.insert("data", null, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, mimetype TEXT,"
                + " data1 TEXT, data2 INTEGER, data3 TEXT, data4 TEXT, contact_last_updated_timestamp INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("data", projection, selection, args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
