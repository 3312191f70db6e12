/*
 * Stand-in back end's in-memory state (part of the REST stand-in, see RestServer): the users by mobile number and by
 * session, the OTPs issued, and whatever the other areas of the API keep.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class State {

    /** A user of the app, as the back end keeps it. */
    public static class User {
        public String userId;
        public String mobileNumber;
        public String session;
        public String firstName = "";
        public String lastName = "";
        public String emailId = "";
        public String officialEmailId = "";
        public String profileImage = "";
        public String currency = "USD";
        public String enterpriseId = "";
        public String memberSince;
        public String deviceToken = "";
        public boolean emailNotification = true;
        public boolean smsNotification = true;
        public boolean appNotification = true;
        public int maxParticipants = 10;
    }

    public final Map<String, User> usersByMobile = new LinkedHashMap<>();
    public final Map<String, String> otps = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    public synchronized int nextId() {
        return ids.incrementAndGet();
    }

    public synchronized User userBySession(String session) {
        if (session == null || session.isEmpty()) {
            return null;
        }
        for (User user : usersByMobile.values()) {
            if (session.equals(user.session)) {
                return user;
            }
        }
        return null;
    }

    /** The user with this mobile number (country code and number, digits only), created on first sign-in. */
    public synchronized User signIn(String mobileNumber) {
        User user = usersByMobile.get(mobileNumber);
        if (user == null) {
            user = new User();
            user.userId = String.valueOf(nextId());
            user.mobileNumber = mobileNumber;
            user.memberSince = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
            usersByMobile.put(mobileNumber, user);
        }
        user.session = UUID.randomUUID().toString().replace("-", "");
        return user;
    }
}
