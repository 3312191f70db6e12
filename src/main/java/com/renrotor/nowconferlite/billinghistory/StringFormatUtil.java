/*
 * Formats a MessageFormat pattern with the given arguments: "{0} of {1}" with 2 and 5 gives "2 of
 * 5".
 */
package com.renrotor.nowconferlite.billinghistory;

import java.text.MessageFormat;

public class StringFormatUtil {
    public static String msgFormat(String source, Object... args) {
        return new MessageFormat(source).format(args);
    }
}
