// Stand-in for the SQLCipher library (net.sqlcipher): the cursor type its queries return, an
// android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
