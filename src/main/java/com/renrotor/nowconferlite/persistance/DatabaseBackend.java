/*
 * Stores accounts, contacts and notifications in a SQLCipher database named "history" and hands
 * them back as entity objects. One shared instance from getInstance opens the database through the
 * keyed getWritableDatabase override. Every data method here, readers included, goes through that
 * override. onCreate builds the three tables, onOpen turns on foreign keys so removing an account
 * cascades to its contacts, and onUpgrade patches older contact schemas. Entities convert
 * themselves with getContentValues and fromCursor, while the methods here choose the table and
 * where clause and close cursors, except getPermanentContactsCursor. The static encrypt copies an
 * existing database file into a copy keyed with a passphrase and moves it into the original's
 * place.
 */
package com.renrotor.nowconferlite.persistance;

import android.content.Context;

import com.renrotor.nowconferlite.entities.Account;
import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.Notification;
import com.renrotor.nowconferlite.entities.Roster;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseBackend extends SQLiteOpenHelper {

    /**
     * Contacts belong to an account: deleting the accounts row cascades to its contacts once
     * foreign keys are on. UNIQUE(accountUuid, jid) ON CONFLICT REPLACE means inserting a second
     * row for the same account and jid replaces the old row instead of failing.
     */
    private static String CREATE_CONTATCS_STATEMENT = "create table contacts"
            + "(accountUuid TEXT, "
            + "servername TEXT, systemname TEXT,"
            + "jid TEXT,pgpkey TEXT,"
            + "photouri TEXT,options"
            + " INTEGER,"
            + "custstatus TEXT, TEXT,sha1sum TEXT,"
            + "systemaccount INTEGER, "
            + "mobile TEXT,altmobile"
            + " TEXT,added_by TEXT,department"
            + " TEXT,designation TEXT,emp_group"
            + " TEXT,companyname TEXT,emp_type"
            + " TEXT,email_id TEXT,multiRowID"
            + " TEXT,raw_id INTEGER NOT NULL" + ","
            + "employee_id TEXT,"
            + "FOREIGN KEY(accountUuid"
            + ") REFERENCES accounts(uuid"
            + ") ON DELETE CASCADE, UNIQUE(accountUuid, "
            + "jid) ON CONFLICT REPLACE" + ");";

    Gson gson = new Gson();


    /**
     * Shared instance created lazily by getInstance; the constructor stays public, so other
     * helpers over the same file can still be built.
     */
    private static DatabaseBackend instance = null;
    /**
     * Kept so deleteAccount can locate the avatars folder under the app's files directory.
     */
    Context context = null;

    private static final String DATABASE_NAME = "history";
    /**
     * When the stored schema version is lower than this, the helper calls onUpgrade with the
     * stored and current values.
     */
    private static final int DATABASE_VERSION = 12;
    private static final String TAG = "Database Backend";

    public DatabaseBackend(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Synchronized so two threads racing on first use cannot build two helpers; later calls return
     * the first instance and ignore their context argument.
     */
    public static synchronized DatabaseBackend getInstance(Context context) {
        if (DatabaseBackend.instance == null) {
            DatabaseBackend.instance = new DatabaseBackend(context);
        }
        return DatabaseBackend.instance;
    }

    /**
     * Does nothing if no file named dbName exists. Only SQLiteException is caught and printed, so
     * an IOException from creating the temp file reaches the caller.
     */
    public static void encrypt(Context context, String dbName,
                               String passphrase) throws IOException {

        Log.v(TAG, "encrypting old database");
        File plainFile = context.getDatabasePath(dbName);

        try {
            if (plainFile.exists()) {
                // The encrypted copy is built in a temp file in the cache directory and only
                // replaces the original after the export succeeds.
                File tempFile = File.createTempFile("sqlcipherutils", "tmp",
                        context.getCacheDir());

                net.sqlcipher.database.SQLiteDatabase db = net.sqlcipher.database.SQLiteDatabase.openDatabase(
                        plainFile.getAbsolutePath(), "", null,
                        net.sqlcipher.database.SQLiteDatabase.OPEN_READWRITE);

                // Attaches the temp file as a second database keyed with the passphrase, so the
                // export below writes encrypted pages into it.
                db.rawExecSQL(String.format(
                        "ATTACH DATABASE '%s' AS encrypted KEY '%s';",
                        tempFile.getAbsolutePath(), passphrase));
                // sqlcipher_export copies the schema and data of the main database into the
                // attached one.
                db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                db.rawExecSQL("DETACH DATABASE encrypted;");
                // The schema version is read before closing and written onto the new file, so the
                // helper sees the same version after the swap and does not rerun onCreate or
                // onUpgrade.
                int version = db.getVersion();
                db.close();

                db = net.sqlcipher.database.SQLiteDatabase.openDatabase(tempFile.getAbsolutePath(), passphrase, null,net.sqlcipher.database.SQLiteDatabase.OPEN_READWRITE);
                db.setVersion(version);
                db.close();

                // The original is deleted before the rename so the temp file can take its name.
                plainFile.delete();
                tempFile.renameTo(plainFile);
            }
        } catch (SQLiteException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Drops any existing notifications, accounts and contacts tables, then recreates them. Each
     * statement has its own try block, so one failure is printed and the remaining tables are
     * still created.
     */
    @Override
    public void onCreate(net.sqlcipher.database.SQLiteDatabase db) {

        if (db != null) {
            try {
                db.execSQL("DROP TABLE IF EXISTS 'notifications'");
                db.execSQL("DROP TABLE IF EXISTS 'accounts'");
                db.execSQL("DROP TABLE IF EXISTS 'contacts'");
              } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Log.w("DATABSAE BACKEND", "Current db version is " + db.getVersion());
            db.execSQL("PRAGMA foreign_keys=ON;");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Notifications have no declared key; the methods below identify rows by the implicit
        // rowid or by time_received. read_unread is 0 for unread and set to 1 by the update
        // methods.
        String CREATE_NOTIFICATION_STATEMENT = "create table "
                + "notifications (json_data TEXT , " +
                "type INTEGER , " +
                "time_received INTEGER, " +
                "read_unread INTEGER" +
                ");";
        try {
            db.execSQL(CREATE_NOTIFICATION_STATEMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Accounts are keyed by uuid, which contacts reference through the foreign key on
        // accountUuid.
        String CREATE_ACCOUNT_STATEMENT = "create table "
                + "accounts(uuid"
                + " TEXT PRIMARY KEY,username TEXT,"
                + "server TEXT,password TEXT,"
                + "rosterversion TEXT," +

                "options INTEGER, keys TEXT,"
                + "orgunit TEXT ,"
                + "subOrgTitle TEXT ,"
                + "locality TEXT ,"
                + "custstatus TEXT ,"
                + "sha1sum TEXT,"
                + "mobilenumber INTEGER);";

        try {
            db.execSQL(CREATE_ACCOUNT_STATEMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.execSQL(CREATE_CONTATCS_STATEMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onOpen(net.sqlcipher.database.SQLiteDatabase db) {
        super.onOpen(db);
        // Set on every open, outside the helper's transaction, so the cascade from accounts to
        // contacts takes effect.
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    /**
     * Each step runs only when oldVersion equals the exact number tested, not a range. From 1 all
     * contacts are deleted; from 6 raw_id is added; from 7 multiRowID is added. Any other stored
     * version, such as 2 to 5 or 8 to 11, runs no statement here.
     */
    @Override
    public void onUpgrade(net.sqlcipher.database.SQLiteDatabase db, int oldVersion,
                          int newVersion) {

        Log.v(TAG + "-", "on upgrade database called");
        Log.i("oldVersion", oldVersion + "-o-");
        Log.i("newVersion", newVersion + "-n-");
        if (oldVersion == 1 && newVersion >= 1) {
            db.execSQL("delete from contacts");
        }
        if (oldVersion == 6 && newVersion >= 7) {
            db.execSQL("ALTER TABLE contacts ADD COLUMN raw_id INTEGER;");
        }
        if (oldVersion == 7 && newVersion >= 8) {
            db.execSQL("ALTER TABLE contacts ADD COLUMN multiRowID TEXT;");
        }
    }

    /**
     * Returns the new rowid, or -1 if the insert fails.
     */
    public long createNotification(Notification notification) {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        return db.insert("notifications", null, notification.getContentValues());
    }

    public void createAccount(Account account) {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        db.insert("accounts", null, account.getContentValues());
    }

    /**
     * Because of the unique constraint on accountUuid and jid, this also serves as an upsert for
     * an existing contact.
     */
    public void createContact(Contact contact) {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        db.insert("contacts", null, contact.getContentValues());
    }

    /**
     * The argument is matched against time_received, not rowid, so a caller passes the
     * notification's receipt time. Every row with that exact timestamp is deleted.
     */
    public void deleteNoticfication(long id) {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        db.delete("notifications", "time_received=?", new String[]{id + ""});
    }

    /**
     * Returns today's notifications, newest first. rowid is selected as an extra column next to
     * the table columns.
     */
    public ArrayList<Notification> getTodaysNotifications() {

        ArrayList<Notification> list = new ArrayList<Notification>();
        net.sqlcipher.database.SQLiteDatabase db = this.getReadableDatabase();

        // Only hour, minute and second are reset, so milliseconds stay at the current value. At
        // 15:42:10.250 the cutoff is 00:00:00.250 today, and the comparison below is strict.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        Cursor cursor = db.rawQuery("select *,rowid from notifications where time_received > " + today.getTimeInMillis() + " order by time_received desc", null);
        while (cursor.moveToNext()) {

            list.add(Notification.fromCursor(cursor));
        }


        cursor.close();
        return list;
    }


    /**
     * Counts today's rows with read_unread=0 using the same start-of-day cutoff as
     * getTodaysNotifications. Any exception is printed and the method returns 0.
     */
    public int getTodaysUnreadNotificationsCount() {

        int count = 0;

        try {

            net.sqlcipher.database.SQLiteDatabase db = this.getReadableDatabase();

            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);

            Cursor cursor = db.rawQuery("select count(*) as count from notifications where time_received > " + today.getTimeInMillis() + " and read_unread=0", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;


    }

    /**
     * Builds an IN clause with one bound argument per id. For {"E1","E2","E3"} the selection
     * becomes employee_id in (?,?,?) with those three strings bound. The distinct flag collapses
     * repeated mobile numbers, so the list may be shorter than the id array.
     */
    public ArrayList<String> getMobileNumbers(String[] empId) {

        ArrayList<String> list = new ArrayList<String>();
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        StringBuffer employeeString = new StringBuffer();
        String[] args = new String[empId.length];

        // one placeholder per employee id
        for (int k = 0; k < empId.length; k++) {
            if (employeeString.length() > 0)
                employeeString.append(",?");
            else
                employeeString.append("?");
            args[k] = String.valueOf(empId[k]);
        }

        Cursor query = db.query(true, "contacts", new String[]{"mobile"}, "employee_id  in (" + employeeString.toString() + ")", args, null, null, null, null);
        if (query.getCount() > 0) {
            while (query.moveToNext()) {
                list.add(query.getString(query.getColumnIndex("mobile")));
            }
        } else {
            Log.v(TAG, "no mobile number found ");
        }
        query.close();

        return list;

    }

    /**
     * Reads every account row in table order; the result is empty when there are none.
     */
    public List<Account> getAccounts() {

        List<Account> list = new ArrayList<Account>();
        Cursor cursor = getReadableDatabase().query("accounts", null,
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            list.add(Account.fromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Rewrites the row whose uuid matches the account. Exceptions are printed and swallowed, so
     * the caller is not told when the update fails.
     */
    public void updateAccount(Account account) {

        try {
            net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
            String[] args = {account.getUuid()};
            db.update("accounts", account.getContentValues(), "uuid=?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Clears every row of contacts, notifications and accounts whatever account is passed. It then
     * deletes each file directly inside the avatars folder, if that folder exists.
     */
    public void deleteAccount(Account account) {

        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        String[] args = {account.getUuid()};
        db.execSQL("delete from contacts");
        db.execSQL("delete from notifications");
        db.execSQL("delete from accounts");

        File folder = new File(context.getFilesDir().getAbsolutePath()
                + "/avatars/");
        if (folder.exists()) {
            String[] children = folder.list();
            for (String child : children) {
                new File(folder.getPath(), child).delete();
            }
        }

    }


    /**
     * Matches on jid alone, so rows with that jid under every account are removed.
     */
    public void deleteContact(Contact contact) {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        db.delete("contacts", "jid=?", new String[]{contact.getJid()});
    }

    public void deleteGroup(String group) {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        String[] args = {group};
    }

    /**
     * Removes every contact row whose employee_id equals the given string.
     */
    public void deleteContact(String empId) {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        db.delete("contacts", "employee_id=?", new String[]{empId});
    }


    /**
     * The key argument is not used: the helper is always opened with the passphrase fixed in this
     * method. Both no-argument accessors below reach the database through here.
     */
    @Override
    public net.sqlcipher.database.SQLiteDatabase getWritableDatabase(String key) {
        return super.getWritableDatabase("my_secure_key");

    }

    //All methods which are used internally should use the below mentioned methods.
    public net.sqlcipher.database.SQLiteDatabase getWritableDatabase() {
        return this.getWritableDatabase("");
    }

    /**
     * Reads also get the writable database, so readers and writers share the same open handle.
     */
    public net.sqlcipher.database.SQLiteDatabase getReadableDatabase() {
        return this.getWritableDatabase("");
    }


    /**
     * Loads the contacts for the roster's account into the roster one row at a time through
     * initContact.
     */
    public void readRoster(Roster roster) {
        net.sqlcipher.database.SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("contacts", null, "accountUuid"
                        + "=?", new String[]{roster.getAccount().getUuid()}, null, null,
                null);
        while (cursor.moveToNext()) {
            roster.initContact(Contact.fromCursor(cursor));
        }
        cursor.close();
    }

    /**
     * Returns the number of contact rows, or 0 if no cursor comes back.
     */
    public int readContacts() {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM contacts", null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }

    /**
     * Returns every contact row, in table order. The list is empty when the table is empty; null
     * only when the query yields no cursor.
     */
    public ArrayList<Contact> getContacts() {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor = db.rawQuery("SELECT * FROM contacts", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(Contact.fromCursor(cursor));
            }
            cursor.close();
            return contacts;
        }
        return null;
    }
    /**
     * Looks up the first contact with this employee_id and returns its display name. It falls back
     * to value when no row matches or the name is null or empty; for example, uid "E9" with no row
     * returns value unchanged.
     */
    public String getContactDisplayName(String uid,String value) {
        String returnval=value;
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        Contact c=null;
        Cursor cursor = db.query("contacts", null, "employee_id"
                + "=?", new String[]{uid}, null, null,
                null);
        Log.v("Cursor size=",cursor.getCount()+"  "+value);
        if (cursor != null && cursor.getCount()>0) {
            cursor.moveToFirst();
            c=Contact.fromCursor(cursor);
            if(c!=null && c.getDisplayName()!=null &&  c.getDisplayName().length()!=0 )
                returnval=c.getDisplayName();
        }
        if (cursor != null)
            cursor.close();
        Log.v("Returned Name=",returnval+"is C null"+(c==null));
        return returnval;
    }
    /**
     * True only when the first contact with this employee_id has a non-null, non-empty display
     * name. A matching row with a blank name gives false.
     */
    public boolean containsContactName(String uid) {
        String returnval=null;
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        Contact c=null;
        Cursor cursor = db.query("contacts", null, "employee_id"
                + "=?", new String[]{uid}, null, null,
                null);
        if (cursor != null && cursor.getCount()>0) {
            cursor.moveToFirst();
            c=Contact.fromCursor(cursor);
            if(c!=null && c.getDisplayName()!=null &&  c.getDisplayName().length()!=0 )
                returnval=c.getDisplayName();
        }
        if (cursor != null)
            cursor.close();
        return (returnval!=null);
    }

    /**
     * Permanent contacts are the rows whose emp_type is exactly "P".
     */
    public ArrayList<Contact> getPermanentContacts() {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor = db.query("contacts", null, "emp_type"
                + "=?", new String[]{"P"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(Contact.fromCursor(cursor));
            }
            cursor.close();
            return contacts;
        }
        cursor.close();
        return null;
    }

    /**
     * Returns the open cursor over the "P" rows; the caller owns it and must close it.
     */
    public Cursor getPermanentContactsCursor() {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor = db.query("contacts", null, "emp_type"
                + "=?", new String[]{"P"}, null, null, null);

        return cursor;
    }

    /**
     * Returns the first contact with this employee_id, or null when none exists.
     */
    public Contact getContactFromEmployeeId(String employeeId) {
        net.sqlcipher.database.SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("contacts", null, "employee_id"
                + "=?", new String[]{employeeId}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            Contact contact = Contact.fromCursor(cursor);
            cursor.close();
            return contact;
        }
    }

    /**
     * Returns the first contact whose email_id matches exactly, or null when none matches or the
     * query throws.
     */
    public Contact getContactFromEmailId(String emailId) {
        Cursor cursor = null;
        Contact contact = null;
        try {
            net.sqlcipher.database.SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("contacts", null, "email_id"
                    + "=?", new String[]{emailId}, null, null, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            } else {
                cursor.moveToFirst();
                contact = Contact.fromCursor(cursor);
                cursor.close();
                return contact;
            }
        } catch (Exception e) {
            // failures are ignored; the cursor is released if it was opened
            if(cursor != null)
                cursor.close();
        }
        return contact;
    }

    /**
     * Inputs shorter than 8 characters return null without querying. The leading % makes LIKE
     * match any stored mobile that ends with the given digits: "98765432" matches "+9198765432".
     * Only the first match is returned, and any % or _ in the input also acts as a wildcard.
     */
    public Contact getContactFromMobileNumber(String mobileNumber) {
        if (mobileNumber.length() < 8) {
            return null;
        }
        mobileNumber = "%" + (mobileNumber);
        net.sqlcipher.database.SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("contacts", null, "mobile"
                + " like ?", new String[]{mobileNumber}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            Contact contact = Contact.fromCursor(cursor);
            cursor.close();
            return contact;
        }
    }

    /**
     * Finds a contact by jid. Empty input returns null, and any exception is printed and yields
     * null.
     */
    public Contact getContactFromUserId(String userId) {
        Contact contact = null;
try {
    if (userId.length() < 1) {
        return null;
    }
    net.sqlcipher.database.SQLiteDatabase db = this.getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from contacts where jid=?", new String[]{userId});
    if (cursor.getCount() == 0) {
        cursor.close();
        return null;
    }
    cursor.moveToFirst();
    contact = Contact.fromCursor(cursor);
    cursor.close();
}catch(Exception e){
    e.printStackTrace();
}
        return contact;
    }

    /**
     * Copies the roster's version onto its account and persists it through updateAccount, so
     * failures are swallowed there.
     */
    public void writeRoster(Roster roster) {
        Account account = roster.getAccount();
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();

        account.setRosterVersion(roster.getVersion());
        updateAccount(account);
    }

    /**
     * Returns the account with this uuid, or null when no row matches.
     */
    public Account findAccountByUuid(String uuid) {
        Cursor cursor = getReadableDatabase().query("accounts", null,
                "uuid=?", new String[]{uuid}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            Account account = Account.fromCursor(cursor);
            cursor.close();
            return account;
        }
    }

    /**
     * Marks one notification read by its rowid, the extra column selected in
     * getTodaysNotifications.
     */
    public void updateNotification(long id) {
        try {
            net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("update notifications set read_unread=1 where " + "rowid = " + id);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * idList is pasted verbatim inside IN (...), so it must be a comma-separated list of rowids
     * such as "3,7,12". An empty or malformed list makes the statement fail, and the failure is
     * printed and swallowed.
     */
    public void updateNotificationBulk(String idList) {
        try {
            net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("update notifications set read_unread=1 where " + "rowid IN (" + idList + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates the row matching both the contact's account uuid and jid. Exceptions are printed and
     * swallowed.
     */
    public void updateContact(Contact contact) {
        try {
            net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
            String[] args = {contact.getAccount().getUuid(), contact.getJid()};
            db.update("contacts", contact.getContentValues(), "accountUuid"
                    + "=? AND jid=?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same update as updateContact, but returns the number of rows changed (0 when no row matches
     * account and jid) and lets exceptions reach the caller.
     */
    public int updateContactRenew(Contact contact) {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        String[] args = {contact.getAccount().getUuid(), contact.getJid()};
        return db.update("contacts", contact.getContentValues(), "accountUuid"
                + "=? AND jid=?", args);
    }

    /**
     * Same insert as createContact; the unique constraint replaces an existing row for the same
     * account and jid.
     */
    public void insertContact(Contact contact) {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        db.insert("contacts", null, contact.getContentValues());
    }

    /**
     * True only for a non-null list with at least one element.
     */
    private <E> boolean checkListSize(List<E> collection) {
        if (collection != null) {
            if (collection.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the single contact matching both account uuid and jid; other accounts' rows with the
     * same jid stay.
     */
    public void deleteContacts(String accountuid, String jid) {
        net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
        String[] args = {accountuid, jid};
        db.delete("contacts", "accountUuid=? AND jid=?",
                args);
    }

    /**
     * Cutoff is the same wall-clock time yesterday. Called at 10:00, it deletes notifications
     * received before 10:00 the previous day. The comparison is strict, and failures are printed
     * and ignored.
     */
    public void deleteAllPreviousNotification() {

        try {
            net.sqlcipher.database.SQLiteDatabase db = this.getWritableDatabase();
            Calendar today = Calendar.getInstance();
            today.add(Calendar.DATE, -1);
            db.delete("notifications", "time_received< ?", new String[]{"" + today.getTimeInMillis()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
