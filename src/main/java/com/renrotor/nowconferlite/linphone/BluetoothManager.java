package com.renrotor.nowconferlite.linphone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.renrotor.nowconferlite.entities.NowConferApplication;

/**
 * Call audio over a Bluetooth headset. initBluetooth looks up the device's Bluetooth adapter; from
 * then on LinphoneManager sends a running call's audio to a connected headset (SCO link) and takes
 * it back when the last call ends.
 */
public class BluetoothManager {

    private static final String TAG = "BluetoothManager";

    private static BluetoothManager instance;

    private BluetoothAdapter mAdapter;
    private AudioManager mAudioManager;
    private boolean mScoOn;

    private BluetoothManager() {
    }

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    public synchronized void initBluetooth() {
        Context context = NowConferApplication.getContext();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter == null) {
            Log.i(TAG, "No Bluetooth on this device");
        }
    }

    /**
     * True when initBluetooth ran and a headset is connected now.
     */
    public synchronized boolean isBluetoothHeadsetAvailable() {
        if (mAdapter == null) {
            return false;
        }
        try {
            return mAdapter.isEnabled()
                    && mAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            Log.w(TAG, "No Bluetooth permission: " + e.getMessage());
            return false;
        }
    }

    public synchronized void routeAudioToBluetooth() {
        if (mAudioManager == null || mScoOn) {
            return;
        }
        mAudioManager.setBluetoothScoOn(true);
        mAudioManager.startBluetoothSco();
        mScoOn = true;
    }

    public synchronized void stopBluetooth() {
        if (mAudioManager == null || !mScoOn) {
            return;
        }
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);
        mScoOn = false;
    }
}
