/*
 * Single-method callback for objects that can refresh presence on request.
 */
package com.renrotor.nowconferlite.ui;

public interface RefreshPresence {
    public void refreshPresence();
}
