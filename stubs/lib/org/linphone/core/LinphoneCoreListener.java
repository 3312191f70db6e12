// Stand-in for the SIP engine library (org.linphone.core): what the core tells its listeners.
// Every change of a proxy config's registration and of a call's state is reported, on the thread
// that caused it.
package org.linphone.core;

public interface LinphoneCoreListener {

    void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);

    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
}
