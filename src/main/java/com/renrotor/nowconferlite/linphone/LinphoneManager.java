package com.renrotor.nowconferlite.linphone;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.renrotor.nowconferlite.ui.LinphoneIncomingActivity;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;

/**
 * Owns the app's SIP core and listens to it. One instance per process: createAndStart makes it,
 * destroy drops it, and getInstance throws while there is none (isInstanciated tells). An incoming
 * call opens LinphoneIncomingActivity, which finds the ringing call through the core or
 * ringingCallPublic; a call holds audio focus while it lasts.
 */
public class LinphoneManager implements LinphoneCoreListener {

    private static final String TAG = "LinphoneManager";

    /**
     * The audio codec kept by enableJustOneAudioCodec: G.711 mu-law, which every SIP server and
     * phone gateway speaks.
     */
    private static final String SINGLE_AUDIO_CODEC = "PCMU";

    private static volatile LinphoneManager instance;

    /**
     * The incoming call that rings now; cleared once it is answered or ends.
     */
    public static LinphoneCall ringingCallPublic;

    /**
     * The same incoming call, kept until it ends (also while it is talked on).
     */
    public static LinphoneCall ringingCallPublic_duplicate;

    private final Context mContext;
    private final AudioManager mAudioManager;
    private LinphoneCore mLc;
    private LinphoneProxyConfig mProxyConfig;
    private boolean mCallGsmON;
    private boolean mDozeModeEnabled;
    private boolean mAudioFocused;
    private int mLastNetworkType = -1;

    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            mAudioFocused = focusChange > 0;
        }
    };

    private LinphoneManager(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Makes the manager and its core; does nothing when they already exist.
     */
    public static synchronized void createAndStart(Context context) {
        if (instance != null) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LinphoneManager manager = new LinphoneManager(appContext);
        try {
            manager.mLc = LinphoneCoreFactory.instance().createLinphoneCore(manager, appContext);
        } catch (LinphoneCoreException e) {
            throw new RuntimeException("Cannot create the SIP core", e);
        }
        LinphonePreferences prefs = LinphonePreferences.instance();
        prefs.setContext(appContext);
        prefs.applyTo(manager.mLc);
        instance = manager;
        manager.updateNetworkReachability();
    }

    public static LinphoneManager getInstance() {
        LinphoneManager manager = instance;
        if (manager != null) {
            return manager;
        }
        throw new RuntimeException("LinphoneManager not instantiated yet");
    }

    public static boolean isInstanciated() {
        return instance != null;
    }

    public static LinphoneCore getLc() {
        return getInstance().mLc;
    }

    public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        LinphoneManager manager = instance;
        return manager == null ? null : manager.mLc;
    }

    /**
     * Ends the calls, drops the registrations and the core, and forgets the manager.
     */
    public static void destroy() {
        LinphoneManager manager;
        synchronized (LinphoneManager.class) {
            manager = instance;
            instance = null;
        }
        if (manager == null) {
            return;
        }
        manager.mLc.destroy();
        manager.abandonAudioFocus();
        ringingCallPublic = null;
        ringingCallPublic_duplicate = null;
    }

    /**
     * Calls `to` (a SIP URI), shown to the far end under `displayName`. Refused while a GSM call is
     * on; a failure is only logged.
     */
    public void newOutgoingCall(String to, String displayName) {
        if (mCallGsmON) {
            Log.w(TAG, "GSM call in progress, not calling " + to);
            return;
        }
        try {
            LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress(to);
            address.setDisplayName(displayName);
            LinphoneCallParams params = mLc.createCallParams(null);
            mLc.inviteAddressWithParams(address, params);
        } catch (LinphoneCoreException e) {
            Log.e(TAG, "Cannot call " + to + ": " + e.getMessage());
        }
    }

    /**
     * Hangs up the current call, if there is one.
     */
    public void terminateCall() {
        LinphoneCall call = mLc.getCurrentCall();
        if (call != null) {
            mLc.terminateCall(call);
        }
    }

    /**
     * Leaves only SINGLE_AUDIO_CODEC enabled (or the first codec, when the core lacks it).
     */
    public void enableJustOneAudioCodec() {
        PayloadType[] codecs = mLc.getAudioCodecs();
        PayloadType keep = null;
        for (PayloadType pt : codecs) {
            if (SINGLE_AUDIO_CODEC.equalsIgnoreCase(pt.getMime())) {
                keep = pt;
            }
        }
        if (keep == null && codecs.length > 0) {
            keep = codecs[0];
        }
        for (PayloadType pt : codecs) {
            try {
                mLc.enablePayloadType(pt, pt == keep);
            } catch (LinphoneCoreException e) {
                Log.e(TAG, "Cannot set codec " + pt + ": " + e.getMessage());
            }
        }
    }

    /**
     * While the device dozes the app gets no network; updateNetworkReachability applies it.
     */
    public void setDozeModeEnabled(boolean enabled) {
        mDozeModeEnabled = enabled;
    }

    /**
     * Tells the core whether the network is usable. A change of network (e.g. Wi-Fi to mobile)
     * makes the core register again on the new one.
     */
    public void updateNetworkReachability() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected() || mDozeModeEnabled) {
            mLc.setNetworkReachable(false);
            mLastNetworkType = -1;
            return;
        }
        if (mLastNetworkType != -1 && mLastNetworkType != info.getType()) {
            mLc.setNetworkReachable(false);
        }
        mLastNetworkType = info.getType();
        mLc.setNetworkReachable(true);
    }

    public void connectivityChanged(ConnectivityManager cm, boolean noConnectivity) {
        if (noConnectivity) {
            mLc.setNetworkReachable(false);
            mLastNetworkType = -1;
        } else {
            updateNetworkReachability();
        }
    }

    public LinphoneProxyConfig getLinphoneProxyConfig() {
        return mProxyConfig;
    }

    public void setProxyConfig(LinphoneProxyConfig proxyConfig) {
        mProxyConfig = proxyConfig;
    }

    public int getAudioManagerMode() {
        return mAudioManager.getMode();
    }

    public boolean isAudioFocused() {
        return mAudioFocused;
    }

    /**
     * Answers a ringing call; false when the core refuses.
     */
    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        try {
            mLc.acceptCallWithParams(call, params);
            return true;
        } catch (LinphoneCoreException e) {
            Log.e(TAG, "Cannot accept call: " + e.getMessage());
            return false;
        }
    }

    /**
     * Call audio to the earpiece instead of the loudspeaker.
     */
    public void routeAudioToReceiver() {
        mLc.enableSpeaker(false);
        mAudioManager.setSpeakerphoneOn(false);
    }

    /**
     * Whether a GSM call is on: while it is, SIP calls are neither placed nor let ring.
     */
    public void setCallGsmON(boolean on) {
        mCallGsmON = on;
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
        Log.i(TAG, "Registration " + cfg.getIdentity() + ": " + state + " " + message);
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        Log.i(TAG, "Call " + call.getRemoteAddress().asString() + ": " + state + " " + message);
        if (state == LinphoneCall.State.IncomingReceived) {
            if (mCallGsmON) {
                lc.terminateCall(call);
                return;
            }
            ringingCallPublic = call;
            ringingCallPublic_duplicate = call;
            requestAudioFocus();
            Intent intent = new Intent(mContext, LinphoneIncomingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if (state == LinphoneCall.State.Connected) {
            if (call == ringingCallPublic) {
                ringingCallPublic = null;
            }
        } else if (state == LinphoneCall.State.OutgoingInit) {
            requestAudioFocus();
        } else if (state == LinphoneCall.State.StreamsRunning) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            BluetoothManager bluetooth = BluetoothManager.getInstance();
            if (bluetooth.isBluetoothHeadsetAvailable()) {
                bluetooth.routeAudioToBluetooth();
            }
        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
            if (call == ringingCallPublic) {
                ringingCallPublic = null;
            }
            if (call == ringingCallPublic_duplicate) {
                ringingCallPublic_duplicate = null;
            }
            if (!hasOtherCall(lc, call)) {
                BluetoothManager.getInstance().stopBluetooth();
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                abandonAudioFocus();
            }
        }
    }

    private static boolean hasOtherCall(LinphoneCore lc, LinphoneCall call) {
        for (LinphoneCall other : lc.getCalls()) {
            if (other != call && other.getState() != LinphoneCall.State.CallEnd
                    && other.getState() != LinphoneCall.State.CallReleased
                    && other.getState() != LinphoneCall.State.Error) {
                return true;
            }
        }
        return false;
    }

    private void requestAudioFocus() {
        if (!mAudioFocused) {
            int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mAudioFocused = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    private void abandonAudioFocus() {
        if (mAudioFocused) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
            mAudioFocused = false;
        }
    }
}
