package com.renrotor.nowconferlite.wallet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.uinew.NowConferHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.State;
import standin.StandIns;
import standin.WalletApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private StandIns standIns;
    /**
     * JUnit 4 makes a new instance for each test method, so every test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    private WalletApi.Plan signInToWallet(String number) {
        host.signIn(standIns, "1", number, "Alice Smith");
        // Users are keyed by "1" joined to the number, the country code that signIn is given.
        State.User me = standIns.rest.state.usersByMobile.get("1" + number);
        return standIns.rest.store(WalletApi.Store.class).plan(me);
    }

    private void openWallet() {
        host.tap("wallet_ll");
        host.pump(2500);
    }

    /** What the ring shows: its value and its maximum. */
    private String ring() throws Exception {
        // Reads the view's private value and maxValue fields by reflection, so renaming either
        // field breaks this helper. A value of 120 and a maximum of 300 give "120/300".
        View ring = host.find("circluar_seekbar");
        java.lang.reflect.Field value = ring.getClass().getDeclaredField("value");
        java.lang.reflect.Field max = ring.getClass().getDeclaredField("maxValue");
        value.setAccessible(true);
        max.setAccessible(true);
        return value.get(ring) + "/" + max.get(ring);
    }

    /** Taps the view idName in the row at index of the list listId. */
    private void tapRow(String listId, int index, int idName) {
        ((ViewGroup) host.find(listId)).getChildAt(index).findViewById(idName).performClick();
        // Pumps after the click, so the screen it opens or the total it changes is in place for
        // the next check.
        host.pump(500);
    }

    private List<WalletApi.Transaction> transactions() {
        return standIns.rest.store(WalletApi.Store.class).transactions;
    }

    private String paymentPage() {
        // String.valueOf turns a URL not yet loaded into "null", so the contains and endsWith
        // checks fail instead of throwing.
        return String.valueOf(shadowOf((WebView) host.find("webview")).getLastLoadedUrl());
    }

    /** The payment gateway's result as its push message (type 8) brings it. */
    private void paymentStatus(String number, String status) {
        host.push("type", "8", "title", "Payment", "message", "Your payment: " + status, "status", status,
                "user_id", standIns.rest.state.usersByMobile.get("1" + number).userId);
        host.pump(500);
    }

    @Test
    public void trialUserUpgradesWithAPackAndThePaymentFails() throws Exception {
        WalletApi.Plan plan = signInToWallet("2025550123");
        // Balances are set before the wallet opens, because the screen shows what it loads at that
        // point.
        plan.dataMinutesBalance = 120;
        plan.planPstnMinutes = 30;
        plan.pstnMinutesBalance = 12;
        openWallet();
        assertEquals("Trial", host.text("txt_plan_value"));
        assertEquals("120", host.text("txt_remaining"));
        assertEquals("300 / month", host.text("txt_minutes"));
        assertEquals("120/300", ring());
        // Formatted in the same "dd MMM, yyyy" pattern with the US locale, so month names match
        // the screen's.
        String validity = new java.text.SimpleDateFormat("dd MMM, yyyy", java.util.Locale.US).format(plan.dataValidTill);
        assertEquals(validity, host.text("txt_validity"));
        assertEquals("UPGRADE", host.text("btn_left"));
        assertEquals(View.GONE, host.find("btn_right").getVisibility());
        // The PSTN tab shows the PSTN balance of 12 out of the plan's 30 minutes.
        host.tap("btn_pstn");
        assertEquals("Trial", host.text("txt_plan_value"));
        assertEquals("12", host.text("txt_remaining"));
        assertEquals("12/30", ring());

        // every plan is offered to a trial user; a plan with a pack adds the pack to the total
        host.tap("btn_left");
        assertTrue(host.pumpUntil(PlanSelectionActivity.class, 4000) instanceof PlanSelectionActivity);
        // A trial user must be offered all three plans.
        host.pumpUntil(() -> ((ViewGroup) host.find("recycler_plan")).getChildCount() == 3, 5000);
        assertEquals(3, ((ViewGroup) host.find("recycler_plan")).getChildCount());
        tapRow("recycler_plan", 0, R.id.relative_plan_item_buy);
        assertTrue(host.current() instanceof PlanDetailsActivity);
        assertEquals("Basic", host.text("txt_plan_type"));
        assertEquals("$10", host.text("txt_plan_value"));
        assertEquals("1000 minutes of data calls", host.text("txt_data_call"));
        assertEquals("Amount $10.0", host.text("txt_total"));
        host.tap("txt_buy_pstn_packs");
        tapRow("recycler_pstn_plan", 1, R.id.linear_pstn_plan_item_root);
        // Basic at $10 plus the pack in row 1 gives $20. The expected text has two spaces after
        // "Amount", unlike the plan-only total, and must match exactly.
        assertEquals("Amount  $20.0", host.text("txt_total"));
        host.tap("txt_total");
        host.pumpUntil(() -> paymentPage().contains("&transctnId="), 5000);
        assertTrue(host.current() instanceof RechargeActivity);
        assertEquals("TOTAL $20.0", host.text("txtHeader"));
        WalletApi.Transaction t = transactions().get(0);
        // The transaction must record data plan 3, PSTN plan 12 and $10 for each, which sum to the
        // $20 total.
        assertEquals("3|12|10|10", t.dataPlanId + "|" + t.pstnPlanId + "|" + t.dataAmount + "|" + t.pstnAmount);
        assertFalse(t.paid);
        assertTrue(paymentPage(), paymentPage().endsWith("&transctnId=" + t.transactionId));

        paymentStatus("2025550123", "failure");
        // After a failure push the app returns to home, and the transaction stays unpaid.
        assertTrue(host.current() instanceof NowConferHome);
        assertFalse(t.paid);
    }

    @Test
    public void paidUserChangesPlanRechargesPacksAndPays() throws Exception {
        WalletApi.Plan plan = signInToWallet("2025550124");
        // the stand-in never makes a plan paid: the test does
        plan.planId = "4";
        plan.planName = "Standard";
        plan.planDataMinutes = 3000;
        plan.dataMinutesBalance = 1200;
        plan.pstnCreditBalance = "7.5";
        openWallet();
        assertEquals("Standard", host.text("txt_plan_value"));
        assertEquals("1200/3000", ring());
        assertEquals("CHANGE PLAN", host.text("btn_left"));

        // the current plan is left out of the choices
        host.tap("btn_left");
        assertTrue(host.pumpUntil(PlanSelectionActivity.class, 4000) instanceof PlanSelectionActivity);
        // With plan 4 current, only two of the three plans are offered, Basic and then Premium.
        host.pumpUntil(() -> ((ViewGroup) host.find("recycler_plan")).getChildCount() == 2, 5000);
        ViewGroup plans = (ViewGroup) host.find("recycler_plan");
        assertEquals(2, plans.getChildCount());
        assertEquals("Basic", ((android.widget.TextView) plans.getChildAt(0).findViewById(R.id.txt_plan_type)).getText().toString());
        assertEquals("Premium", ((android.widget.TextView) plans.getChildAt(1).findViewById(R.id.txt_plan_type)).getText().toString());
        host.back();
        host.pump(2500);

        // PSTN tab: the credit, and its recharge leads to the packs
        host.tap("btn_pstn");
        // The credit "7.5" must show as "7.50" with USD as its unit.
        assertEquals("7.50", host.text("txt_remaining"));
        assertEquals("USD", host.text("min_txt_value"));
        assertEquals("RECHARGE", host.text("btn_left"));
        host.tap("btn_left");
        assertTrue(host.pumpUntil(PSTNPlanSelectionActivity.class, 4000) instanceof PSTNPlanSelectionActivity);
        host.pumpUntil(() -> ((ViewGroup) host.find("recycler_plan")).getChildCount() == 4, 5000);
        assertEquals(4, ((ViewGroup) host.find("recycler_plan")).getChildCount());
        // Pay now stays hidden until a pack row is chosen.
        assertEquals(View.GONE, host.find("txt_pay_now").getVisibility());
        tapRow("recycler_plan", 2, R.id.linear_pstn_plan_item_root);
        host.tap("txt_pay_now");
        host.pumpUntil(() -> paymentPage().contains("&transctnId="), 5000);
        assertTrue(host.current() instanceof RechargeActivity);
        assertEquals("TOTAL $20", host.text("txtHeader"));
        // A pack-only purchase leaves the data plan id empty, so the joined text is "|13".
        assertEquals("|13", transactions().get(0).dataPlanId + "|" + transactions().get(0).pstnPlanId);
        // Two backs leave the payment page and the pack list, which returns to the wallet.
        host.back();
        host.back();
        host.pump(2500);

        // Recharge renews the current plan; the payment succeeds only because the test says so
        host.tap("btn_data");
        // On the data tab, the right button renews the current plan 4, which makes a $25
        // transaction.
        host.tap("btn_right");
        host.pumpUntil(() -> paymentPage().contains("&transctnId="), 5000);
        assertTrue(host.current() instanceof RechargeActivity);
        assertEquals("TOTAL $25", host.text("txtHeader"));
        // Index 1, since the pack purchase above made the first transaction.
        WalletApi.Transaction t = transactions().get(1);
        assertEquals("4|25", t.dataPlanId + "|" + t.dataAmount);
        assertTrue(paymentPage().endsWith("&transctnId=" + t.transactionId));
        t.paid = true;
        paymentStatus("2025550124", "success");
        Activity top = host.current();
        // The message names the current activity, so a failure shows where the app went instead.
        assertTrue(String.valueOf(top), top instanceof PaymentSuccessActivity);
        host.tap("btn_payment_success_continue");
        assertTrue(host.current() instanceof NowConferHome);
    }
}
