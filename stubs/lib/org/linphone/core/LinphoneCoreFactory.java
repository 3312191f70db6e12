// Stand-in for the SIP engine library (org.linphone.core): the entry point that makes cores,
// addresses, credentials and config files, and holds the engine's debug logging switch (when on,
// every registration and call step of every core is written to logcat under the given tag).
package org.linphone.core;

import android.content.Context;
import android.util.Log;

public class LinphoneCoreFactory {

    private static LinphoneCoreFactory instance;

    private boolean debugEnabled;
    private String debugTag = "LinphoneCore";

    private LinphoneCoreFactory() {
    }

    public static synchronized LinphoneCoreFactory instance() {
        if (instance == null) {
            instance = new LinphoneCoreFactory();
        }
        return instance;
    }

    /**
     * A new core that tells `listener` of its events. The stand-in keeps nothing of the context.
     */
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Context context) throws LinphoneCoreException {
        return new LinphoneCore(listener);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String password, String realm, String domain) {
        return new LinphoneAuthInfo(username, password, domain);
    }

    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
        return LinphoneAddress.parse(address);
    }

    /**
     * The config file at `path` (read now if it exists; written by sync()).
     */
    public LpConfig createLpConfig(String path) {
        return new LpConfig(path);
    }

    public synchronized void setDebugMode(boolean enable, String tag) {
        debugEnabled = enable;
        if (tag != null) {
            debugTag = tag;
        }
    }

    /**
     * Log collection (keeping the engine's log in files for upload): the stand-in keeps no log
     * files, so the switch changes nothing.
     */
    public void enableLogCollection(boolean enable) {
    }

    synchronized void log(String message) {
        if (debugEnabled) {
            Log.i(debugTag, message);
        }
    }
}
