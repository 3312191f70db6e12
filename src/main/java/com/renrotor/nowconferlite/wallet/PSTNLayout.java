/*
 * Names the layouts a plan adapter can use; the PSTN fragment passes Grid.
 */
package com.renrotor.nowconferlite.wallet;

public enum PSTNLayout {

    Grid,
    Linear
}
