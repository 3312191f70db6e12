package com.renrotor.nowconferlite.contacts;

import android.provider.ContactsContract;

/**
 * One phone number of a phone-book contact: the number as typed, and the E.164 form the phone
 * book keeps beside it (null when the phone book has none). The app also builds numbers for
 * enterprise and recent contacts, with label "enterprise".
 */
public class PhoneNumber {
    /**
     * The phone-book kinds of number; a kind not listed here reads as OTHER.
     */
    public enum Type {
        CUSTOM(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM),
        HOME(ContactsContract.CommonDataKinds.Phone.TYPE_HOME),
        MOBILE(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE),
        WORK(ContactsContract.CommonDataKinds.Phone.TYPE_WORK),
        OTHER(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        static Type fromValue(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return OTHER;
        }
    }

    private final String number;
    private final Type type;
    private final String label;
    private final String normalizedNumber;

    public PhoneNumber(String number, Type type, String normalizedNumber) {
        this(number, type, null, normalizedNumber);
    }

    public PhoneNumber(String number, Type type, String label, String normalizedNumber) {
        this.number = number;
        this.type = type;
        this.label = label;
        this.normalizedNumber = normalizedNumber;
    }

    public String getNumber() {
        return number;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhoneNumber)) {
            return false;
        }
        PhoneNumber other = (PhoneNumber) o;
        return Email.same(number, other.number) && type == other.type && Email.same(label, other.label)
                && Email.same(normalizedNumber, other.normalizedNumber);
    }

    @Override
    public int hashCode() {
        int result = number != null ? number.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (normalizedNumber != null ? normalizedNumber.hashCode() : 0);
        return result;
    }
}
