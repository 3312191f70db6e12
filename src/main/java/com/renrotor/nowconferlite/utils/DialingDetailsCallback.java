package com.renrotor.nowconferlite.utils;

/**
 * Receives the numbers Config.getDialingDetails finds for the signed-in user: the mobile number,
 * the landline number and the text that describes how the user is dialled.
 */
public interface DialingDetailsCallback {

    void getDialingDetails(String number, String landline_number, String dialer_text);
}
