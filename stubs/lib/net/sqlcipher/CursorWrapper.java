// Stand-in for the SQLCipher library (net.sqlcipher): a net.sqlcipher.Cursor over the
// android.database.Cursor that android.database.sqlite returned.
package net.sqlcipher;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
