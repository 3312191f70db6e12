// Stand-in for the SIP engine library (org.linphone.core): the SIP core. Plain in-memory state in
// place of a device's telephony; nothing goes on the network.
//
// Registration: a proxy config registers at once when it is added with registration on
// (addProxyConfig), refreshed (refreshRegisters, network reachable again) or edited (edit/done).
// It reaches RegistrationOk for a complete account: an identity with a user and a domain, a
// registrar address whose transport is enabled in getSignalingTransportPorts() (port 0 = off; TLS
// is not offered), an auth info for that user (same domain, or no domain given) with a non-empty
// password, and the network reachable. Anything short of that ends in RegistrationFailed. An
// expiry of 0, registration switched off, clearProxyConfigs and destroy drop a registration
// (RegistrationCleared); losing the network drops it too (RegistrationNone). Each step goes to the
// listeners' registrationState.
//
// Calls: inviteAddressWithParams places a call (OutgoingInit, OutgoingProgress, OutgoingRinging);
// acceptCallWithParams answers a ringing one (Connected, StreamsRunning); terminateCall ends any
// (CallEnd, CallReleased); pauseAllCalls pauses running ones (Pausing, Paused); updateCall on a
// running call renegotiates (Updating, StreamsRunning). A ringing call not answered within
// getIncomingTimeout() seconds ends by itself (on the main looper). Each step goes to the
// listeners' callState, on the thread that caused it.
//
// Network settings (DNS servers, RTP port range, video multicast) are accepted and ignored, since
// nothing goes on the network; keep-alive and the user agent show in the debug log.
//
// The host (standing for the far end and the SIP server) drives the other side with one public
// method:
//   receiveCall(String from, Map<String, String> headers)
//       an INVITE from the SIP address `from` reaches this device. The call rings
//       (IncomingReceived) and its SIP headers are readable as
//       call.getRemoteParams().getCustomHeader(name) (e.g. "X-PH-instid", "X-PH-confName").
//       It rings only while a proxy config is registered and fewer than getMaxCalls() calls
//       exist; otherwise nothing reaches the device and null is returned.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {

    public enum RegistrationState {
        RegistrationNone,
        RegistrationProgress,
        RegistrationOk,
        RegistrationCleared,
        RegistrationFailed
    }

    /**
     * SIP listening ports per transport: 0 switches a transport off, -1 lets the core pick a port.
     */
    public static class Transports {
        public int udp;
        public int tcp;

        Transports(int udp, int tcp) {
            this.udp = udp;
            this.tcp = tcp;
        }
    }

    private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<LinphoneCoreListener>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<LinphoneProxyConfig>();
    private LinphoneProxyConfig defaultProxyConfig;
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<LinphoneAuthInfo>();
    private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
    private final PayloadType[] audioCodecs = {
            new PayloadType("opus", 48000),
            new PayloadType("PCMU", 8000),
            new PayloadType("PCMA", 8000)
    };
    private final Set<PayloadType> enabledCodecs = new HashSet<PayloadType>();
    private final LinphoneNatPolicy natPolicy = new LinphoneNatPolicy();
    private Transports transports = new Transports(5060, 5060);
    private boolean networkReachable = true;
    private int maxCalls = 10;
    private int incomingTimeout = 30;
    private boolean speakerEnabled;
    private boolean videoEnabled;
    private String userAgent = "";
    private boolean destroyed;
    private Handler handler;

    LinphoneCore(LinphoneCoreListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        for (PayloadType pt : audioCodecs) {
            enabledCodecs.add(pt);
        }
    }

    // ---- listeners

    public void addListener(LinphoneCoreListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    // ---- settings

    public synchronized boolean isNetworkReachable() {
        return networkReachable;
    }

    /**
     * Network back: every proxy config registers again. Network lost: registrations are gone.
     */
    public synchronized void setNetworkReachable(boolean reachable) {
        if (reachable == networkReachable) {
            return;
        }
        networkReachable = reachable;
        log("network reachable: " + reachable);
        for (LinphoneProxyConfig cfg : new ArrayList<LinphoneProxyConfig>(proxyConfigs)) {
            if (reachable) {
                applyRegistration(cfg);
            } else if (cfg.getState() != RegistrationState.RegistrationNone) {
                notifyRegistration(cfg, RegistrationState.RegistrationNone, "Network is unreachable");
            }
        }
    }

    public synchronized Transports getSignalingTransportPorts() {
        return new Transports(transports.udp, transports.tcp);
    }

    public synchronized void setSignalingTransportPorts(Transports ports) {
        if (ports != null) {
            transports = new Transports(ports.udp, ports.tcp);
        }
    }

    public synchronized int getMaxCalls() {
        return maxCalls;
    }

    public synchronized void setMaxCalls(int max) {
        maxCalls = max;
    }

    /**
     * Seconds a call may ring before it ends by itself; 0 or less never ends it.
     */
    public synchronized int getIncomingTimeout() {
        return incomingTimeout;
    }

    public synchronized void setIncomingTimeout(int seconds) {
        incomingTimeout = seconds;
    }

    public synchronized void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
    }

    public synchronized boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public void enableKeepAlive(boolean enable) {
        log("keep-alive " + (enable ? "on" : "off"));
    }

    public synchronized void enableVideo(boolean capture, boolean display) {
        videoEnabled = capture || display;
    }

    public void enableVideoMulticast(boolean enable) {
    }

    public void setDnsServers(String[] servers) {
    }

    public synchronized void setUserAgent(String name, String version) {
        userAgent = (name == null ? "" : name) + (version == null ? "" : "/" + version);
    }

    /**
     * Local ports that the call audio (RTP) may use.
     */
    public void setAudioPortRange(int min, int max) {
    }

    /**
     * The stand-in engine has no adaptive rate control.
     */
    public boolean isAdaptiveRateControlEnabled() {
        return false;
    }

    /**
     * The stand-in engine works on IPv4 addresses only.
     */
    public boolean isIpv6Enabled() {
        return false;
    }

    /**
     * The stand-in engine does no UPnP, so it knows no external address.
     */
    public String getUpnpExternalIpaddress() {
        return null;
    }

    public void setStunServer(String server) {
        natPolicy.setStunServer(server);
    }

    public LinphoneNatPolicy getNatPolicy() {
        return natPolicy;
    }

    /**
     * A new policy of its own, not the core's.
     */
    public LinphoneNatPolicy createNatPolicy() {
        return new LinphoneNatPolicy();
    }

    public synchronized PayloadType[] getAudioCodecs() {
        return audioCodecs.clone();
    }

    public synchronized void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        boolean known = false;
        for (PayloadType codec : audioCodecs) {
            if (codec == pt) {
                known = true;
            }
        }
        if (!known) {
            throw new LinphoneCoreException("Unknown payload type " + pt);
        }
        if (enable) {
            enabledCodecs.add(pt);
        } else {
            enabledCodecs.remove(pt);
        }
    }

    // ---- accounts

    public synchronized void addAuthInfo(LinphoneAuthInfo info) {
        if (info != null) {
            authInfos.add(info);
        }
    }

    public synchronized void clearAuthInfos() {
        authInfos.clear();
    }

    public synchronized LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) throws LinphoneCoreException {
        LinphoneAddress identityAddress = LinphoneAddress.parse(identity);
        LinphoneAddress proxyAddress = LinphoneAddress.parse(proxy);
        return new LinphoneProxyConfig(identityAddress, proxyAddress, route, enableRegister);
    }

    /**
     * Adds the config and, when it has registration on, registers it right away.
     */
    public synchronized void addProxyConfig(LinphoneProxyConfig cfg) throws LinphoneCoreException {
        if (cfg == null) {
            throw new LinphoneCoreException("No proxy config");
        }
        if (destroyed) {
            throw new LinphoneCoreException("Core destroyed");
        }
        if (!proxyConfigs.contains(cfg)) {
            proxyConfigs.add(cfg);
        }
        cfg.setCore(this);
        applyRegistration(cfg);
    }

    public synchronized void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    /**
     * Null when none was set or the one set is no longer among the core's configs.
     */
    public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
        return proxyConfigs.contains(defaultProxyConfig) ? defaultProxyConfig : null;
    }

    public synchronized LinphoneProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new LinphoneProxyConfig[0]);
    }

    /**
     * Unregisters and removes every config.
     */
    public synchronized void clearProxyConfigs() {
        for (LinphoneProxyConfig cfg : new ArrayList<LinphoneProxyConfig>(proxyConfigs)) {
            unregister(cfg);
            cfg.setCore(null);
        }
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    public synchronized void refreshRegisters() {
        for (LinphoneProxyConfig cfg : new ArrayList<LinphoneProxyConfig>(proxyConfigs)) {
            applyRegistration(cfg);
        }
    }

    synchronized void applyRegistration(LinphoneProxyConfig cfg) {
        if (destroyed || !proxyConfigs.contains(cfg)) {
            return;
        }
        if (!cfg.registerEnabled() || cfg.getExpires() == 0) {
            unregister(cfg);
            return;
        }
        notifyRegistration(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
        String failure = registrationFailure(cfg);
        if (failure == null) {
            log("REGISTER " + cfg.getProxy() + " for " + cfg.getIdentity() + " (User-Agent: " + userAgent
                    + ", expires " + cfg.getExpires() + ")");
            notifyRegistration(cfg, RegistrationState.RegistrationOk, "Registration successful");
        } else {
            notifyRegistration(cfg, RegistrationState.RegistrationFailed, failure);
        }
    }

    private void unregister(LinphoneProxyConfig cfg) {
        if (cfg.isRegistered()) {
            notifyRegistration(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
        }
    }

    /**
     * Null when the account is complete and can register, else the reason it cannot.
     */
    private String registrationFailure(LinphoneProxyConfig cfg) {
        if (!networkReachable) {
            return "Network is unreachable";
        }
        LinphoneAddress identity = cfg.getIdentityAddress();
        if (identity.getUserName() == null) {
            return "Identity has no user";
        }
        LinphoneAddress.TransportType transport = cfg.getProxyAddress().getTransport();
        int port;
        if (transport == LinphoneAddress.TransportType.LinphoneTransportTcp) {
            port = transports.tcp;
        } else if (transport == LinphoneAddress.TransportType.LinphoneTransportUdp) {
            port = transports.udp;
        } else {
            port = 0;
        }
        if (port == 0) {
            return "Transport " + transport + " is not enabled";
        }
        LinphoneAuthInfo auth = findAuthInfo(identity.getUserName(), identity.getDomain());
        if (auth == null || auth.getPassword() == null || auth.getPassword().length() == 0) {
            return "Authentication failed: no password for " + identity.getUserName();
        }
        return null;
    }

    private LinphoneAuthInfo findAuthInfo(String user, String domain) {
        for (LinphoneAuthInfo info : authInfos) {
            if (user.equals(info.getUsername())
                    && (info.getDomain() == null || info.getDomain().length() == 0 || info.getDomain().equalsIgnoreCase(domain))) {
                return info;
            }
        }
        return null;
    }

    private boolean hasRegisteredProxyConfig() {
        for (LinphoneProxyConfig cfg : proxyConfigs) {
            if (cfg.isRegistered()) {
                return true;
            }
        }
        return false;
    }

    private void notifyRegistration(LinphoneProxyConfig cfg, RegistrationState state, String message) {
        cfg.setState(state);
        log("registration " + cfg.getIdentity() + ": " + state + " (" + message + ")");
        for (LinphoneCoreListener listener : listeners) {
            listener.registrationState(this, cfg, state, message);
        }
    }

    // ---- calls

    /**
     * Parameters for a new call (call null) or a copy of a call's current ones.
     */
    public synchronized LinphoneCallParams createCallParams(LinphoneCall call) {
        if (call != null && call.getCurrentParams() != null) {
            return call.getCurrentParams().copy();
        }
        return new LinphoneCallParams(videoEnabled);
    }

    public synchronized LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) throws LinphoneCoreException {
        if (destroyed) {
            throw new LinphoneCoreException("Core destroyed");
        }
        if (to == null) {
            throw new LinphoneCoreException("No address to call");
        }
        if (!networkReachable) {
            throw new LinphoneCoreException("Network is unreachable");
        }
        if (calls.size() >= maxCalls) {
            throw new LinphoneCoreException("Too many calls");
        }
        if (enabledCodecs.isEmpty()) {
            throw new LinphoneCoreException("No audio codec enabled");
        }
        LinphoneCall call = new LinphoneCall(to, params != null ? params.copy() : createCallParams(null), null);
        calls.add(call);
        log("INVITE " + to.asString());
        if (advance(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call")
                && advance(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress")) {
            advance(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
        }
        return call;
    }

    public synchronized void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
        if (call == null || !calls.contains(call) || call.getState() != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("No ringing call to accept");
        }
        if (enabledCodecs.isEmpty()) {
            throw new LinphoneCoreException("No audio codec enabled");
        }
        call.setCurrentParams(params != null ? params.copy() : createCallParams(call));
        if (advance(call, LinphoneCall.State.Connected, "Connected")) {
            advance(call, LinphoneCall.State.StreamsRunning, "Streams running");
        }
    }

    /**
     * Ends a call in any state; a ringing incoming call is declined.
     */
    public synchronized void terminateCall(LinphoneCall call) {
        if (call == null || !calls.contains(call)) {
            return;
        }
        end(call, call.getState() == LinphoneCall.State.IncomingReceived ? "Call declined" : "Call terminated");
    }

    public synchronized void terminateAllCalls() {
        for (LinphoneCall call : new ArrayList<LinphoneCall>(calls)) {
            terminateCall(call);
        }
    }

    public synchronized void pauseAllCalls() {
        for (LinphoneCall call : new ArrayList<LinphoneCall>(calls)) {
            if (call.getState() == LinphoneCall.State.StreamsRunning
                    && advance(call, LinphoneCall.State.Pausing, "Pausing call")) {
                advance(call, LinphoneCall.State.Paused, "Call paused");
            }
        }
    }

    /**
     * Gives the call new parameters; a running call renegotiates. -1 when the call is gone.
     */
    public synchronized int updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (call == null || !calls.contains(call) || call.isEnded()) {
            return -1;
        }
        call.setCurrentParams(params != null ? params.copy() : createCallParams(call));
        if (call.getState() == LinphoneCall.State.StreamsRunning
                && advance(call, LinphoneCall.State.Updating, "Updating call")) {
            advance(call, LinphoneCall.State.StreamsRunning, "Streams running");
        }
        return 0;
    }

    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    /**
     * The call being placed or talked on; null when calls only ring, are paused or none exist.
     */
    public synchronized LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            LinphoneCall.State state = call.getState();
            if (state == LinphoneCall.State.OutgoingInit || state == LinphoneCall.State.OutgoingProgress
                    || state == LinphoneCall.State.OutgoingRinging || state == LinphoneCall.State.Connected
                    || state == LinphoneCall.State.StreamsRunning || state == LinphoneCall.State.Updating) {
                return call;
            }
        }
        return null;
    }

    /**
     * True while a call is placed, talked on or paused (a call that only rings does not count).
     */
    public synchronized boolean isIncall() {
        for (LinphoneCall call : calls) {
            if (!call.isEnded() && call.getState() != LinphoneCall.State.IncomingReceived) {
                return true;
            }
        }
        return false;
    }

    // ---- host side (the far end)

    /**
     * An INVITE from `from` carrying `headers` reaches this device; see the top of this file.
     */
    public synchronized LinphoneCall receiveCall(String from, Map<String, String> headers) throws LinphoneCoreException {
        LinphoneAddress fromAddress = LinphoneAddress.parse(from);
        if (destroyed || !hasRegisteredProxyConfig()) {
            log("incoming call from " + from + " not delivered: not registered");
            return null;
        }
        if (calls.size() >= maxCalls) {
            log("incoming call from " + from + " refused: busy");
            return null;
        }
        LinphoneCallParams remoteParams = new LinphoneCallParams(false);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                remoteParams.addCustomHeader(header.getKey(), header.getValue());
            }
        }
        final LinphoneCall call = new LinphoneCall(fromAddress, createCallParams(null), remoteParams);
        calls.add(call);
        scheduleIncomingTimeout(call);
        advance(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    private void scheduleIncomingTimeout(final LinphoneCall call) {
        if (incomingTimeout <= 0 || Looper.getMainLooper() == null) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (LinphoneCore.this) {
                    if (calls.contains(call) && call.getState() == LinphoneCall.State.IncomingReceived) {
                        end(call, "Incoming call timeout");
                    }
                }
            }
        }, incomingTimeout * 1000L);
    }

    /**
     * Moves a call on and tells the listeners; false (and nothing done) once the call has ended,
     * e.g. because a listener ended it on an earlier step.
     */
    private boolean advance(LinphoneCall call, LinphoneCall.State state, String message) {
        if (call.isEnded()) {
            return false;
        }
        changeCallState(call, state, message);
        return !call.isEnded();
    }

    private void end(LinphoneCall call, String message) {
        if (call.isEnded()) {
            return;
        }
        changeCallState(call, LinphoneCall.State.CallEnd, message);
        changeCallState(call, LinphoneCall.State.CallReleased, "Call released");
        calls.remove(call);
    }

    private void changeCallState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.setState(state);
        log("call " + call.getRemoteAddress().asString() + ": " + state + " (" + message + ")");
        for (LinphoneCoreListener listener : listeners) {
            if (call.getState() != state) {
                // A listener already moved the call on; the others heard of that instead.
                break;
            }
            listener.callState(this, call, state, message);
        }
    }

    // ---- life cycle

    /**
     * Ends every call, drops every registration and stops telling listeners anything.
     */
    public synchronized void destroy() {
        if (destroyed) {
            return;
        }
        terminateAllCalls();
        clearProxyConfigs();
        authInfos.clear();
        destroyed = true;
        listeners.clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void log(String message) {
        LinphoneCoreFactory.instance().log(message);
    }
}
