/*
 * Checks the recharge history screen reached from the wallet after sign-in. transaction adds a
 * wallet transaction to the WalletApi store that the app later reads, the test opens the history
 * through the wallet's overflow menu, and row joins a list row's three text views into one string
 * to compare. A paid transaction with both parts shows as one row in the data list and one in the
 * PSTN list while an unpaid one shows in neither; the last part checks that choosing the PSTN tab
 * before the balance arrives still shows the PSTN balance.
 */
package com.renrotor.nowconferlite.rechargehistory;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrotor.nowconferlite.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.StandIns;
import standin.WalletApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeHistoryTest {

    private StandIns standIns;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /**
     * Each call adds one transaction; the id joins the two plan ids, e.g. "4" and "12" give
     * "TXN412", and an empty dataPlanId gives an empty plan name where others get "Standard".
     */
    private WalletApi.Transaction transaction(String userId, String dataPlanId, String dataAmount, String pstnPlanId,
                                              String pstnAmount, boolean paid) {
        WalletApi.Transaction t = new WalletApi.Transaction();
        t.transactionId = "TXN" + dataPlanId + pstnPlanId;
        t.userId = userId;
        t.dataPlanId = dataPlanId;
        t.dataPlanName = dataPlanId.isEmpty() ? "" : "Standard";
        t.dataAmount = dataAmount;
        t.pstnPlanId = pstnPlanId;
        t.pstnAmount = pstnAmount;
        t.paid = paid;
        standIns.rest.store(WalletApi.Store.class).transactions.add(t);
        return t;
    }

    /**
     * Builds "amount currency / date" from one row, e.g. "$25 Standard / Amount paid on " followed
     * by the day in dd MMM yyyy form.
     */
    private String row(String listId, int index) {
        RecyclerView list = (RecyclerView) host.find(listId);
        // getChildAt counts laid-out children, so index 0 is the first row on screen.
        View row = list.getChildAt(index);
        return ((android.widget.TextView) row.findViewById(com.renrotor.nowconferlite.R.id.txt_recharge_amount)).getText()
                + " " + ((android.widget.TextView) row.findViewById(com.renrotor.nowconferlite.R.id.txt_recharge_amount_in_currency)).getText()
                + " / " + ((android.widget.TextView) row.findViewById(com.renrotor.nowconferlite.R.id.txt_recharge_date)).getText();
    }

    @Test
    public void paidTransactionsSplitIntoDataAndPstn() {
        host.signIn(standIns, "1", "2025550123", "Alice Smith");
        String me = standIns.rest.state.usersByMobile.get("12025550123").userId;
        // payments complete only where a test says so; the unpaid one stays out of the history
        transaction(me, "4", "25", "12", "10", true);
        // Unpaid and without a data plan, so it must add no row to either list.
        transaction(me, "", "0", "13", "20", false);
        host.tap("wallet_ll");
        host.pump(1500);
        host.tap("imgOverflowmenu");
        host.menu("recharge_history");
        assertTrue(host.pumpUntil(RechargeHistoryActivity.class, 4000) instanceof RechargeHistoryActivity);
        // 2500 ms gives the screen time to load the balance and both lists.
        host.pump(2500);

        // Locale.US keeps the month abbreviation in English whatever the machine's locale is.
        String day = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date());
        assertEquals("300 min", host.text("txt_data_balance"));
        assertEquals(1, ((RecyclerView) host.find("recycler_data_recharge")).getAdapter().getItemCount());
        assertEquals("$25 Standard / Amount paid on " + day, row("recycler_data_recharge", 0));
        // The PSTN tab puts the PSTN balance into the same txt_data_balance view and shows the
        // PSTN list.
        host.tap("btn_pstn");
        assertEquals("0 min", host.text("txt_data_balance"));
        assertEquals(View.VISIBLE, host.find("recycler_pstn_recharge").getVisibility());
        assertEquals(1, ((RecyclerView) host.find("recycler_pstn_recharge")).getAdapter().getItemCount());
        // The PSTN row shows "RECHARGE" where the data row shows the plan name.
        assertEquals("$10 RECHARGE / Amount paid on " + day, row("recycler_pstn_recharge", 0));

        // the PSTN tab chosen before the balance arrives keeps the PSTN balance
        host.back();
        host.tap("imgOverflowmenu");
        host.menu("recharge_history");
        host.pumpUntil(RechargeHistoryActivity.class, 4000);
        // Tapping the tab before any pump means it is chosen before the balance response is
        // handled; the balance must still be the PSTN one.
        host.tap("btn_pstn");
        host.pump(2500);
        assertEquals("0 min", host.text("txt_data_balance"));
    }
}
