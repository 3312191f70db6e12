/*
 * Stand-in back end's conferences (part of the REST stand-in, see RestServer; one per server through
 * server.store(ConferenceStore.class)). ConferenceApi answers the app's conference/... and legacy /api/ calls from it;
 * the other areas read and change it through this small API:
 *
 *   instance(instanceId)            one conference (an instance; a recurring series has one per occurrence)
 *   series(masterId)                the instances of one series, by start
 *   forUser(userId)                 the instances the user organises or takes part in (cancelled ones left out)
 *   completed(userId)               forUser's instances that are over (status 3), e.g. for billing history
 *   recentContacts(userId, limit)   the newest distinct participants of the user's own conferences
 *   add(organiser, ...)             schedules a conference (what addConf does, without the clash check)
 *   setStatus(instanceId, status)   fixes the status (1 upcoming, 4 ongoing, 3 completed); 0 derives it again
 *   Conference.status()             the status: the fixed one, else derived from start/end and the clock
 *   Conference.participant(userId)  the participant who is that user, or null
 *   Participant.callState           free for the live conference (socket server): "0" not on call until it says more
 *
 * Times are kept as epoch milliseconds; the API reads and writes them as "yyyy-MM-dd HH:mm" in the caller's time zone.
 * Every method is synchronized on the store; lists returned are copies, the objects in them are the live ones.
 */
package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ConferenceStore {

    /** One person invited to a conference. */
    public static class Participant {
        public String conferenceParticipantId;
        /** The user id when the number (or e-mail) belongs to a user of the app, else "". */
        public String participantId = "";
        public String name = "";
        /** Country code and number, digits only. */
        public String mobile = "";
        public String email = "";
        public String enterpriseId = "";
        public String enterpriseUserId = "";
        /** "2" PSTN (registered number), "3" data, "4" the number in callingNumber. */
        public String dialTypeId = "3";
        public String callingNumber = "";
        public String callState = "0";

        /** Who the participant is within one conference: number and e-mail. */
        String key() {
            return mobile + "|" + email;
        }

        Participant copy(String newId) {
            Participant p = new Participant();
            p.conferenceParticipantId = newId;
            p.participantId = participantId;
            p.name = name;
            p.mobile = mobile;
            p.email = email;
            p.enterpriseId = enterpriseId;
            p.enterpriseUserId = enterpriseUserId;
            p.dialTypeId = dialTypeId;
            p.callingNumber = callingNumber;
            return p;
        }
    }

    /** One conference instance. */
    public static class Conference {
        public String instanceId;
        public String masterId;
        public String name = "";
        /** "1" personal, "2" business. */
        public String type = "2";
        public String organizerId;
        public String organizerName = "";
        public String organizerMobile = "";
        public String organizerEmail = "";
        public String organizerDialTypeId = "3";
        public String organizerCallingNumber = "";
        public long start;
        public long end;
        public String timezone = "";
        /** "1" when the instance belongs to a recurring series. */
        public String recurrence = "0";
        /** {"type":"Daily","days":["Mon",...],"occurences":"4"} as the app sends it, or "" */
        public String recurrencePattern = "";
        public boolean cancelled;
        /** "2" while the conference call runs (set by the live conference), else "0". */
        public String callStatusId = "0";
        public int fixedStatus;
        public final List<Participant> participants = new ArrayList<>();

        public int status() {
            if (fixedStatus != 0) {
                return fixedStatus;
            }
            long now = System.currentTimeMillis();
            return now < start ? 1 : now < end ? 4 : 3;
        }

        public int minutes() {
            return (int) ((end - start) / 60000);
        }

        public boolean involves(String userId) {
            return userId != null && (userId.equals(organizerId) || participant(userId) != null);
        }

        public Participant participant(String userId) {
            for (Participant p : participants) {
                if (!p.participantId.isEmpty() && p.participantId.equals(userId)) {
                    return p;
                }
            }
            return null;
        }
    }

    private final Map<String, Conference> instances = new LinkedHashMap<>();
    private int nextId = 5000;

    synchronized String nextId() {
        return String.valueOf(++nextId);
    }

    public synchronized Conference instance(String instanceId) {
        return instanceId == null ? null : instances.get(instanceId.trim());
    }

    public synchronized List<Conference> series(String masterId) {
        List<Conference> list = new ArrayList<>();
        for (Conference c : instances.values()) {
            if (c.masterId.equals(masterId)) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong(c -> c.start));
        return list;
    }

    public synchronized List<Conference> forUser(String userId) {
        List<Conference> list = new ArrayList<>();
        for (Conference c : instances.values()) {
            if (!c.cancelled && c.involves(userId)) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong(c -> c.start));
        return list;
    }

    public synchronized List<Conference> completed(String userId) {
        List<Conference> list = new ArrayList<>();
        for (Conference c : forUser(userId)) {
            if (c.status() == 3) {
                list.add(c);
            }
        }
        return list;
    }

    public synchronized List<Participant> recentContacts(String userId, int limit) {
        List<Conference> own = new ArrayList<>();
        for (Conference c : forUser(userId)) {
            if (userId.equals(c.organizerId)) {
                own.add(c);
            }
        }
        own.sort((a, b) -> Long.compare(b.start, a.start));
        Map<String, Participant> seen = new LinkedHashMap<>();
        for (Conference c : own) {
            for (Participant p : c.participants) {
                if (!seen.containsKey(p.key()) && seen.size() < limit) {
                    seen.put(p.key(), p);
                }
            }
        }
        return new ArrayList<>(seen.values());
    }

    public synchronized void setStatus(String instanceId, int status) {
        Conference c = instance(instanceId);
        if (c != null) {
            c.fixedStatus = status;
        }
    }

    /**
     * Schedules a conference: one instance, or one per occurrence when days and occurrences are given (each listed
     * weekday from the start date on, at the same time of day). Returns the instances made.
     */
    public synchronized List<Conference> add(State.User organiser, String name, String type, long start, long end,
                                             String timezone, List<String> days, int occurrences,
                                             String recurrencePattern, List<Participant> participants) {
        return add(nextId(), organiser, name, type, start, end, timezone, days, occurrences, recurrencePattern,
                participants);
    }

    /** As add, into the series masterId (editConf makes a series anew this way). */
    synchronized List<Conference> add(String masterId, State.User organiser, String name, String type, long start,
                                      long end, String timezone, List<String> days, int occurrences,
                                      String recurrencePattern, List<Participant> participants) {
        List<Conference> made = new ArrayList<>();
        for (long[] slot : slots(start, end, timezone, days, occurrences)) {
            Conference c = new Conference();
            c.instanceId = nextId();
            c.masterId = masterId;
            c.name = name;
            c.type = type;
            c.organizerId = organiser.userId;
            c.organizerName = (organiser.firstName + " " + organiser.lastName).trim();
            c.organizerMobile = organiser.mobileNumber;
            c.organizerEmail = "1".equals(type) ? organiser.emailId : organiser.officialEmailId;
            c.start = slot[0];
            c.end = slot[1];
            c.timezone = timezone;
            c.recurrence = occurrences > 1 ? "1" : "0";
            c.recurrencePattern = occurrences > 1 ? recurrencePattern : "";
            for (Participant p : participants) {
                c.participants.add(p.copy(nextId()));
            }
            instances.put(c.instanceId, c);
            made.add(c);
        }
        return made;
    }

    /** Start and end of each occurrence. */
    static List<long[]> slots(long start, long end, String timezone, List<String> days, int occurrences) {
        List<long[]> slots = new ArrayList<>();
        if (occurrences <= 1) {
            slots.add(new long[]{start, end});
            return slots;
        }
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        day.setTimeInMillis(start);
        String[] names = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        for (int i = 0; slots.size() < occurrences && i < 366 * 5; i++) {
            String weekday = names[day.get(Calendar.DAY_OF_WEEK) - 1];
            if (days.isEmpty() || days.contains(weekday)) {
                slots.add(new long[]{day.getTimeInMillis(), day.getTimeInMillis() + (end - start)});
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return slots;
    }

    synchronized void remove(Conference c) {
        instances.remove(c.instanceId);
    }

    /** The user's first conference that overlaps [start, end) and is not over or cancelled, else null. */
    public synchronized Conference clash(String userId, long start, long end, String exceptMasterId, String exceptInstanceId) {
        for (Conference c : forUser(userId)) {
            if (c.status() != 3 && c.start < end && start < c.end && !c.instanceId.equals(exceptInstanceId)
                    && !c.masterId.equals(exceptMasterId)) {
                return c;
            }
        }
        return null;
    }
}
