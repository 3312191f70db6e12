/*
 * Stand-in back end, conference area (part of the REST stand-in, see RestServer): schedules conferences (one-off or
 * recurring, with a clash check against the user's other conferences that the app confirms with confirmation_flag 1),
 * edits and cancels one instance or the series, changes a user's call option (dial type), and lists the user's
 * conferences (as organiser or participant) by status and date in the shapes the lists, the calendar and the details
 * screens parse, also under the legacy /api/getConf and /api/getCalendarConf. State: ConferenceStore.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ConferenceApi {

    static void register(final RestServer server) {
        final State state = server.state;
        final ConferenceStore store = server.store(ConferenceStore.class);

        server.userRoute("/v1/conference/addConf", (call, user) -> {
            JSONObject body = call.body;
            String name = body.optString("conference_name", "").trim();
            if (name.isEmpty()) {
                return refuse("Please enter the conference name");
            }
            String timezone = body.optString("timezone", "");
            long start = time(body.optString("start_datetime"), timezone);
            long end = time(body.optString("end_datetime"), timezone);
            if (start < 0 || end <= start) {
                return refuse("Please select a valid start time and duration");
            }
            String type = "1".equals(body.optString("conference_type")) ? "1" : "2";
            JSONObject pattern = "1".equals(body.optString("recurrence")) && "2".equals(type)
                    ? body.optJSONObject("recurrence_pattern") : null;
            List<String> days = days(pattern);
            int occurrences = occurrences(pattern);
            List<String> invalid = new ArrayList<>();
            List<ConferenceStore.Participant> participants = participants(state, body.optJSONArray("participant_info"), invalid);
            if (participants.isEmpty()) {
                return refuse("Please add at least one participant");
            }
            if (participants.size() > user.maxParticipants) {
                return refuse("A conference can have at most " + user.maxParticipants + " participants");
            }
            if (body.optInt("confirmation_flag", 0) != 1) {
                for (long[] slot : ConferenceStore.slots(start, end, timezone, days, occurrences)) {
                    ConferenceStore.Conference other = store.clash(user.userId, slot[0], slot[1], null, null);
                    if (other != null) {
                        return refuse(clashText(other, timezone));
                    }
                }
            }
            List<ConferenceStore.Conference> made = store.add(user, name, type, start, end, timezone, days, occurrences,
                    pattern == null ? "" : pattern.toString(), participants);
            return RestServer.success(new JSONObject()
                    .put("conference_master_id", made.get(0).masterId)
                    .put("conference_instance_id", made.get(0).instanceId)
                    .put("status_text", "Conference scheduled successfully")
                    .put("invalid_participants", new JSONArray(invalid)));
        });

        // occurence_type "all": the series from now on (each instance keeps its day, moved by as many days as the edited
        // one, at the new time and length; a new pattern makes the series anew); else the one instance
        server.userRoute("/v1/conference/editConf", (call, user) -> {
            JSONObject body = call.body;
            String masterId = body.optString("conference_master_id", "");
            String instanceId = body.optString("conference_instance_id", "");
            boolean all = "all".equals(body.optString("occurence_type")) || instanceId.isEmpty();
            List<ConferenceStore.Conference> targets = new ArrayList<>();
            ConferenceStore.Conference edited = null;
            for (ConferenceStore.Conference c : store.series(masterId)) {
                if (!c.cancelled && (all ? c.status() != 3 : c.instanceId.equals(instanceId))) {
                    targets.add(c);
                    edited = edited == null || c.instanceId.equals(instanceId) ? c : edited;
                }
            }
            if (edited == null) {
                return refuse("This conference doesn't exist any more");
            }
            if (!user.userId.equals(edited.organizerId)) {
                return refuse("Only the organiser can edit this conference");
            }
            String timezone = body.optString("timezone", edited.timezone);
            long start = time(body.optString("start_datetime"), timezone);
            long end = time(body.optString("end_datetime"), timezone);
            if (start < 0) {
                start = edited.start;
                end = edited.end;
            } else if (end <= start) {
                return refuse("Please select a valid start time and duration");
            }
            JSONObject pattern = body.optJSONObject("recurrence_pattern");
            boolean anew = all && pattern != null && !pattern(pattern).equals(pattern(edited.recurrencePattern));
            final ConferenceStore.Conference one = edited;
            boolean single = all && !"1".equals(body.optString("recurrence", edited.recurrence));
            if (single) {
                targets.removeIf(c -> c != one);
            }
            List<long[]> slots = new ArrayList<>();
            if (anew) {
                slots = ConferenceStore.slots(start, end, timezone, days(pattern), occurrences(pattern));
            } else {
                long days = Math.round((time(day(start, timezone) + " 00:00", timezone)
                        - time(day(edited.start, timezone) + " 00:00", timezone)) / 86400000.0);
                for (ConferenceStore.Conference c : targets) {
                    long at = time(day(c.start + days * 86400000L, timezone) + " " + format(start, timezone, "HH:mm"),
                            timezone);
                    slots.add(new long[]{at, at + end - start});
                }
            }
            boolean moved = anew;
            for (int i = 0; !anew && i < slots.size(); i++) {
                moved |= slots.get(i)[0] != targets.get(i).start || slots.get(i)[1] != targets.get(i).end;
            }
            if (moved && body.optInt("confirmation_flag", 0) != 1) {
                for (long[] slot : slots) {
                    ConferenceStore.Conference other = store.clash(user.userId, slot[0], slot[1],
                            all ? masterId : null, all ? null : instanceId);
                    if (other != null) {
                        return refuse(clashText(other, timezone));
                    }
                }
            }
            List<String> removed = new ArrayList<>();
            JSONArray del = body.optJSONArray("del_participant_info");
            for (int i = 0; del != null && i < del.length(); i++) {
                for (ConferenceStore.Participant p : edited.participants) {
                    if (p.conferenceParticipantId.equals(del.getString(i))) {
                        removed.add(p.key());
                    }
                }
            }
            List<ConferenceStore.Participant> added = participants(state, body.optJSONArray("add_participant_info"),
                    new ArrayList<>());
            String name = body.optString("conference_name", "").trim();
            String type = body.optString("conference_type", edited.type);
            synchronized (store) {
                for (ConferenceStore.Conference c : store.series(masterId)) {
                    if (all && !targets.contains(c) && c.status() != 3) {
                        c.cancelled = true;
                    }
                }
                if (anew) {
                    for (ConferenceStore.Conference c : targets) {
                        store.remove(c);
                    }
                    targets = store.add(masterId, user, edited.name, edited.type, start, end, timezone, days(pattern),
                            occurrences(pattern), pattern.toString(), edited.participants);
                } else {
                    for (int i = 0; i < targets.size(); i++) {
                        targets.get(i).start = slots.get(i)[0];
                        targets.get(i).end = slots.get(i)[1];
                    }
                }
                for (ConferenceStore.Conference c : targets) {
                    c.name = name.isEmpty() ? c.name : name;
                    c.type = type;
                    c.timezone = timezone;
                    if (single) {
                        c.recurrence = "0";
                        c.recurrencePattern = "";
                    }
                    c.participants.removeIf(p -> removed.contains(p.key()));
                    for (ConferenceStore.Participant p : added) {
                        if (c.participants.stream().noneMatch(q -> q.key().equals(p.key()))) {
                            c.participants.add(p.copy(store.nextId()));
                        }
                    }
                }
            }
            return RestServer.success(null).put("status_text", "Conference updated successfully");
        });

        server.userRoute("/v1/conference/cancelConf", (call, user) -> {
            String masterId = call.param("conference_master_id");
            List<ConferenceStore.Conference> targets = new ArrayList<>();
            if (!masterId.isEmpty()) {
                for (ConferenceStore.Conference c : store.series(masterId)) {
                    if (c.status() != 3) {
                        targets.add(c);
                    }
                }
            } else if (store.instance(call.param("conference_instance_id")) != null) {
                targets.add(store.instance(call.param("conference_instance_id")));
            }
            targets.removeIf(c -> c.cancelled);
            if (targets.isEmpty()) {
                return refuse("This conference doesn't exist any more");
            }
            if (!user.userId.equals(targets.get(0).organizerId)) {
                return refuse("Only the organiser can delete this conference");
            }
            for (ConferenceStore.Conference c : targets) {
                c.cancelled = true;
            }
            return RestServer.success(null).put("status_text", "Conference deleted successfully");
        });

        server.userRoute("/v1/conference/changeDialType", (call, user) -> {
            ConferenceStore.Conference c = store.instance(call.param("conference_instance_id"));
            if (c == null || c.cancelled || !c.involves(user.userId)) {
                return refuse("This conference doesn't exist any more");
            }
            if (c.status() != 1) {
                return refuse("The call option can be changed only before the conference starts");
            }
            String dialType = call.param("dial_type_id");
            String number = UserApi.digits(call.param("input_number"));
            if (!"2".equals(dialType) && !"3".equals(dialType)) {
                return refuse("Please select a call option");
            }
            if (!call.param("input_number").isEmpty() && (number.length() < 8 || number.length() > 15)) {
                return refuse("Please enter a valid number");
            }
            synchronized (store) {
                if (!number.isEmpty()) {
                    boolean organiser = user.userId.equals(c.organizerId);
                    if (!organiser && number.equals(c.organizerCallingNumber)) {
                        return refuse("This number is already in use in this conference");
                    }
                    for (ConferenceStore.Participant p : c.participants) {
                        if (number.equals(p.callingNumber) && (organiser || !user.userId.equals(p.participantId))) {
                            return refuse("This number is already in use in this conference");
                        }
                    }
                    dialType = "4";
                }
                if (user.userId.equals(c.organizerId)) {
                    c.organizerDialTypeId = dialType;
                    c.organizerCallingNumber = number;
                } else {
                    c.participant(user.userId).dialTypeId = dialType;
                    c.participant(user.userId).callingNumber = number;
                }
            }
            return RestServer.success(null).put("status_text", "Your call option has been updated");
        });

        server.userRoute("/v1/conference/getConfById", (call, user) -> {
            ConferenceStore.Conference c = store.instance(call.param("conf_instance_id"));
            if (c == null || c.cancelled || !c.involves(user.userId)) {
                return refuse("This conference doesn't exist any more");
            }
            return RestServer.success(json(c, call.param("timezone")));
        });

        server.userRoute("/v1/conference/recentContacts", (call, user) -> {
            JSONArray list = new JSONArray();
            for (ConferenceStore.Participant p : store.recentContacts(user.userId, 10)) {
                list.put(new JSONObject().put("participant_id", p.participantId).put("participant_name", p.name)
                        .put("mobile_number", p.mobile).put("email_id", p.email));
            }
            return RestServer.success(list);
        });

        // conf_status "1" upcoming from start_datetime on, "4" ongoing, "3" completed, "" every one of that day
        server.userRoute("/v1/conference/getConf", (call, user) -> {
            String timezone = call.param("timezone");
            String status = call.param("conf_status");
            String from = call.param("start_datetime");
            long start = time(from.length() <= 10 ? from + " 00:00" : from, timezone);
            JSONArray list = new JSONArray();
            for (ConferenceStore.Conference c : store.forUser(user.userId)) {
                boolean take = status.isEmpty() ? day(c.start, timezone).equals(from.length() < 10 ? from : from.substring(0, 10))
                        : String.valueOf(c.status()).equals(status) && (!"1".equals(status) || c.start >= start);
                if (take) {
                    list.put(json(c, timezone));
                }
            }
            return RestServer.success(list);
        });

        server.userRoute("/v1/conference/getConfByMonth", (call, user) -> {
            String timezone = call.param("timezone");
            String status = call.param("conf_status");
            long from = time(call.param("start_datetime"), timezone);
            long to = time(call.param("end_datetime"), timezone);
            JSONArray list = new JSONArray();
            for (ConferenceStore.Conference c : store.forUser(user.userId)) {
                if (c.start >= from && c.start < to && (status.isEmpty() || String.valueOf(c.status()).equals(status))) {
                    list.put(json(c, timezone));
                }
            }
            return RestServer.success(list);
        });

        // legacy calendar: the days with a conference, and the conferences of a day range
        server.route("/api/getCalendarConf", call -> {
            State.User user = call.user();
            if (user == null) {
                return RestServer.failure("Session Expired");
            }
            String timezone = call.param("time_zone");
            List<String> days = new ArrayList<>();
            for (ConferenceStore.Conference c : legacyRange(store, user, call, timezone)) {
                if (!days.contains(day(c.start, timezone))) {
                    days.add(day(c.start, timezone));
                }
            }
            return RestServer.success(null).put("dateList", new JSONArray(days));
        });

        server.route("/api/getConf", call -> {
            State.User user = call.user();
            if (user == null) {
                return RestServer.failure("Session Expired");
            }
            String timezone = call.param("time_zone");
            JSONArray list = new JSONArray();
            for (ConferenceStore.Conference c : legacyRange(store, user, call, timezone)) {
                String[] status = {"", "upcoming", "", "completed", "ongoing"};
                list.put(new JSONObject().put("_id", c.instanceId).put("conference_id", c.instanceId)
                        .put("conference_name", c.name).put("conference_type", c.type)
                        .put("organizer_id", c.organizerId).put("organizer_name", c.organizerName)
                        .put("date", day(c.start, timezone)).put("start_time", format(c.start, timezone, "HH:mm"))
                        .put("end_time", format(c.end, timezone, "HH:mm")).put("time_zone", timezone)
                        .put("recurring_period", "1".equals(c.recurrence) ? c.recurrencePattern : "")
                        .put("status", status[c.status()]));
            }
            return RestServer.success(null).put("list", list);
        });
    }

    /** The instances of the user whose start day lies in start_date .. end_date (both "yyyy-MM-dd"). */
    private static List<ConferenceStore.Conference> legacyRange(ConferenceStore store, State.User user,
                                                               RestServer.Call call, String timezone) {
        List<ConferenceStore.Conference> list = new ArrayList<>();
        for (ConferenceStore.Conference c : store.forUser(user.userId)) {
            String day = day(c.start, timezone);
            if (day.compareTo(call.param("start_date")) >= 0 && day.compareTo(call.param("end_date")) <= 0) {
                list.add(c);
            }
        }
        return list;
    }

    /** The weekdays of a recurrence pattern ({"type":"Daily","days":["Mon",...],"occurences":"4"}). */
    private static List<String> days(JSONObject pattern) throws Exception {
        List<String> days = new ArrayList<>();
        JSONArray list = pattern == null ? null : pattern.optJSONArray("days");
        for (int i = 0; list != null && i < list.length(); i++) {
            days.add(list.getString(i));
        }
        return days;
    }

    private static int occurrences(JSONObject pattern) {
        return pattern == null ? 1 : Integer.parseInt(pattern.optString("occurences", "1").trim());
    }

    /** A pattern's weekdays and count, to compare two patterns. */
    private static String pattern(Object pattern) throws Exception {
        JSONObject json = pattern instanceof JSONObject ? (JSONObject) pattern
                : pattern.toString().isEmpty() ? null : new JSONObject(pattern.toString());
        return days(json) + "x" + occurrences(json);
    }

    /** A refusal that the app shows as the server's message. */
    static JSONObject refuse(String text) throws Exception {
        return RestServer.failure(text).put("status", "error");
    }

    private static String clashText(ConferenceStore.Conference other, String timezone) {
        return "You already have the conference '" + other.name + "' at " + format(other.start, timezone, "yyyy-MM-dd HH:mm")
                + ". Do you want to continue?";
    }

    /** The participants of a participant_info array; those with neither a number nor an e-mail go to invalid. */
    private static List<ConferenceStore.Participant> participants(State state, JSONArray array, List<String> invalid)
            throws Exception {
        List<ConferenceStore.Participant> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ConferenceStore.Participant p = new ConferenceStore.Participant();
            p.name = item.optString("participant_name", "");
            p.mobile = UserApi.digits(item.optString("mobile_number", ""));
            p.email = item.optString("email_id", "").trim();
            p.enterpriseId = item.optString("enterprise_id", "");
            p.enterpriseUserId = item.optString("enterprise_user_id", "");
            if (p.mobile.length() < 7 && !p.email.contains("@")) {
                invalid.add(p.name.isEmpty() ? item.optString("mobile_number") : p.name);
                continue;
            }
            synchronized (state) {
                for (State.User u : state.usersByMobile.values()) {
                    if (u.mobileNumber.equals(p.mobile) || (!p.email.isEmpty() && p.email.equalsIgnoreCase(u.emailId))) {
                        p.participantId = u.userId;
                    }
                }
            }
            p.dialTypeId = p.participantId.isEmpty() ? "2" : "3";
            boolean twice = false;
            for (ConferenceStore.Participant q : list) {
                twice |= q.key().equals(p.key());
            }
            if (!twice) {
                list.add(p);
            }
        }
        return list;
    }

    /** A conference as the lists, the calendar and the details screens read it. */
    static JSONObject json(ConferenceStore.Conference c, String timezone) throws Exception {
        String zone = timezone == null || timezone.isEmpty() ? c.timezone : timezone;
        JSONArray people = new JSONArray();
        for (ConferenceStore.Participant p : c.participants) {
            people.put(new JSONObject().put("participant_id", p.participantId)
                    .put("conference_participant_id", p.conferenceParticipantId)
                    .put("participant_name", p.name).put("mobile_number", p.mobile).put("email_id", p.email)
                    .put("dial_type_id", p.dialTypeId).put("calling_number", p.callingNumber));
        }
        return new JSONObject()
                .put("conference_master_id", c.masterId)
                .put("conference_instance_id", c.instanceId)
                .put("name", c.name)
                .put("conference_type", c.type)
                .put("recurrence", c.recurrence)
                .put("recurrence_pattern", c.recurrencePattern)
                .put("status_id", String.valueOf(c.status()))
                .put("start_datetime", format(c.start, zone, "yyyy-MM-dd HH:mm:ss"))
                .put("end_datetime", format(c.end, zone, "yyyy-MM-dd HH:mm:ss"))
                .put("duration_minutes", String.valueOf(c.minutes()))
                .put("timezone", zone)
                .put("organizer_id", c.organizerId)
                .put("organizer_name", c.organizerName)
                .put("organizer_mobile", c.organizerMobile)
                .put("organizer_email", c.organizerEmail)
                .put("organizer_official_email_id", "2".equals(c.type) ? c.organizerEmail : "")
                .put("organizer_dial_type_id", c.organizerDialTypeId)
                .put("organizer_calling_number", c.organizerCallingNumber)
                .put("call_status_id", c.callStatusId)
                .put("participant_info", people);
    }

    /** "yyyy-MM-dd HH:mm" (seconds allowed) in the zone, as epoch milliseconds; -1 when it does not parse. */
    static long time(String text, String timezone) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            format.setTimeZone(zone(timezone));
            return format.parse(text.trim()).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    static String format(long time, String timezone, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(zone(timezone));
        return format.format(new Date(time));
    }

    static String day(long time, String timezone) {
        return format(time, timezone, "yyyy-MM-dd");
    }

    /** "GMT+05:30" or a zone id such as "Europe/Berlin"; the machine's zone when empty. */
    static TimeZone zone(String timezone) {
        return timezone == null || timezone.trim().isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone.trim());
    }
}
