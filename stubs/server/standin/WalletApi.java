/*
 * Stand-in back end, wallet area (part of the REST stand-in, see RestServer): each user's plan and balances, as
 * user/getBalance answers them. A new user is on the trial plan (plan "1") until its validity ends; plan "2" is the
 * free data pack, any other plan is a paid one. Billing is a plain stand-in: nothing here ever makes a plan paid.
 *
 * Also the plans (user/getAllPlans: the data file plans.json beside this class, prices in USD converted to the asked
 * currency), payments (payment/generateTransactionId records a transaction priced from that file; the payment page is
 * not served and no transaction ever completes, so "paid" stays false unless a test sets it), the recharge history
 * (user/getPaymentTransaction: the user's paid transactions, newest first) and the billing history
 * (user/getBillingHistory: the completed conferences the user organised, by range and conference type, each invitee
 * counted for the whole conference as the store keeps no call times; with email_id it records the invoice mail).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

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

        /** The data minutes left to use: none once the trial has ended. */
        public int dataMinutesLeft() {
            return expired() ? 0 : dataMinutesBalance;
        }
    }

    /** A payment that payment/generateTransactionId started; nothing in the stand-in completes it. */
    public static class Transaction {
        public String transactionId;
        public String userId;
        public String dataPlanId = "";
        public String dataPlanName = "";
        public String dataAmount = "0";
        public String pstnPlanId = "";
        public String pstnAmount = "0";
        public String currency = "USD";
        public Date created = new Date();
        public boolean paid;
    }

    /** An invoice mail that user/getBillingHistory was asked to send. */
    public static class Invoice {
        public String userId;
        public String email;
        public String start;
        public String end;
        public String confType;
        public int conferences;
    }

    /** The plans by user id; a user gets the trial plan on first use. */
    public static class Store {
        public final Map<String, Plan> plans = new ConcurrentHashMap<>();
        public final List<Transaction> transactions = new CopyOnWriteArrayList<>();
        public final List<Invoice> invoices = new CopyOnWriteArrayList<>();
        private final AtomicInteger nextTransaction = new AtomicInteger(70000);

        public Plan plan(State.User user) {
            return plans.computeIfAbsent(user.userId, id -> new Plan());
        }
    }

    static void register(final RestServer server) {
        server.userRoute("/v1/user/getBalance", (call, user) -> {
            Plan plan = server.store(Store.class).plan(user);
            return RestServer.success(new JSONObject().put("balance_info", balanceInfo(plan)));
        });

        server.userRoute("/v1/user/getAllPlans", (call, user) -> {
            JSONObject file = plansFile();
            String currency = currency(call);
            if (!file.getJSONObject("rates").has(currency)) {
                return ConferenceApi.refuse("Prices in " + currency + " are not available");
            }
            double rate = file.getJSONObject("rates").getDouble(currency);
            JSONArray dataPlans = new JSONArray();
            for (int i = 0; i < file.getJSONArray("data_plans").length(); i++) {
                JSONObject plan = new JSONObject(file.getJSONArray("data_plans").getJSONObject(i).toString());
                plan.put("description", plan.getJSONObject("description").toString());
                dataPlans.put(plan.put("converted_amount", money(plan.getDouble("recharge_amount") * rate)));
            }
            JSONArray packs = new JSONArray();
            for (int i = 0; i < file.getJSONArray("pstn_plans").length(); i++) {
                JSONObject pack = new JSONObject(file.getJSONArray("pstn_plans").getJSONObject(i).toString());
                packs.put(pack.put("converted_amount", money(pack.getDouble("amount") * rate)));
            }
            return RestServer.success(new JSONObject().put("data_plans", dataPlans).put("pstn_plans", packs));
        });

        server.userRoute("/v1/payment/generateTransactionId", (call, user) -> {
            JSONObject file = plansFile();
            String dataPlanId = call.param("data_plan_id").trim();
            String pstnPlanId = call.param("pstn_plan_id").trim();
            JSONObject dataPlan = find(file.getJSONArray("data_plans"), "plan_id", dataPlanId);
            JSONObject pack = find(file.getJSONArray("pstn_plans"), "pstn_plan_id", pstnPlanId);
            if ((dataPlan == null && pack == null) || (!dataPlanId.isEmpty() && dataPlan == null)
                    || (!pstnPlanId.isEmpty() && pack == null)) {
                return ConferenceApi.refuse("Please choose a plan or a PSTN pack");
            }
            Store store = server.store(Store.class);
            Transaction t = new Transaction();
            t.transactionId = "TXN" + store.nextTransaction.incrementAndGet();
            t.userId = user.userId;
            if (dataPlan != null) {
                t.dataPlanId = dataPlanId;
                t.dataPlanName = dataPlan.getString("plan_name");
                t.dataAmount = dataPlan.getString("recharge_amount");
            }
            if (pack != null) {
                t.pstnPlanId = pstnPlanId;
                t.pstnAmount = pack.getString("amount");
            }
            t.currency = currency(call);
            store.transactions.add(t);
            return RestServer.success(new JSONObject().put("transaction_id", t.transactionId));
        });

        server.userRoute("/v1/user/getPaymentTransaction", (call, user) -> {
            List<Transaction> paid = new ArrayList<>();
            for (Transaction t : server.store(Store.class).transactions) {
                if (t.paid && t.userId.equals(user.userId)) {
                    paid.add(0, t);
                }
            }
            JSONArray info = new JSONArray();
            for (Transaction t : paid) {
                boolean data = !t.dataPlanId.isEmpty();
                boolean pstn = !t.pstnPlanId.isEmpty();
                info.put(new JSONObject()
                        .put("transaction_id", t.transactionId)
                        .put("transaction_type_text", data && pstn ? "Data plan and PSTN pack" : data ? "Data plan" : "PSTN pack")
                        .put("plan_name", t.dataPlanName)
                        .put("data_recharge", data ? "1" : "0")
                        .put("pstn_recharge", pstn ? "1" : "0")
                        .put("data_paid_amount", t.dataAmount)
                        .put("pstn_paid_amount", t.pstnAmount)
                        .put("transaction_date", ConferenceApi.format(t.created.getTime(), call.param("timezone"), "yyyy-MM-dd HH:mm")));
            }
            return RestServer.success(new JSONObject().put("payment_info", info));
        });

        server.userRoute("/v1/user/getBillingHistory", (call, user) -> {
            String timezone = call.param("timezone");
            long from = ConferenceApi.time(call.param("start_datetime"), timezone);
            long to = ConferenceApi.time(call.param("end_datetime"), timezone);
            if (from < 0 || to < from) {
                return ConferenceApi.refuse("Please choose a start date before the end date");
            }
            String type = call.param("conf_type").trim();
            String planId = server.store(Store.class).plan(user).planId;
            double rate = plansFile().getDouble("pstn_rate_per_minute");
            JSONArray info = new JSONArray();
            for (ConferenceStore.Conference c : server.store(ConferenceStore.class).completed(user.userId)) {
                // the minute that end_datetime names is part of the range
                if (user.userId.equals(c.organizerId) && c.start >= from && c.start < to + 60000
                        && (type.isEmpty() || type.equals(c.type))) {
                    info.put(billingInfo(c, planId, rate, timezone));
                }
            }
            if (call.body.has("email_id") || call.query.containsKey("email_id")) {
                String email = call.param("email_id").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return ConferenceApi.refuse("Please enter a valid e-mail address");
                }
                Invoice invoice = new Invoice();
                invoice.userId = user.userId;
                invoice.email = email;
                invoice.start = call.param("start_datetime");
                invoice.end = call.param("end_datetime");
                invoice.confType = type;
                invoice.conferences = info.length();
                server.store(Store.class).invoices.add(invoice);
                return RestServer.success(null).put("status_text", "The invoice has been sent to " + email);
            }
            return RestServer.success(new JSONObject()
                    .put("enterprice_flag", user.enterpriseId.isEmpty() ? 0 : 1)
                    .put("billing_info", info));
        });
    }

    /** One completed conference as the billing history lists it (grouped by its day). */
    static JSONObject billingInfo(ConferenceStore.Conference c, String planId, double rate, String timezone)
            throws Exception {
        int pstnCallers = "3".equals(c.organizerDialTypeId) ? 0 : 1;
        for (ConferenceStore.Participant p : c.participants) {
            pstnCallers += "3".equals(p.dialTypeId) ? 0 : 1;
        }
        int everyone = c.participants.size() + 1;
        int pstnMinutes = c.minutes() * pstnCallers;
        return new JSONObject()
                .put("conference_instance_id", c.instanceId)
                .put("name", c.name)
                .put("start_datetime", ConferenceApi.day(c.start, timezone))
                .put("conference_type", c.type)
                .put("participant_count", String.valueOf(everyone))
                .put("data_minutes", String.valueOf(c.minutes() * (everyone - pstnCallers)))
                .put("pstn_minutes", String.valueOf(pstnMinutes))
                .put("call_charge", money(pstnMinutes * rate))
                .put("plan_id", planId);
    }

    /** The plans data file (plans.json beside this class, on the class path). */
    static JSONObject plansFile() throws Exception {
        return new JSONObject(RestServer.dataFile("plans.json"));
    }

    private static JSONObject find(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (!value.isEmpty() && value.equals(items.getJSONObject(i).getString(key))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** The currency the call names, USD when none. */
    private static String currency(RestServer.Call call) {
        String currency = call.param("currency").trim();
        return currency.isEmpty() ? "USD" : currency;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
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
                .put("data_minutes_balance", String.valueOf(plan.dataMinutesLeft()))
                .put("plan_pstn_minutes", String.valueOf(plan.planPstnMinutes))
                .put("pstn_minutes_balance", String.valueOf(plan.pstnMinutesBalance))
                .put("pstn_credit_balance", plan.pstnCreditBalance);
    }
}
