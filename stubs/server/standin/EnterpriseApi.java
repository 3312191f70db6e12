/*
 * Stand-in back end, enterprise area (part of the REST stand-in, see RestServer): the enterprise directory and each
 * user's recent contacts. The directory is the data file enterprise-directory.json beside this class (people with
 * their enterprise_id) plus the app's users who belong to an enterprise; a user sees the people of his own
 * enterprise, by name, paged with offset/limit and searched with searchWord. Recent contacts are the directory
 * people among the participants of the user's own conferences (ConferenceStore), newest first.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EnterpriseApi {

    /** What this area keeps (one per server): the directory file's people. */
    public static class Store {
        final List<JSONObject> people = new ArrayList<>();
        /** How long each answer of this area is held back, as on a slow network (0: none). */
        public volatile long delayMs;

        public Store() {
            try {
                JSONArray rows = new JSONArray(RestServer.dataFile("enterprise-directory.json"));
                for (int i = 0; i < rows.length(); i++) {
                    people.add(rows.getJSONObject(i));
                }
            } catch (Exception e) {
                throw new IllegalStateException("enterprise directory not readable", e);
            }
        }
    }

    static void register(final RestServer server) {
        server.route("/v1/enterprise/getEnterpriseContacts", call -> {
            Thread.sleep(server.store(Store.class).delayMs);
            State.User user = call.user();
            if (user == null) {
                return RestServer.expired();
            }
            if (user.enterpriseId.isEmpty()) {
                return RestServer.failure("Not an enterprise user");
            }
            String word = call.param("searchWord").trim().toLowerCase(Locale.US);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject person : directory(server, user.enterpriseId)) {
                if (word.isEmpty() || person.getString("first_name").toLowerCase(Locale.US).contains(word)
                        || person.getString("official_email_id").toLowerCase(Locale.US).contains(word)
                        || person.getString("mobile_number").contains(word)) {
                    found.add(person);
                }
            }
            int offset = number(call.param("offset"), 0);
            int limit = number(call.param("limit"), 50);
            JSONArray page = new JSONArray();
            for (int i = offset; i < found.size() && i < offset + limit; i++) {
                page.put(found.get(i));
            }
            return RestServer.success(new JSONObject().put("contactsList", page).put("total", found.size()));
        });

        server.route("/v1/enterprise/getRecentContacts", call -> {
            Thread.sleep(server.store(Store.class).delayMs);
            State.User user = call.user();
            if (user == null) {
                return RestServer.expired();
            }
            int limit = number(call.param("limit"), 10);
            JSONArray list = new JSONArray();
            List<JSONObject> directory = user.enterpriseId.isEmpty() ? new ArrayList<>()
                    : directory(server, user.enterpriseId);
            List<String> taken = new ArrayList<>();
            for (ConferenceStore.Participant p
                    : server.store(ConferenceStore.class).recentContacts(user.userId, Integer.MAX_VALUE)) {
                String mobile = UserApi.digits(p.mobile);
                for (JSONObject person : directory) {
                    String id = person.getString("user_id");
                    if (list.length() < limit && !taken.contains(id)
                            && (id.equals(p.enterpriseUserId) || id.equals(p.participantId)
                            || (!mobile.isEmpty() && mobile.equals(person.getString("mobile_number")))
                            || (!p.email.isEmpty() && p.email.equalsIgnoreCase(person.getString("official_email_id"))))) {
                        taken.add(id);
                        list.put(person);
                        break;
                    }
                }
            }
            return RestServer.success(new JSONObject().put("contactsList", list));
        });
    }

    /** The people of one enterprise, by name: the data file's and the app's users who belong to it. */
    static List<JSONObject> directory(RestServer server, String enterpriseId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject person : server.store(Store.class).people) {
            if (enterpriseId.equals(person.getString("enterprise_id"))) {
                list.add(person);
            }
        }
        synchronized (server.state) {
            for (State.User user : server.state.usersByMobile.values()) {
                if (enterpriseId.equals(user.enterpriseId)) {
                    list.add(new JSONObject().put("user_id", user.userId)
                            .put("first_name", (user.firstName + " " + user.lastName).trim())
                            .put("mobile_number", user.mobileNumber)
                            .put("official_email_id", user.officialEmailId)
                            .put("enterprise_id", enterpriseId)
                            .put("department_id", ""));
                }
            }
        }
        list.sort((a, b) -> a.optString("first_name").compareToIgnoreCase(b.optString("first_name")));
        return list;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
