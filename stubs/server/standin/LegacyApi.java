/*
 * Stand-in back end, the older API under /api/ (part of the REST stand-in, see RestServer): the check of the
 * device's Plivo endpoint (getEndPoint) and the relogin by user name and password (login). These calls carry the
 * session in the body and answer an unknown one with "Session Expired".
 */
package standin;

import org.json.JSONObject;

public class LegacyApi {

    static void register(final RestServer server) {

        // Answers whether the endpoint that the device names is the user's live Plivo endpoint ("result": "true"),
        // so that the app logs its endpoint in again when it is not. Sign-in by OTP gives a user no Plivo
        // endpoint here, so no endpoint that a device names is live.
        server.route("/api/getEndPoint", call -> {
            State.User user = call.user();
            if (user == null || !user.userId.equals(call.param("login_employee_id"))) {
                return RestServer.failure("Session Expired");
            }
            return RestServer.success(null).put("result", "false");
        });

        // The relogin by user name and password (VolleyRequest.getloginJson). Users sign in here by OTP and have
        // no password, so no user name and password pair signs anyone in.
        server.route("/api/login", call -> RestServer.failure("Invalid username or password"));
    }
}
