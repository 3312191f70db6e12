/*
 * Callbacks a conference list uses to view, join (audio by instance id, video by details) or hang
 * up a conference.
 */
package com.renrotor.nowconferlite.fragments;

import com.renrotor.nowconferlite.entities.ModelConferenceParams;

public interface CallListener{

    public void displayConference(ModelConferenceParams details);
    public void joinVideoConf(ModelConferenceParams mConfDetails);
    public void joinAudioConf(String instId);
    public void hangpConf(ModelConferenceParams details);

}
