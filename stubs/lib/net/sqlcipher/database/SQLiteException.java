// Stand-in for the SQLCipher library (net.sqlcipher.database): the error of a failed SQLite
// call, made from android.database.sqlite's error.
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
