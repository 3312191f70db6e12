// Stand-in for the SIP engine library (org.linphone.core): the checked error the engine raises
// when it refuses a request (bad address, no such call, too many calls, ...).
package org.linphone.core;

public class LinphoneCoreException extends Exception {

    public LinphoneCoreException(String message) {
        super(message);
    }
}
