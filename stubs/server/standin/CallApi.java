/*
 * Stand-in back end, "call me on" (part of the REST stand-in, see RestServer): /api/dialNo, which the app posts from
 * AlertDialogActivity and Activity_ChangeNumber with {conference_id, employee_id, email_id, mobile_number, session_id,
 * number} to have the conference call the user on another number (the user's own registered number may come without
 * its country code). Dialling a phone is a plain stand-in: the number is checked and kept as where the conference
 * calls this user now (Dials), nothing is dialled.
 */
package standin;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CallApi {

    /** "+" and 8 to 15 digits, optionally an extension (",", ";", "#", "x" or "ext" and digits). */
    private static final Pattern PHONE = Pattern.compile("^\\+[1-9][0-9]{7,14}((?:[,;#xX]|(?i:ext)\\.?)[0-9,;#*]*)?$");
    /** A data call: a SIP address such as sip:user@host. */
    private static final Pattern SIP = Pattern.compile("^sips?:[^@\\s]+@[^@\\s]+$");

    /** Where each conference calls each user now: conference id → user id → number. */
    public static class Dials {
        public final Map<String, Map<String, String>> byConference = new LinkedHashMap<>();

        public synchronized String numberFor(String conferenceId, String userId) {
            Map<String, String> users = byConference.get(conferenceId);
            return users == null ? null : users.get(userId);
        }

        synchronized void put(String conferenceId, String userId, String number) {
            byConference.computeIfAbsent(conferenceId, k -> new LinkedHashMap<>()).put(userId, number);
        }
    }

    static void register(final RestServer server) {
        server.userRoute("/api/dialNo", (call, user) -> {
            String conferenceId = call.param("conference_id").trim();
            String number = call.param("number").trim().replaceAll("[\\s()./\\-]", "");
            if (conferenceId.isEmpty()) {
                return RestServer.failure("No conference");
            }
            // the user's own registered number as the app keeps it (emp_mobile): without the country code
            String countryCode = String.valueOf(
                    PhoneNumberUtil.getInstance().parse("+" + user.mobileNumber, "ZZ").getCountryCode());
            if ((countryCode + number).equals(user.mobileNumber)) {
                number = "+" + user.mobileNumber;
            }
            if (!PHONE.matcher(number).matches() && !SIP.matcher(number).matches()) {
                return RestServer.failure("Invalid number");
            }
            server.store(Dials.class).put(conferenceId, user.userId, number);
            return RestServer.success(null).put("status_text", "You will be called on " + number);
        });
    }
}
