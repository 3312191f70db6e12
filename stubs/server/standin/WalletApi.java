/*
 * Stand-in back end, wallet area (part of the REST stand-in, see RestServer): each user's plan and balances, as
 * user/getBalance answers them. A new user is on the trial plan (plan "1") until its validity ends; plan "2" is the
 * free data pack, any other plan is a paid one. Billing is a plain stand-in: nothing here ever makes a plan paid.
 */
package standin;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WalletApi {

    /** Days of a new user's trial. */
    public static final int TRIAL_DAYS = 14;
    public static final int TRIAL_DATA_MINUTES = 300;

    /** One user's plan and balances, as the back end keeps them. */
    public static class Plan {
        public String planId = "1";
        public String planName = "Trial";
        public Date subscribed = new Date();
        public Date dataValidTill;
        public Date pstnValidTill;
        public int planDataMinutes = TRIAL_DATA_MINUTES;
        public int dataMinutesBalance = TRIAL_DATA_MINUTES;
        public int planPstnMinutes = 0;
        public int pstnMinutesBalance = 0;
        public String pstnCreditBalance = "0";

        Plan() {
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DATE, TRIAL_DAYS);
            dataValidTill = end.getTime();
            pstnValidTill = end.getTime();
        }

        /** A trial whose validity has ended. */
        public boolean expired() {
            return "1".equals(planId) && dataValidTill.before(new Date());
        }
    }

    /** The plans by user id; a user gets the trial plan on first use. */
    public static class Store {
        public final Map<String, Plan> plans = new ConcurrentHashMap<>();

        public Plan plan(State.User user) {
            return plans.computeIfAbsent(user.userId, id -> new Plan());
        }
    }

    static void register(final RestServer server) {
        server.route("/v1/user/getBalance", call -> {
            State.User user = call.user();
            if (user == null) {
                return RestServer.expired();
            }
            Plan plan = server.store(Store.class).plan(user);
            return RestServer.success(new JSONObject().put("balance_info", balanceInfo(plan)));
        });
    }

    static JSONObject balanceInfo(Plan plan) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return new JSONObject()
                .put("plan_id", plan.planId)
                .put("plan_name", plan.planName)
                .put("expired", plan.expired() ? 1 : 0)
                .put("subscribed_date", format.format(plan.subscribed))
                .put("data_minutes_valid_till", format.format(plan.dataValidTill))
                .put("pstn_minutes_valid_till", format.format(plan.pstnValidTill))
                .put("plan_data_minutes", String.valueOf(plan.planDataMinutes))
                .put("data_minutes_balance", String.valueOf(plan.expired() ? 0 : plan.dataMinutesBalance))
                .put("plan_pstn_minutes", String.valueOf(plan.planPstnMinutes))
                .put("pstn_minutes_balance", String.valueOf(plan.pstnMinutesBalance))
                .put("pstn_credit_balance", plan.pstnCreditBalance);
    }
}
