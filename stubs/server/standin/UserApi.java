/*
 * Stand-in back end, user area (part of the REST stand-in, see RestServer): sign-in by OTP (the code is printed on this
 * server's console instead of being sent by SMS, and only that code is accepted), the profile and its picture (kept
 * and served by RestServer), the settings, the device token, session refresh, logout and account deletion.
 */
package standin;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

public class UserApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final RestServer server) {
        final State state = server.state;

        server.route("/v1/user/requestOtp", call -> {
            String mobile = digits(call.param("mobile_number"));
            if (!validNumber(mobile)) {
                return RestServer.failure("Invalid mobile number").put("status", "error");
            }
            String otp;
            synchronized (state) {
                // a resend issues a new code, and the one sent before no longer counts
                do {
                    otp = String.format("%04d", RANDOM.nextInt(10000));
                } while (otp.equals(state.otps.get(mobile)));
                state.otps.put(mobile, otp);
            }
            System.out.println("[stand-in server] OTP for +" + mobile + ": " + otp);
            return RestServer.success(null).put("status_text", "OTP sent");
        });

        server.route("/v1/user/confirmOtp", call -> {
            String mobile = digits(call.param("mobile_number"));
            String otp = call.param("otp_number");
            synchronized (state) {
                if (otp.isEmpty() || !otp.equals(state.otps.get(mobile))) {
                    return RestServer.failure("Invalid OTP").put("status", "error");
                }
                state.otps.remove(mobile);
                State.User user = state.signIn(mobile);
                if (call.body.has("device_token")) {
                    user.deviceToken = call.body.optString("device_token");
                }
                return RestServer.success(loginData(user));
            }
        });

        server.userRoute("/v1/user/getProfile",
                (call, user) -> RestServer.success(new JSONObject().put("user_data", userData(user))));

        server.userRoute("/v1/user/updateProfile", (call, user) -> {
            synchronized (state) {
                user.firstName = call.body.optString("first_name", user.firstName);
                user.lastName = call.body.optString("last_name", user.lastName);
                user.emailId = call.body.optString("email_id", user.emailId);
                user.officialEmailId = call.body.optString("official_email_id", user.officialEmailId);
                if (call.body.has("currency")) {
                    user.currency = call.body.getString("currency");
                }
            }
            return RestServer.success(new JSONObject().put("user_data", userData(user)));
        });

        server.userRoute("/v1/user/updateProfileImage", (call, user) -> {
            int start = imagePart(call.raw);
            if (start < 0) {
                return RestServer.failure("No image");
            }
            String path = "/v1/user/profileImage/" + user.userId + "-" + state.nextId() + ".png";
            String type = call.headers.getOrDefault("content-type", "");
            String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
            int end = new String(call.raw, StandardCharsets.ISO_8859_1).indexOf(boundary, start);
            server.files.put(path, Arrays.copyOfRange(call.raw, start, end < 0 ? call.raw.length : end));
            user.profileImage = server.baseUrl() + path;
            return RestServer.success(new JSONObject().put("user_data", userData(user)));
        });

        server.userRoute("/v1/user/getUserSettings",
                (call, user) -> RestServer.success(new JSONObject().put("settings", settings(user))));

        server.userRoute("/v1/user/updateSettings", (call, user) -> {
            user.emailNotification = "1".equals(call.body.optString("email_notification", user.emailNotification ? "1" : "0"));
            user.smsNotification = "1".equals(call.body.optString("sms_notification", user.smsNotification ? "1" : "0"));
            user.appNotification = "1".equals(call.body.optString("app_notification", user.appNotification ? "1" : "0"));
            return RestServer.success(new JSONObject().put("settings", settings(user))).put("status_text", "Settings updated");
        });

        server.userRoute("/v1/user/updateDeviceToken", (call, user) -> {
            user.deviceToken = call.param("device_token");
            return RestServer.success(null);
        });

        server.userRoute("/v1/user/refreshToken", (call, user) -> {
            synchronized (state) {
                return RestServer.success(loginData(state.signIn(user.mobileNumber)));
            }
        });

        server.route("/v1/user/logout", call -> {
            State.User user = call.user();
            if (user != null) {
                user.session = null;
            }
            return RestServer.success(null).put("status_text", "Logged out");
        });

        server.userRoute("/v1/user/deleteUser", (call, user) -> {
            synchronized (state) {
                state.usersByMobile.remove(user.mobileNumber);
            }
            return RestServer.success(null).put("status_text", "Account deleted");
        });
    }

    /** A number the numbering plan knows, given as country code and number in digits. */
    static boolean validNumber(String mobile) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isValidNumber(util.parse("+" + mobile, "ZZ"));
        } catch (NumberParseException e) {
            return false;
        }
    }

    /** Where the image begins in a multipart upload's part named "file" (a PNG or JPEG), else -1. */
    static int imagePart(byte[] raw) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        if (start < 0) {
            return -1;
        }
        start += 4;
        return text.startsWith("\u0089PNG", start) || text.startsWith("\u00ff\u00d8", start) ? start : -1;
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    static JSONObject userData(State.User user) throws Exception {
        return new JSONObject()
                .put("user_id", user.userId)
                .put("first_name", user.firstName)
                .put("last_name", user.lastName)
                .put("address_1", "").put("address_2", "").put("city", "").put("state", "").put("zip", "")
                .put("email_id", user.emailId)
                .put("email_verified", !user.emailId.isEmpty())
                .put("official_email_id", user.officialEmailId)
                .put("official_email_verified", !user.officialEmailId.isEmpty())
                .put("profile_image", user.profileImage)
                .put("member_since", user.memberSince)
                .put("currency", user.currency)
                .put("enterprise_id", user.enterpriseId);
    }

    /** The data of a successful sign-in, as VerifyOTPActivity.processLoginResponse reads it. */
    static JSONObject loginData(State.User user) throws Exception {
        return new JSONObject()
                .put("session_id", user.session)
                .put("webapp_enabled", true)
                .put("max_participants_per_conf", String.valueOf(user.maxParticipants))
                .put("language", new JSONObject().put("language_id", "1").put("language_name", "English"))
                .put("sip_details", new JSONObject()
                        .put("username", "u" + user.userId)
                        .put("password", Long.toHexString(user.session.hashCode() & 0xffffffffL))
                        .put("domain", "127.0.0.1")
                        .put("user_agent", "0"))
                .put("user_data", userData(user));
    }

    static JSONObject settings(State.User user) throws Exception {
        return new JSONObject()
                .put("email_notification", user.emailNotification ? "1" : "0")
                .put("sms_notification", user.smsNotification ? "1" : "0")
                .put("app_notification", user.appNotification ? "1" : "0");
    }
}
