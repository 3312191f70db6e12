/*
 * On each broadcast it receives, registers a call-state listener with TelephonyManager, replacing
 * the listener from the previous broadcast so only the newest stays registered.
 */
package com.renrotor.nowconferlite.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TelephonyReceiver extends BroadcastReceiver {
	private String LOG_TAG = getClass().getSimpleName();
	/**
	 * Static so the reference outlives the receiver object, and a later onReceive can unregister
	 * it.
	 */
	private static PhoneStateListener sListener;

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// The listener of the previous broadcast is removed before a new one is registered.
			TelephonyManager telephony = (TelephonyManager)
					context.getSystemService(Context.TELEPHONY_SERVICE);
			if (sListener != null) telephony.listen(sListener, PhoneStateListener.LISTEN_NONE);
			telephony.listen(sListener = new PhoneStateListener() {

				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					try {
						super.onCallStateChanged(state, incomingNumber);
						// Off-hook breaks out and idle falls through to the end, so no state leads
						// to further action here; exceptions in the callback are only logged.
						switch (state) {
							case TelephonyManager.CALL_STATE_OFFHOOK: {
								break;
							}
							case TelephonyManager.CALL_STATE_IDLE: {
							}
						}
					} catch (Exception ex) {
						Log.e("", "", ex);
					}
				}
			}   , PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception ex) {
			Log.e("", "", ex);
		}
	}
}
