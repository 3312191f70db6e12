/*
 * On each broadcast it asks ConnectivityManager for the active network, stores whether that
 * network is connected, and then calls onNetworkAvailable or onNetworkUnavailable on each
 * registered listener.
 */
package com.renrotor.nowconferlite.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Connectivity receiver (android.net.conn.CONNECTIVITY_CHANGE) that tells its listeners when the
 * network becomes available or is lost. A listener added after the first broadcast is told the
 * last known state at once.
 */
public class NetworkStateReceiverRenew extends BroadcastReceiver {

    /**
     * A set, so a listener added twice is stored once.
     */
    private final Set<NetworkStateReceiverListener> listeners = new HashSet<>();
    /**
     * null until the first broadcast arrives.
     */
    private Boolean connected = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent leaves the last state and the listeners untouched.
        if (context == null || intent == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager != null ? manager.getActiveNetworkInfo() : null;
        // A missing ConnectivityManager or no active network counts as disconnected.
        connected = activeNetwork != null && activeNetwork.isConnected();
        notifyStateToAll();
    }

    public void addListener(NetworkStateReceiverListener listener) {
        // add returns false for a listener already present, so only its first addition tells it
        // the state.
        if (listener != null && listeners.add(listener)) {
            notifyState(listener);
        }
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    private void notifyStateToAll() {
        // Iterates over a copy, so a callback may add or remove listeners without a
        // ConcurrentModificationException.
        for (NetworkStateReceiverListener listener : new HashSet<>(listeners)) {
            notifyState(listener);
        }
    }

    private void notifyState(NetworkStateReceiverListener listener) {
        // Before the first broadcast there is no state yet, so the listener is not told anything.
        if (connected == null) {
            return;
        }
        if (connected) {
            listener.onNetworkAvailable();
        } else {
            listener.onNetworkUnavailable();
        }
    }

    public interface NetworkStateReceiverListener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }
}
