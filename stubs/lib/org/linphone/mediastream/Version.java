// Stand-in for the SIP engine library's media-stream part (org.linphone.mediastream): the check of
// the device's Android release, with the API level constants that callers name.
package org.linphone.mediastream;

import android.os.Build;

public class Version {

    public static final int API11_HONEYCOMB_30 = 11;

    public static boolean sdkAboveOrEqual(int value) {
        return Build.VERSION.SDK_INT >= value;
    }
}
