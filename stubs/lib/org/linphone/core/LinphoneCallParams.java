// Stand-in for the SIP engine library (org.linphone.core): the parameters of one side of a call:
// video on or off and the custom SIP headers (an incoming call carries the headers its caller
// sent; LinphoneCore.receiveCall fills them in).
package org.linphone.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinphoneCallParams {

    private final boolean videoEnabled;
    private final Map<String, String> customHeaders = new LinkedHashMap<String, String>();

    LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    LinphoneCallParams copy() {
        LinphoneCallParams copy = new LinphoneCallParams(videoEnabled);
        synchronized (this) {
            copy.customHeaders.putAll(customHeaders);
        }
        return copy;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    public synchronized void addCustomHeader(String name, String value) {
        customHeaders.put(name, value);
    }

    /**
     * Null when the header is absent. Header names match without regard to case, as in SIP.
     */
    public synchronized String getCustomHeader(String name) {
        if (name == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * The stand-in's calls carry no custom SDP attributes: always null.
     */
    public String getCustomSdpAttribute(String name) {
        return null;
    }
}
