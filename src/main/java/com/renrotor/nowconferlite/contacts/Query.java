package com.renrotor.nowconferlite.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A query over the phone book (ContactsContract.Data). include names what each found contact
 * carries; the where methods narrow which contacts are found (several of them must all hold on
 * one and the same phone-book row). A contact is found with all of its included data, also the
 * rows the condition did not match: a contact found by one e-mail still brings its numbers. Only
 * contacts with at least one row of an included kind (number or e-mail; the name alone when
 * nothing else is included) are found.
 */
public final class Query {
    private static final String[] PROJECTION = {
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA2,
            ContactsContract.Data.DATA3,
            ContactsContract.Data.DATA4
    };

    private final Context context;
    private final Set<Contact.Field> include = EnumSet.noneOf(Contact.Field.class);
    private Where where;

    Query(Context context) {
        this.context = context;
    }

    /**
     * Adds to what earlier calls included.
     */
    public Query include(Contact.Field... fields) {
        for (Contact.Field field : fields) {
            include.add(field);
        }
        return this;
    }

    public Query whereGreaterThan(Contact.Field field, Object value) {
        return addWhere(field, Where.greaterThan(field.getColumn(), value));
    }

    public Query whereContains(Contact.Field field, Object value) {
        return addWhere(field, Where.contains(field.getColumn(), value));
    }

    private Query addWhere(Contact.Field field, Where condition) {
        // A condition on numbers or e-mails only holds on rows of that kind.
        if (field.getMimeType() != null) {
            condition = Where.equalTo(ContactsContract.Data.MIMETYPE, field.getMimeType()).and(condition);
        }
        where = where == null ? condition : where.and(condition);
        return this;
    }

    /**
     * Runs on the caller's thread. Without a phone book to read (no provider, no permission) the
     * list is empty.
     */
    public List<Contact> find() {
        List<Contact> result = new ArrayList<Contact>();
        ContentResolver resolver = context.getContentResolver();

        Set<String> mimeTypes = new LinkedHashSet<String>();
        for (Contact.Field field : include) {
            if (field.getMimeType() != null) {
                mimeTypes.add(field.getMimeType());
            }
        }
        if (mimeTypes.isEmpty()) {
            mimeTypes.add(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        }
        Where selection = Where.in(ContactsContract.Data.MIMETYPE, new ArrayList<String>(mimeTypes));

        if (where != null) {
            List<Long> ids = findContactIds(resolver);
            if (ids.isEmpty()) {
                return result;
            }
            selection = selection.and(Where.in(ContactsContract.Data.CONTACT_ID, ids));
        }

        Cursor cursor = query(resolver, PROJECTION, selection.toString());
        if (cursor == null) {
            return result;
        }
        Map<Long, Contact> contacts = new LinkedHashMap<Long, Contact>();
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String mimeType = cursor.getString(1);
                Contact contact = contacts.get(id);
                if (contact == null) {
                    contact = new Contact();
                    contact.setId(id);
                    contacts.put(id, contact);
                }
                if (include.contains(Contact.Field.DisplayName)) {
                    contact.addDisplayName(cursor.getString(2));
                }
                if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    String number = include.contains(Contact.Field.PhoneNumber) ? cursor.getString(3) : null;
                    String normalized = include.contains(Contact.Field.PhoneNormalizedNumber) ? cursor.getString(6) : null;
                    contact.addPhoneNumber(new PhoneNumber(number, PhoneNumber.Type.fromValue(cursor.getInt(4)),
                            cursor.getString(5), normalized));
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.addEmailId(new Email(cursor.getString(3), Email.Type.fromValue(cursor.getInt(4)),
                            cursor.getString(5)));
                }
            }
        } finally {
            cursor.close();
        }
        result.addAll(contacts.values());
        return result;
    }

    /**
     * Ids of the contacts that have a row meeting the where conditions.
     */
    private List<Long> findContactIds(ContentResolver resolver) {
        Set<Long> ids = new LinkedHashSet<Long>();
        Cursor cursor = query(resolver, new String[]{ContactsContract.Data.CONTACT_ID}, where.toString());
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<Long>(ids);
    }

    /**
     * Rows in the order the phone book stored them, so reading an unchanged phone book twice gives
     * equal contacts.
     */
    private Cursor query(ContentResolver resolver, String[] projection, String selection) {
        try {
            return resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, null,
                    ContactsContract.Data._ID + " ASC");
        } catch (SecurityException e) {
            // READ_CONTACTS not granted
            return null;
        }
    }
}
