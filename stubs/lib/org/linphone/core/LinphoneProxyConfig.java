// Stand-in for the SIP engine library (org.linphone.core): one SIP account of the core (identity,
// registrar address, route, expiry, custom headers sent with REGISTER) and its registration state.
// Changes made between edit() and done() take effect at done(): an expiry of 0 or registration
// switched off drops a registration, anything else registers again.
package org.linphone.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinphoneProxyConfig {

    static final int DEFAULT_EXPIRES = 3600;

    private LinphoneCore core;
    private final LinphoneAddress identity;
    private final LinphoneAddress proxy;
    private final String route;
    private boolean registerEnabled;
    private int expires = DEFAULT_EXPIRES;
    private boolean editing;
    private LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
    private final Map<String, String> customHeaders = new LinkedHashMap<String, String>();

    LinphoneProxyConfig(LinphoneAddress identity, LinphoneAddress proxy, String route, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.route = route;
        this.registerEnabled = registerEnabled;
    }

    synchronized void setCore(LinphoneCore core) {
        this.core = core;
    }

    synchronized void setState(LinphoneCore.RegistrationState state) {
        this.state = state;
    }

    LinphoneAddress getIdentityAddress() {
        return identity;
    }

    LinphoneAddress getProxyAddress() {
        return proxy;
    }

    synchronized boolean registerEnabled() {
        return registerEnabled;
    }

    public synchronized void edit() {
        editing = true;
    }

    /**
     * Ends an edit begun by edit(); a config that belongs to a core then registers or unregisters
     * as its settings now say.
     */
    public void done() {
        LinphoneCore owner;
        synchronized (this) {
            if (!editing) {
                return;
            }
            editing = false;
            owner = core;
        }
        if (owner != null) {
            owner.applyRegistration(this);
        }
    }

    public synchronized void setExpires(int seconds) {
        expires = seconds;
    }

    public synchronized int getExpires() {
        return expires;
    }

    public synchronized void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    public synchronized LinphoneCore.RegistrationState getState() {
        return state;
    }

    public synchronized boolean isRegistered() {
        return state == LinphoneCore.RegistrationState.RegistrationOk;
    }

    public String getIdentity() {
        return identity.asString();
    }

    public String getProxy() {
        return proxy.asStringUriOnly();
    }

    public String getRoute() {
        return route;
    }

    public String getDomain() {
        return identity.getDomain();
    }

    /**
     * AVPF (RTCP feedback) is not offered by the stand-in engine.
     */
    public boolean avpfEnabled() {
        return false;
    }

    public synchronized void setCustomHeader(String name, String value) {
        customHeaders.put(name, value);
    }

    public synchronized String getCustomHeader(String name) {
        return customHeaders.get(name);
    }
}
