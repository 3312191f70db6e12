/*
 * Tracks an account's connection state: changeStatus filters status updates, connect counts
 * attempts, and getTimeToNextAttempt turns that count and lastConnect into a backoff delay in
 * seconds.
 */
package com.renrotor.nowconferlite.xmpp;

import android.os.PowerManager;
import android.os.SystemClock;

import com.renrotor.nowconferlite.entities.Account;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.services.XmppConnectionService;

import java.net.Socket;

public class XmppConnection implements Runnable {



	protected Account account;

	private static final String LOGTAG = "XmppConnection";

	public long lastPingSent = 0;

	public long lastConnect = 0;



	private PowerManager.WakeLock wakeLock;

	private int attempt = 0;

	public XmppConnection(Account account, XmppConnectionService service) {
		this.account = account;
		this.wakeLock = service.getPowerManager().newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, account.getJid());
	}


	/**
	 * Status 1 resets the attempt count, so the next backoff starts again at 25 seconds.
	 */
	protected void changeStatus(int nextStatus) {
		if (account.getStatus() != nextStatus) {
			// going offline (-1) is only accepted from states 0, 1 and -2
			if ((nextStatus == -1)
					&& (account.getStatus() != 0)
					&& (account.getStatus() != 1)
					&& (account.getStatus() != -2)) {

				return;
			}
			if (nextStatus == 1) {
				attempt = 0;
			}
			account.setStatus(nextStatus);
		}
	}

	@Override
	public void run() {
		connect();
	}




	public void connect() {
		// Each attempt lengthens the delay that getTimeToNextAttempt returns.
		this.attempt++;
	}



	public void disconnect(boolean force) {
		changeStatus(-1);
		Log.d(LOGTAG, "disconnecting");
	}

	public int getTimeToNextAttempt() {
		// Attempt 2 gives 1.5^2*25 = 56 seconds; 20 seconds after lastConnect this returns 36, and
		// it turns negative once the interval has passed.
		int interval = (int) (Math.pow(1.5, attempt) * 25);
		int secondsSinceLast = (int) ((SystemClock.elapsedRealtime() - lastConnect) / 1000);
		return interval - secondsSinceLast;
	}


	/**
	 * Static, so all connections share one socket.
	 */
	public static Socket socket;

	public static Socket getSocketInstance(){
		return socket;
	}


}
