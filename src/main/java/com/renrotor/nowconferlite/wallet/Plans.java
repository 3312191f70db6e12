/*
 * Enumerates three named plan tiers as constants with no fields or behavior.
 */
package com.renrotor.nowconferlite.wallet;

public enum Plans {
    Trial,
    Premium,
    Standard
}
