// Stand-in for the SIP engine library (org.linphone.core): how the core crosses NATs (STUN/TURN
// server, TURN and ICE switches). Nothing is contacted, so the settings are accepted and ignored.
package org.linphone.core;

public class LinphoneNatPolicy {

    LinphoneNatPolicy() {
    }

    /**
     * Back to no server and every technique off.
     */
    public void clear() {
    }

    public void setStunServer(String server) {
    }

    public void setStunServerUsername(String username) {
    }

    public void enableTurn(boolean enable) {
    }

    public void enableIce(boolean enable) {
    }
}
