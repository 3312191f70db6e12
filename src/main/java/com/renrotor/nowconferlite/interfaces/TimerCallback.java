/*
 * Callback that hands a ModelConferenceParams value back to its implementer through getTime.
 */
package com.renrotor.nowconferlite.interfaces;

import com.renrotor.nowconferlite.entities.ModelConferenceParams;

public interface TimerCallback {
    public void getTime(ModelConferenceParams modelConferenceParams);
}
