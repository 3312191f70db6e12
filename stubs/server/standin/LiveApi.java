/*
 * Stand-in back end, live conference area (part of the REST stand-in, see RestServer; the socket events are
 * ConferenceSocketServer's): conference/checkConfBalance (the organiser's balances from WalletApi's plan store, as
 * user/getBalance shows them, and the dial type the conference needs), conference/addParticipants (participants
 * added to a running conference, for the app to dial) and the legacy /api/collectFeedback (the rating after a
 * conference).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveApi {

    /** What this area keeps: the feedback given. */
    public static class Store {
        public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
    }

    static void register(RestServer server) {
        final Store store = server.store(Store.class);

        server.userRoute("/v1/conference/checkConfBalance", (call, user) -> {
            ConferenceStore.Conference c = server.store(ConferenceStore.class).instance(call.param("conference_instance_id"));
            if (c == null || !user.userId.equals(c.organizerId)) {
                return RestServer.failure("Only the organiser can start this conference");
            }
            boolean data = "3".equals(c.organizerDialTypeId);
            boolean pstn = !data;
            for (ConferenceStore.Participant p : c.participants) {
                data |= "3".equals(p.dialTypeId);
                pstn |= !"3".equals(p.dialTypeId);
            }
            WalletApi.Plan plan = server.store(WalletApi.Store.class).plan(user);
            return RestServer.success(new JSONObject()
                    .put("data_balance", String.valueOf(plan.dataMinutesLeft()))
                    .put("pstn_balance", plan.pstnMinutesBalance > 0 ? String.valueOf(plan.pstnMinutesBalance)
                            : plan.pstnCreditBalance)
                    .put("conference_dial_type", data && pstn ? "3" : data ? "1" : "2"));
        });

        server.userRoute("/v1/conference/addParticipants", (call, user) -> {
            ConferenceStore conferences = server.store(ConferenceStore.class);
            ConferenceStore.Conference c = conferences.instance(call.param("conference_instance_id"));
            if (c == null || !user.userId.equals(c.organizerId) || c.cancelled || c.status() == 3) {
                return RestServer.failure("Participants can't be added to this conference");
            }
            JSONArray info = new JSONArray();
            JSONArray invalid = new JSONArray();
            JSONArray added = call.body.optJSONArray("add_participant_info");
            for (int i = 0; added != null && i < added.length(); i++) {
                JSONObject entry = added.getJSONObject(i);
                String mobile = UserApi.digits(entry.optString("mobile_number"));
                String email = entry.optString("email_id").trim();
                if (mobile.isEmpty() && email.isEmpty() || mobile.equals(c.organizerMobile)) {
                    invalid.put(entry.optString("participant_name"));
                    continue;
                }
                ConferenceStore.Participant p = null;
                synchronized (conferences) {
                    for (ConferenceStore.Participant q : c.participants) {
                        if (mobile.isEmpty() ? email.equalsIgnoreCase(q.email) : mobile.equals(q.mobile)) {
                            p = q;
                        }
                    }
                    if (p == null) {
                        p = new ConferenceStore.Participant();
                        p.conferenceParticipantId = conferences.nextId();
                        p.name = entry.optString("participant_name");
                        p.mobile = mobile;
                        p.email = email;
                        State.User member = server.state.usersByMobile.get(mobile);
                        p.participantId = member == null ? "" : member.userId;
                        p.dialTypeId = member == null ? "2" : "3";
                        c.participants.add(p);
                    }
                }
                info.put(new JSONObject()
                        .put("participant_id", p.participantId)
                        .put("conference_participant_id", p.conferenceParticipantId)
                        .put("mobile_number", p.mobile)
                        .put("email_id", p.email)
                        .put("participant_name", p.name));
            }
            return RestServer.success(new JSONObject()
                    .put("conference_instance_id", c.instanceId)
                    .put("participant_info", info))
                    .put("invalid_nums_emails", invalid);
        });

        server.userRoute("/api/collectFeedback", (call, user) -> {
            store.feedback.add(new JSONObject()
                    .put("user_id", user.userId)
                    .put("instance_id", call.param("instance_id"))
                    .put("rate", call.param("rate"))
                    .put("comments", call.param("comments")));
            return RestServer.success(null).put("status_text", "Thank you for your feedback");
        });
    }
}
