// Stand-in for the SQLCipher library (net.sqlcipher.database): a helper that creates, upgrades
// and opens one database, handing on to android.database.sqlite.SQLiteOpenHelper. The password
// is accepted and not applied (see SQLiteDatabase).
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final AndroidHelper helper;

    private SQLiteDatabase database = null;

    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        this.helper = new AndroidHelper(context, name, factory, version);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }

    /**
     * The password is ignored, so a wrong one never fails here as it would under SQLCipher, and
     * every call returns the same unencrypted database.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        try {
            return handle(helper.getWritableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteDatabase.wrap(e);
        }
    }

    /**
     * One handle per open android database, so the callbacks and the callers share it.
     */
    private synchronized SQLiteDatabase handle(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.getAndroidDatabase() != db) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }

    private final class AndroidHelper extends android.database.sqlite.SQLiteOpenHelper {

        AndroidHelper(Context context, String name,
                      android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(handle(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(handle(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onOpen(handle(db));
        }
    }
}
