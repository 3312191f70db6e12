// Stand-in for the SIP engine library (org.linphone.core): one audio codec the core offers in its
// calls (name and clock rate); the core keeps whether it is enabled.
package org.linphone.core;

public class PayloadType {

    private final String mime;
    private final int rate;

    PayloadType(String mime, int rate) {
        this.mime = mime;
        this.rate = rate;
    }

    public String getMime() {
        return mime;
    }

    @Override
    public String toString() {
        return mime + "/" + rate;
    }
}
