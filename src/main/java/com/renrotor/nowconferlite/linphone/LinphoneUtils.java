package com.renrotor.nowconferlite.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small helpers around the SIP core.
 */
public class LinphoneUtils {

    private LinphoneUtils() {
    }

    /**
     * The core's calls as a list of its own (empty for a null core).
     */
    public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
        if (lc == null) {
            return new ArrayList<LinphoneCall>();
        }
        return new ArrayList<LinphoneCall>(Arrays.asList(lc.getCalls()));
    }
}
