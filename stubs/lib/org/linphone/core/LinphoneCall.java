// Stand-in for the SIP engine library (org.linphone.core): one call of the core, outgoing or
// incoming, with its state, the far end's address and both sides' parameters. The core moves the
// state and tells its listeners of each step.
package org.linphone.core;

public class LinphoneCall {

    public enum State {
        IncomingReceived,
        OutgoingInit,
        OutgoingProgress,
        OutgoingRinging,
        Connected,
        StreamsRunning,
        Pausing,
        Paused,
        Updating,
        Error,
        CallEnd,
        CallReleased
    }

    private final LinphoneAddress remoteAddress;
    private final LinphoneCallParams remoteParams;
    private LinphoneCallParams currentParams;
    private State state;

    LinphoneCall(LinphoneAddress remoteAddress, LinphoneCallParams localParams, LinphoneCallParams remoteParams) {
        this.remoteAddress = remoteAddress;
        this.currentParams = localParams;
        this.remoteParams = remoteParams;
    }

    synchronized void setState(State newState) {
        state = newState;
    }

    synchronized void setCurrentParams(LinphoneCallParams params) {
        currentParams = params;
    }

    public synchronized State getState() {
        return state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * What the far end sent; null for an outgoing call.
     */
    public LinphoneCallParams getRemoteParams() {
        return remoteParams;
    }

    public synchronized LinphoneCallParams getCurrentParams() {
        return currentParams;
    }

    boolean isEnded() {
        State s = getState();
        return s == State.CallEnd || s == State.CallReleased || s == State.Error;
    }
}
