/*
 * Declares a one-method callback that hands a ModelConferenceParams object to its implementer.
 */
package com.renrotor.nowconferlite.utils;

import com.renrotor.nowconferlite.entities.ModelConferenceParams;

public interface TimerCallback {

	void getTime(ModelConferenceParams model);
}
