/*
 * Holds one e-mail address with its kind and optional label as an unchanging value. Type turns the
 * provider's integer kind into a constant, and equals and hashCode use all three fields. equals
 * checks them null-safely through same, which PhoneNumber and Contact also call.
 */
package com.renrotor.nowconferlite.contacts;

import android.provider.ContactsContract;

/**
 * One e-mail address of a phone-book contact (or one the app builds for an enterprise or a recent
 * contact, with label "enterprise").
 */
public class Email {
    /**
     * The phone-book kinds of address; a kind the provider adds later reads as OTHER.
     */
    public enum Type {
        CUSTOM(ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM),
        HOME(ContactsContract.CommonDataKinds.Email.TYPE_HOME),
        WORK(ContactsContract.CommonDataKinds.Email.TYPE_WORK),
        MOBILE(ContactsContract.CommonDataKinds.Email.TYPE_MOBILE),
        OTHER(ContactsContract.CommonDataKinds.Email.TYPE_OTHER);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Scans the five constants in order and returns OTHER instead of null when none matches,
         * so a type read from the phone book can be compared with == without a null check.
         */
        static Type fromValue(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return OTHER;
        }
    }

    private final String address;
    private final Type type;
    private final String label;

    public Email(String address, Type type) {
        // Leaves label null, and such an Email is not equal to one with a label even when address
        // and type are the same.
        this(address, type, null);
    }

    public Email(String address, Type type, String label) {
        this.address = address;
        this.type = type;
        this.label = label;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Email)) {
            return false;
        }
        Email other = (Email) o;
        // The address test is exact and case-sensitive; matchEmailsAndEmailId in Config is where
        // case is ignored. Type uses == because each enum constant exists once.
        return same(address, other.address) && type == other.type && same(label, other.label);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields that equals compares, so equal e-mails hash equal; a null
        // field adds 0.
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }

    /**
     * Null-safe equality: true when both are null, false when only a is null, otherwise
     * a.equals(b).
     */
    static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
