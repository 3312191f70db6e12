// Stand-in for the SIP engine library (org.linphone.core): how the core crosses NATs (STUN/TURN
// server, TURN and ICE switches). Plain settings; nothing is contacted.
package org.linphone.core;

public class LinphoneNatPolicy {

    private String stunServer;
    private boolean turnEnabled;
    private boolean iceEnabled;

    LinphoneNatPolicy() {
    }

    /**
     * Back to no server and every technique off.
     */
    public synchronized void clear() {
        stunServer = null;
        turnEnabled = false;
        iceEnabled = false;
    }

    public synchronized void setStunServer(String server) {
        stunServer = server;
    }

    public synchronized String getStunServer() {
        return stunServer;
    }

    public synchronized void enableTurn(boolean enable) {
        turnEnabled = enable;
    }

    public synchronized boolean turnEnabled() {
        return turnEnabled;
    }

    public synchronized void enableIce(boolean enable) {
        iceEnabled = enable;
    }

    public synchronized boolean iceEnabled() {
        return iceEnabled;
    }
}
