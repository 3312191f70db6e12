// Stand-in for the SIP engine library (org.linphone.core): the credentials of one SIP account,
// which the core matches to a proxy config's identity when it registers.
package org.linphone.core;

public class LinphoneAuthInfo {

    private final String username;
    private final String password;
    private final String domain;

    LinphoneAuthInfo(String username, String password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }
}
