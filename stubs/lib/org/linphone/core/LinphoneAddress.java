// Stand-in for the SIP engine library (org.linphone.core): a SIP address, parsed from text such as
// sip:user@host, sip:host:5060;transport=tcp or "Name" <sip:user@host>. asStringUriOnly gives the
// URI back (scheme, user, host, port and, unless UDP, the transport parameter).
package org.linphone.core;

public class LinphoneAddress {

    public enum TransportType {
        LinphoneTransportUdp,
        LinphoneTransportTcp,
        LinphoneTransportTls
    }

    private String scheme;
    private String userName;
    private String domain;
    private int port;
    private TransportType transport = TransportType.LinphoneTransportUdp;
    private String displayName;

    private LinphoneAddress() {
    }

    /**
     * Throws when the text has no sip: or sips: URI or no host.
     */
    static LinphoneAddress parse(String text) throws LinphoneCoreException {
        if (text == null || text.trim().length() == 0) {
            throw new LinphoneCoreException("Empty SIP address");
        }
        LinphoneAddress address = new LinphoneAddress();
        String uri = text.trim();
        int open = uri.indexOf('<');
        int close = uri.lastIndexOf('>');
        if (open >= 0 && close > open) {
            String name = uri.substring(0, open).trim();
            if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                name = name.substring(1, name.length() - 1);
            }
            address.displayName = name.length() > 0 ? name : null;
            uri = uri.substring(open + 1, close).trim();
        }
        int colon = uri.indexOf(':');
        String scheme = colon > 0 ? uri.substring(0, colon).toLowerCase() : "";
        if (!scheme.equals("sip") && !scheme.equals("sips")) {
            throw new LinphoneCoreException("Not a SIP address: " + text);
        }
        address.scheme = scheme;
        String rest = uri.substring(colon + 1);
        String[] parts = rest.split(";");
        String userHost = parts[0];
        // Only the transport parameter is kept; any other URI parameter is dropped and does not
        // come back from asStringUriOnly, unlike the library's address, which keeps its URI
        // parameters.
        for (int i = 1; i < parts.length; i++) {
            String param = parts[i].trim();
            if (param.toLowerCase().startsWith("transport=")) {
                String value = param.substring("transport=".length()).toLowerCase();
                if (value.equals("tcp")) {
                    address.transport = TransportType.LinphoneTransportTcp;
                } else if (value.equals("tls")) {
                    address.transport = TransportType.LinphoneTransportTls;
                } else {
                    address.transport = TransportType.LinphoneTransportUdp;
                }
            }
        }
        String hostPort = userHost;
        int at = userHost.lastIndexOf('@');
        if (at >= 0) {
            String user = userHost.substring(0, at);
            address.userName = user.length() > 0 ? user : null;
            hostPort = userHost.substring(at + 1);
        }
        int portSep = hostPort.lastIndexOf(':');
        if (portSep >= 0 && portSep > hostPort.lastIndexOf(']')) {
            String portText = hostPort.substring(portSep + 1);
            try {
                address.port = Integer.parseInt(portText);
            } catch (NumberFormatException e) {
                throw new LinphoneCoreException("Bad port in SIP address: " + text);
            }
            hostPort = hostPort.substring(0, portSep);
        }
        if (hostPort.trim().length() == 0) {
            throw new LinphoneCoreException("No host in SIP address: " + text);
        }
        address.domain = hostPort.trim();
        return address;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public TransportType getTransport() {
        return transport;
    }

    public void setTransport(TransportType type) {
        transport = type == null ? TransportType.LinphoneTransportUdp : type;
    }

    public String asStringUriOnly() {
        StringBuilder sb = new StringBuilder(scheme).append(':');
        if (userName != null) {
            sb.append(userName).append('@');
        }
        sb.append(domain);
        if (port > 0) {
            sb.append(':').append(port);
        }
        if (transport == TransportType.LinphoneTransportTcp) {
            sb.append(";transport=tcp");
        } else if (transport == TransportType.LinphoneTransportTls) {
            sb.append(";transport=tls");
        }
        return sb.toString();
    }

    public String asString() {
        if (displayName == null) {
            return asStringUriOnly();
        }
        return "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }

    @Override
    public String toString() {
        return asString();
    }
}
