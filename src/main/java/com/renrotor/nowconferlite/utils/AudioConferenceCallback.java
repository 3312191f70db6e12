package com.renrotor.nowconferlite.utils;

import org.json.JSONObject;

/**
 * Implemented by the conference screen. NowConferService's "audio_call_emit" broadcast reaches it
 * through these methods: call details, the organiser's balance, a request to ask for the call info
 * again, and a scribe assignment.
 */
public interface AudioConferenceCallback {

    void callDetailsListener(JSONObject notification);

    void fetchOrganiserBalance(JSONObject objBalanceResponse);

    void reEmitGetCallInfo();

    void onScribeAssigned(JSONObject data);
}
