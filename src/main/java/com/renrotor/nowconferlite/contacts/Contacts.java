package com.renrotor.nowconferlite.contacts;

import android.content.Context;

/**
 * Entry point of the phone-book reader. initialize must run once (the application and the service
 * both call it) before getQuery hands out queries.
 */
public final class Contacts {
    private static Context context;

    private Contacts() {
    }

    /**
     * Keeps the application context, so an Activity passed in is not held.
     */
    public static void initialize(Context context) {
        Contacts.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * A new query over the phone book on every call. Throws IllegalStateException before
     * initialize.
     */
    public static Query getQuery() {
        if (context == null) {
            throw new IllegalStateException("Contacts.initialize(Context) has not been called");
        }
        return new Query(context);
    }
}
