/*
 * Stand-in for the conference socket server (its own server is not available here): a socket.io server
 * (netty-socketio, engine.io v3 as io.socket:socket.io-client 1.0.0 speaks it) on a port of 127.0.0.1, reached through
 * StandIns' front under /socket.io/. It runs the live conference on the REST stand-in's conferences
 * (ConferenceStore) with the events that NowConferService's socket and its callers emit and listen to:
 *
 *   myInfo {session_id}                          who is on this socket; answers userInfo {socketId} when the user is
 *                                                logged into the web portal
 *   joinRoom {session_id, instance_id}           the socket gets the conference's events (room = instance id)
 *   getConfInfo {session_id, instance_id}        answers confInfo {instance_id, status, name, freeswitch_ip, details[]}
 *                                                to the asking socket: one entry per member (the organiser first, with
 *                                                moderator_flag "1"): participant_id, user_id, name, mobile_no,
 *                                                email_id, uuid, call_status_id, moderator_flag, data_pstn (user_id
 *                                                is the conference participant id for someone who is not a user of
 *                                                the app: the app needs one for every member it mutes)
 *   startConference {session_id, instance_id}    the organiser starts it: status 4, then every member is dialled
 *   dialParticipant {instance_id, participant_id, moderator_flag}     dials one member (moderator_flag "1": the organiser)
 *   dialMultipleParticipants {instance_id, participant_ids[]}         dials each
 *   mute {instance_id, id, conference_participant_id, type}           type "1" mutes, "2" unmutes; muteEvents to the room
 *   muteAll {instance_id, type, data[{id, conference_participant_id}]}
 *   hangup {type "1", instance_id, id: call uuid}                     that member leaves the call (call status 4)
 *   hangup {type "2", id: instance id}           the organiser ends the conference: status 3, everyone on a call
 *                                                leaves, then callDetails {id, status "end"} and confDisconnected
 *                                                (the instance id) go to the room
 *   qrCodeScan {session_id, qr_code}             a web portal's login code (see openWebPortal): answers qrCodeScan
 *                                                {status "200", socketId} to the scanning socket, or {status "400"}
 *   webNotifications {socketId, data}            a notice for a web portal; kept in webNotices(socketId)
 *
 * Dialling a phone is a plain stand-in: the member's call status goes to "1" (trying: dialParticipantDialling and
 * callEvents) and, a moment later, to "2" (on the call: callEvents), as if every phone answered. The events of a
 * conference go to its room one at a time, GAP_MS apart, as they come in a real one. Call statuses are
 * the app's: "0" not called, "1" trying, "2" on the call, "5" on the call and muted, "4" left. A participant's status
 * is kept in ConferenceStore.Participant.callState, the organiser's here. Requests whose session is unknown, or whose
 * user may not do that (only the organiser starts, ends, mutes others or hangs others up), are ignored.
 */
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ConferenceSocketServer {

    /** The live call state of one member of a conference (the organiser or a participant). */
    static class Member {
        final String participantId;
        final String userId;
        final String name;
        final String mobile;
        final String email;
        final boolean moderator;
        final boolean data;
        final ConferenceStore.Participant participant;
        String uuid = "";
        String organiserState = "0";

        Member(ConferenceStore.Conference c, ConferenceStore.Participant p) {
            participant = p;
            moderator = p == null;
            participantId = moderator ? c.organizerId : p.conferenceParticipantId;
            userId = moderator ? c.organizerId : p.participantId.isEmpty() ? p.conferenceParticipantId : p.participantId;
            name = moderator ? c.organizerName : p.name;
            mobile = moderator ? c.organizerMobile : p.mobile;
            email = moderator ? c.organizerEmail : p.email;
            data = moderator ? "3".equals(c.organizerDialTypeId) : "3".equals(p.dialTypeId);
        }

        String state() {
            return participant == null ? organiserState : participant.callState;
        }

        void setState(String state) {
            if (participant == null) {
                organiserState = state;
            } else {
                participant.callState = state;
            }
        }

        boolean onCall() {
            return state().equals("2") || state().equals("5");
        }
    }

    private final RestServer rest;
    private SocketIOServer server;
    private final int port;
    private static final long GAP_MS = 700;
    private final ScheduledExecutorService phones = Executors.newSingleThreadScheduledExecutor();
    private long lastStep;
    /** The organiser's live state, by instance id (participants keep theirs in the store). */
    private final Map<String, Member> organisers = new HashMap<>();
    /** Call uuids of participants, by conference participant id. */
    private final Map<String, String> uuids = new HashMap<>();
    private final Map<String, String> webCodes = new HashMap<>();
    private final Map<String, String> webPortalOfUser = new HashMap<>();
    private final Map<String, List<String>> webNotices = new HashMap<>();

    private ConferenceSocketServer(RestServer rest, int port) {
        this.rest = rest;
        this.port = port;
        listen();
    }

    /** A socket.io server on the port with this stand-in's events. */
    private void listen() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        on("myInfo", this::myInfo);
        on("joinRoom", (client, user, data) -> client.joinRoom(text(data, "instance_id")));
        on("getConfInfo", (client, user, data) -> client.sendEvent("confInfo", confInfo(text(data, "instance_id"))));
        on("startConference", this::startConference);
        on("dialParticipant", this::dialParticipant);
        on("dialMultipleParticipants", this::dialMultiple);
        on("mute", (client, user, data) -> mute(user, text(data, "instance_id"), data, text(data, "type")));
        on("muteAll", this::muteAll);
        on("hangup", this::hangup);
        on("qrCodeScan", this::qrCodeScan);
        on("webNotifications", this::webNotification);
    }

    /** Starts a server on a free port of 127.0.0.1 over the REST stand-in's state. */
    public static ConferenceSocketServer start(RestServer rest) throws IOException {
        int port;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = probe.getLocalPort();
        }
        ConferenceSocketServer socketServer = new ConferenceSocketServer(rest, port);
        socketServer.server.start();
        return socketServer;
    }

    public int port() {
        return port;
    }

    public void stop() {
        phones.shutdownNow();
        server.stop();
    }

    /** The network drops for a moment: every connection is closed (the app's socket connects again by itself). */
    public synchronized void dropConnections() {
        server.stop();
        listen();
        server.start();
    }

    /** A web portal waiting for its login code to be scanned: returns the code that it shows. */
    public synchronized String openWebPortal() {
        String code = UUID.randomUUID().toString();
        webCodes.put(code, "web-" + UUID.randomUUID().toString().substring(0, 8));
        return code;
    }

    /** The socket id of the web portal that the user is logged into, or null. */
    public synchronized String webPortalOf(String userId) {
        return webPortalOfUser.get(userId);
    }

    /** The notices that reached the web portal with this socket id (each one's JSON text). */
    public synchronized List<String> webNotices(String socketId) {
        List<String> notices = webNotices.get(socketId);
        return notices == null ? new ArrayList<>() : new ArrayList<>(notices);
    }

    interface Event {
        void handle(SocketIOClient client, State.User user, Map<String, Object> data) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private void on(String event, Event handler) {
        server.addEventListener(event, Map.class, (client, data, ack) -> {
            State.User user = rest.state.userBySession(text(data, "session_id"));
            if (user != null) {
                synchronized (this) {
                    handler.handle(client, user, data);
                }
            }
        });
    }

    private ConferenceStore conferences() {
        return rest.store(ConferenceStore.class);
    }

    /** Every member of the conference, the organiser first. */
    private List<Member> members(ConferenceStore.Conference c) {
        List<Member> members = new ArrayList<>();
        Member organiser = organisers.get(c.instanceId);
        if (organiser == null) {
            organiser = new Member(c, null);
            organisers.put(c.instanceId, organiser);
        }
        members.add(organiser);
        for (ConferenceStore.Participant p : c.participants) {
            Member m = new Member(c, p);
            m.uuid = uuids.getOrDefault(p.conferenceParticipantId, "");
            members.add(m);
        }
        return members;
    }

    /** The member that an id names: a call uuid, a conference participant id, or the organiser's user id. */
    private Member member(ConferenceStore.Conference c, String id, boolean moderator) {
        String key = id.startsWith("m_") ? id.substring(2) : id;
        for (Member m : members(c)) {
            if ((!m.uuid.isEmpty() && m.uuid.equals(id)) || (moderator ? m.moderator && m.userId.equals(key)
                    : m.participantId.equals(key))) {
                return m;
            }
        }
        return null;
    }

    private Map<String, Object> confInfo(String instanceId) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("instance_id", instanceId);
        ConferenceStore.Conference c = conferences().instance(instanceId);
        List<Object> details = new ArrayList<>();
        if (c == null) {
            info.put("status", "3");
        } else {
            info.put("status", c.cancelled ? "2" : String.valueOf(c.status()));
            info.put("name", c.name);
            info.put("freeswitch_ip", "127.0.0.1");
            for (Member m : members(c)) {
                details.add(detail(c, m));
            }
        }
        info.put("details", details);
        return info;
    }

    private Map<String, Object> detail(ConferenceStore.Conference c, Member m) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("instance_id", c.instanceId);
        d.put("participant_id", m.participantId);
        d.put("user_id", m.userId);
        d.put("name", m.name);
        d.put("mobile_no", m.mobile);
        d.put("email_id", m.email);
        d.put("uuid", m.uuid);
        d.put("call_status_id", m.state());
        d.put("moderator_flag", m.moderator ? "1" : "0");
        d.put("data_pstn", m.data ? "1" : "2");
        return d;
    }

    private void myInfo(SocketIOClient client, State.User user, Map<String, Object> data) {
        String portal = webPortalOfUser.get(user.userId);
        if (portal != null) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("socketId", portal);
            client.sendEvent("userInfo", info);
        }
    }

    private void startConference(SocketIOClient client, State.User user, Map<String, Object> data) {
        ConferenceStore.Conference c = conferences().instance(text(data, "instance_id"));
        if (c == null || c.cancelled || c.status() == 3 || !user.userId.equals(c.organizerId)) {
            return;
        }
        conferences().setStatus(c.instanceId, 4);
        c.callStatusId = "2";
        for (Member m : members(c)) {
            dial(c, m);
        }
    }

    private void dialParticipant(SocketIOClient client, State.User user, Map<String, Object> data) {
        ConferenceStore.Conference c = conferences().instance(text(data, "instance_id"));
        if (c != null && c.status() == 4) {
            Member m = member(c, text(data, "participant_id"), "1".equals(text(data, "moderator_flag")));
            if (m != null && (m.userId.equals(user.userId) || user.userId.equals(c.organizerId))) {
                dial(c, m);
            }
        }
    }

    private void dialMultiple(SocketIOClient client, State.User user, Map<String, Object> data) {
        ConferenceStore.Conference c = conferences().instance(text(data, "instance_id"));
        Object ids = data.get("participant_ids");
        if (c != null && c.status() == 4 && user.userId.equals(c.organizerId) && ids instanceof List) {
            for (Object id : (List<?>) ids) {
                Member m = member(c, String.valueOf(id), false);
                if (m != null) {
                    dial(c, m);
                }
            }
        }
    }

    /** Rings the member's phone: trying now, on the call a moment later (every phone answers). */
    private void dial(final ConferenceStore.Conference c, final Member m) {
        if (m.onCall()) {
            return;
        }
        m.uuid = UUID.randomUUID().toString();
        if (m.participant != null) {
            uuids.put(m.participantId, m.uuid);
        }
        m.setState("1");
        Map<String, Object> dialling = new LinkedHashMap<>();
        dialling.put("instance_id", c.instanceId);
        dialling.put("participant_id", m.participantId);
        dialling.put("user_id", m.userId);
        dialling.put("call_status_id", "1");
        dialling.put("moderator_flag", m.moderator ? "1" : "0");
        toRoom(c.instanceId, "dialParticipantDialling", dialling);
        callEvent(c, m);
        later(() -> {
            if (m.state().equals("1") && c.status() == 4) {
                m.setState("2");
                server.getRoomOperations(c.instanceId).sendEvent("callEvents", detail(c, m));
            }
        });
    }

    private void callEvent(ConferenceStore.Conference c, Member m) {
        toRoom(c.instanceId, "callEvents", detail(c, m));
    }

    /**
     * Runs a step of the conference after the steps before it, GAP_MS apart: the events of a real conference come
     * one at a time, as people answer and leave, and the app handles each before the next.
     */
    private void later(Runnable step) {
        long now = System.currentTimeMillis();
        lastStep = Math.max(now, lastStep + GAP_MS);
        phones.schedule(() -> {
            synchronized (ConferenceSocketServer.this) {
                step.run();
            }
        }, lastStep - now, TimeUnit.MILLISECONDS);
    }

    private void toRoom(String room, String event, Object data) {
        later(() -> server.getRoomOperations(room).sendEvent(event, data));
    }

    private void mute(State.User user, String instanceId, Map<String, Object> target, String type) {
        ConferenceStore.Conference c = conferences().instance(instanceId);
        if (c == null) {
            return;
        }
        String id = text(target, "conference_participant_id");
        Member m = member(c, text(target, "id"), false);
        if (m == null) {
            m = member(c, id, false);
        }
        if (m == null) {
            m = member(c, id, true);
        }
        if (m == null || !m.onCall() || !(m.userId.equals(user.userId) || user.userId.equals(c.organizerId))) {
            return;
        }
        m.setState("1".equals(type) ? "5" : "2");
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("instance_id", c.instanceId);
        event.put("id", m.uuid);
        event.put("conference_participant_id", id);
        event.put("type", "1".equals(type) ? "1" : "2");
        toRoom(c.instanceId, "muteEvents", event);
    }

    @SuppressWarnings("unchecked")
    private void muteAll(SocketIOClient client, State.User user, Map<String, Object> data) {
        Object list = data.get("data");
        if (list instanceof List) {
            for (Object target : (List<?>) list) {
                if (target instanceof Map) {
                    mute(user, text(data, "instance_id"), (Map<String, Object>) target, text(data, "type"));
                }
            }
        }
    }

    private void hangup(SocketIOClient client, State.User user, Map<String, Object> data) {
        if ("2".equals(text(data, "type"))) {
            ConferenceStore.Conference c = conferences().instance(text(data, "id"));
            if (c == null || !user.userId.equals(c.organizerId)) {
                return;
            }
            conferences().setStatus(c.instanceId, 3);
            c.callStatusId = "0";
            for (Member m : members(c)) {
                if (m.onCall() || m.state().equals("1")) {
                    m.setState("4");
                    callEvent(c, m);
                }
            }
            Map<String, Object> end = new LinkedHashMap<>();
            end.put("id", c.instanceId);
            end.put("status", "end");
            toRoom(c.instanceId, "callDetails", end);
            toRoom(c.instanceId, "confDisconnected", c.instanceId);
        } else {
            ConferenceStore.Conference c = conferences().instance(text(data, "instance_id"));
            Member m = c == null ? null : member(c, text(data, "id"), false);
            if (m != null && (m.onCall() || m.state().equals("1"))
                    && (m.userId.equals(user.userId) || user.userId.equals(c.organizerId))) {
                m.setState("4");
                callEvent(c, m);
            }
        }
    }

    private void qrCodeScan(SocketIOClient client, State.User user, Map<String, Object> data) {
        String portal = webCodes.remove(text(data, "qr_code"));
        Map<String, Object> result = new LinkedHashMap<>();
        if (portal == null) {
            result.put("status", "400");
        } else {
            webPortalOfUser.put(user.userId, portal);
            result.put("status", "200");
            result.put("socketId", portal);
        }
        client.sendEvent("qrCodeScan", result);
    }

    private void webNotification(SocketIOClient client, State.User user, Map<String, Object> data) {
        String socketId = text(data, "socketId");
        Object notice = data.get("data");
        webNotices.computeIfAbsent(socketId, k -> new ArrayList<>())
                .add(notice instanceof Map ? new org.json.JSONObject((Map<?, ?>) notice).toString() : String.valueOf(notice));
    }

    static String text(Map<String, Object> data, String key) {
        Object value = data == null ? null : data.get(key);
        return value == null ? "" : String.valueOf(value).trim();
    }
}
