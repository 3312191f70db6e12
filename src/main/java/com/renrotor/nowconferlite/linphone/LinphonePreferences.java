/*
 * Every setter writes its value to the default shared preferences with apply() and then, if core()
 * returns a core, pushes the same value into it at once. Getters read the same keys back with
 * fixed defaults. applyTo re-reads the stored values for a core made later, using the same getters
 * and the shared credential helper, so a new core and a live one end up configured alike. Context
 * comes from setContext or, before that, from the application. Auto-start alone goes through the
 * engine's config file instead of shared preferences.
 */
package com.renrotor.nowconferlite.linphone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renrotor.nowconferlite.entities.NowConferApplication;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LpConfig;

/**
 * The SIP settings, kept in the app's default shared preferences under "linphone_*" keys. Settings
 * that the running core uses (incoming timeout, video, STUN server, TURN, ICE) are also applied to
 * the manager's core when there is one; LinphoneManager applies the stored ones to a new core.
 * auto_start lives in the engine's config file (files/.linphonerc, [app] auto_start), where
 * BootReceiver reads it.
 */
public class LinphonePreferences {

    /**
     * Each setter below writes one of these keys, and its getter or applyTo reads it back with a
     * default.
     */
    private static final String KEY_STUN_SERVER = "linphone_stun_server";
    private static final String KEY_TURN_ENABLED = "linphone_turn_enabled";
    private static final String KEY_TURN_USERNAME = "linphone_turn_username";
    private static final String KEY_TURN_PASSWORD = "linphone_turn_password";
    private static final String KEY_DEBUG = "linphone_debug";
    private static final String KEY_INCOMING_TIMEOUT = "linphone_incoming_timeout";
    private static final String KEY_VIDEO = "linphone_video_enabled";
    private static final String KEY_FRIENDS_STORAGE = "linphone_friends_storage";
    private static final String KEY_FRIENDLIST_SUBSCRIPTION = "linphone_friendlist_subscription";
    private static final String KEY_BACKGROUND_MODE = "linphone_background_mode";
    private static final String KEY_ICE = "linphone_ice_enabled";
    private static final String KEY_IP_ADDRESS = "linphone_ip_address";
    private static final String KEY_AUTO_ACCEPT_VIDEO = "linphone_auto_accept_video";

    /**
     * Used while no timeout has been stored, so a fresh install rings for 30 seconds.
     */
    private static final int DEFAULT_INCOMING_TIMEOUT = 30;

    /**
     * Made lazily by instance(); the synchronized accessor keeps two threads from each creating
     * one.
     */
    private static LinphonePreferences instance;

    /**
     * Null until setContext is called, in which case getContext falls back to the application.
     */
    private Context mContext;

    private LinphonePreferences() {
    }

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    public void setContext(Context context) {
        // Keeps the application context when there is one, so this process-wide singleton does not
        // hold on to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private Context getContext() {
        // prefs() and config() both go through here, so they work before setContext has been
        // called.
        return mContext != null ? mContext : NowConferApplication.getContext();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    private LpConfig config() {
        // Opens the engine config file in the app's files directory afresh on each call.
        return LinphoneCoreFactory.instance().createLpConfig(getContext().getFilesDir().getAbsolutePath() + "/.linphonerc");
    }

    private static LinphoneCore core() {
        // Setters treat a null result as no live core and then only store the value.
        return LinphoneManager.getLcIfManagerNotDestroyedOrNull();
    }

    /**
     * Puts the stored settings that a core uses into a new core.
     */
    void applyTo(LinphoneCore lc) {
        SharedPreferences p = prefs();
        // Reads through the getters, so the same defaults apply here as for callers: 30 seconds
        // and video off.
        lc.setIncomingTimeout(getIncTimeout());
        // The same stored flag is passed for both arguments.
        lc.enableVideo(isVideoEnabled(), isVideoEnabled());
        // A missing key gives a null STUN server, and TURN and ICE both default to off.
        lc.getNatPolicy().setStunServer(p.getString(KEY_STUN_SERVER, null));
        lc.getNatPolicy().enableTurn(p.getBoolean(KEY_TURN_ENABLED, false));
        lc.getNatPolicy().enableIce(p.getBoolean(KEY_ICE, false));
        // Shared with the TURN setters, so a new core and a live core get their credentials the
        // same way.
        applyTurnCredentials(lc);
    }

    private void applyTurnCredentials(LinphoneCore lc) {
        SharedPreferences p = prefs();
        String username = p.getString(KEY_TURN_USERNAME, null);
        // The username is set even when null; auth info is added only when a username exists, with
        // the stored password (null if unset) and the last two arguments null.
        lc.getNatPolicy().setStunServerUsername(username);
        if (username != null) {
            lc.addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo(username,
                    p.getString(KEY_TURN_PASSWORD, null), null, null));
        }
    }

    public void setStunServer(String server) {
        // apply() writes to disk later, but the in-memory preferences hold the new value at once,
        // so a getter called next reads it.
        prefs().edit().putString(KEY_STUN_SERVER, server).apply();
        LinphoneCore lc = core();
        // With no live core the value is only stored, and applyTo puts it into the next core.
        if (lc != null) {
            lc.getNatPolicy().setStunServer(server);
        }
    }

    public void setTurnEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_TURN_ENABLED, enabled).apply();
        LinphoneCore lc = core();
        if (lc != null) {
            lc.getNatPolicy().enableTurn(enabled);
        }
    }

    public void setTurnUsername(String username) {
        prefs().edit().putString(KEY_TURN_USERNAME, username).apply();
        LinphoneCore lc = core();
        if (lc != null) {
            // Re-applies both username and password, so changing either one updates the core.
            applyTurnCredentials(lc);
        }
    }

    public void setTurnPassword(String password) {
        prefs().edit().putString(KEY_TURN_PASSWORD, password).apply();
        LinphoneCore lc = core();
        if (lc != null) {
            applyTurnCredentials(lc);
        }
    }

    public void setDebugEnabled(boolean enabled) {
        // Only stored; nothing here pushes it to the core.
        prefs().edit().putBoolean(KEY_DEBUG, enabled).apply();
    }

    public boolean isDebugEnabled() {
        return prefs().getBoolean(KEY_DEBUG, false);
    }

    /**
     * Seconds an incoming call may ring before it ends by itself.
     */
    public void setIncTimeout(int seconds) {
        prefs().edit().putInt(KEY_INCOMING_TIMEOUT, seconds).apply();
        LinphoneCore lc = core();
        if (lc != null) {
            lc.setIncomingTimeout(seconds);
        }
    }

    public int getIncTimeout() {
        // Returns 30 when the key was never set.
        return prefs().getInt(KEY_INCOMING_TIMEOUT, DEFAULT_INCOMING_TIMEOUT);
    }

    public void enableVideo(boolean enabled) {
        prefs().edit().putBoolean(KEY_VIDEO, enabled).apply();
        LinphoneCore lc = core();
        if (lc != null) {
            lc.enableVideo(enabled, enabled);
        }
    }

    public boolean isVideoEnabled() {
        return prefs().getBoolean(KEY_VIDEO, false);
    }

    public void disableFriendsStorage() {
        prefs().edit().putBoolean(KEY_FRIENDS_STORAGE, false).apply();
    }

    public void enabledFriendlistSubscription(boolean enabled) {
        prefs().edit().putBoolean(KEY_FRIENDLIST_SUBSCRIPTION, enabled).apply();
    }

    /**
     * Whether the SIP service starts with the device (read by BootReceiver).
     */
    public void setAutoStart(boolean autoStart) {
        LpConfig config = config();
        // Goes to the engine config under section app, key auto_start, rather than shared
        // preferences; sync() writes it to the file so a reader after boot sees it.
        config.setBool("app", "auto_start", autoStart);
        config.sync();
    }

    /**
     * Whether LinphoneService keeps running in the background (restarted after being killed).
     */
    public void setBackgroundModeEnabled(boolean enabled) {
        // Read by LinphoneService.onStartCommand to pick START_STICKY, so a change only takes
        // effect on a later start.
        prefs().edit().putBoolean(KEY_BACKGROUND_MODE, enabled).apply();
    }

    public boolean isBackgroundModeEnabled() {
        return prefs().getBoolean(KEY_BACKGROUND_MODE, false);
    }

    public void setIceEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_ICE, enabled).apply();
        LinphoneCore lc = core();
        if (lc != null) {
            lc.getNatPolicy().enableIce(enabled);
        }
    }

    /**
     * The local IP address the last registration was made from.
     */
    public String getIpAddress() {
        return prefs().getString(KEY_IP_ADDRESS, null);
    }

    public void setIpAddress(String ipAddress) {
        // Only stored; it is not sent to the core.
        prefs().edit().putString(KEY_IP_ADDRESS, ipAddress).apply();
    }

    /**
     * The id this device gets pushes under: the app's push token.
     */
    public String getPushNotificationRegistrationID() {
        // Comes from the app's secured preferences rather than these SIP settings, with the call's
        // default when no token is stored.
        return NowConferApplication.getSecuredSharedPreferences().getString("device_token", "");
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        // False while the key is unset.
        return prefs().getBoolean(KEY_AUTO_ACCEPT_VIDEO, false);
    }
}
