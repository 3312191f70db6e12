/*
 * Callback contract for joining, hanging up and displaying a conference, each given the
 * Conferences object concerned.
 */
package com.renrotor.nowconferlite.interfaces;

import com.renrotor.nowconferlite.objects.Conferences;

public interface CallListener {
    public void joinAudioConf(Conferences conferences);
    public void hangpConf(Conferences conferences);
    public void displayConference(Conferences conferences);
}
