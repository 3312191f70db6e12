/*
 * Drives the billing history screen against the StandIns servers. Each test signs in through
 * AppHost and writes conferences straight into the server's ConferenceStore. It then opens the
 * screen from the menu and reads the texts its lists render. held seeds a conference, rows
 * flattens a list into one line per conference, and pickDate sets a range end through the platform
 * date dialog. The one test checks the default week, the business and personal lists, the
 * date-range rule and the invoice mail that WalletApi's store records.
 */
package com.renrotor.nowconferlite.billinghistory;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import standin.ConferenceStore;
import standin.State;
import standin.StandIns;
import standin.WalletApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric runs the app's activities, dialogs and toasts in the JVM; JUnit makes a new instance
 * per test, so each test gets its own AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingHistoryTest {

    private StandIns standIns;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Started before each test so the requests the app makes while signing in reach a server;
        // tearDown stops them even when the test fails.
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /** A conference of an hour at 10:00, daysAgo days back, with one participant on PSTN and one on data. */
    private void held(State.User organiser, String name, String type, int daysAgo) {
        // Only day, hour and minute are changed, so seconds and milliseconds stay as they are now;
        // daysAgo 2 gives two days back at 10:00.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -daysAgo);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        List<ConferenceStore.Participant> people = new ArrayList<>();
        // One participant per dial type, named and numbered from it: "3" gives Guest 3 on
        // 12025550193.
        for (String dialType : new String[]{"2", "3"}) {
            ConferenceStore.Participant p = new ConferenceStore.Participant();
            p.name = "Guest " + dialType;
            p.mobile = "1202555019" + dialType;
            p.dialTypeId = dialType;
            people.add(p);
        }
        // The end is the start plus 3 600 000 ms, one hour; the other arguments pass through to
        // ConferenceStore.add unchanged.
        standIns.rest.store(ConferenceStore.class).add(organiser, name, type, start.getTimeInMillis(),
                start.getTimeInMillis() + 3600000, "", Collections.<String>emptyList(), 1, "", people);
    }

    /** The texts of the list's rows (each row: its date and the conferences of that day). */
    private String rows(String listId) {
        StringBuilder out = new StringBuilder();
        // Reads the attached children of the list, so only rows that have been laid out count;
        // each row holds one child per conference of its date inside linear_dynamic_holder.
        ViewGroup list = (ViewGroup) host.find(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup holder = list.getChildAt(i).findViewById(R.id.linear_dynamic_holder);
            for (int j = 0; j < holder.getChildCount(); j++) {
                // Each conference becomes one line: participants, PSTN and data texts joined by "
                // / " and ended by a newline, the form the assertions compare.
                out.append(((TextView) holder.getChildAt(j).findViewById(R.id.txt_participants)).getText()).append(" / ")
                        .append(((TextView) holder.getChildAt(j).findViewById(R.id.txt_consumed_pstn)).getText()).append(" / ")
                        .append(((TextView) holder.getChildAt(j).findViewById(R.id.txt_consumed_data)).getText()).append('\n');
            }
        }
        return out.toString();
    }

    private void pickDate(String layoutId, int daysAgo) {
        host.tap(layoutId);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // The tap above must have opened the picker, since the latest dialog shown is the one
        // taken.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the month passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the screen; the short pump lets that work run.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(300);
    }

    @Test
    public void weekRangeTypesAndInvoiceMail() {
        host.signIn(standIns, "1", "2025550123", "Alice Smith");
        // Users are keyed by country code plus number, so "1" and "2025550123" give "12025550123".
        State.User me = standIns.rest.state.usersByMobile.get("12025550123");
        // Type "2" is business and "1" personal; 2 and 3 days back fall in the default week, 10
        // days back only in the wider range below.
        held(me, "Design review", "2", 2);
        held(me, "Quarter close", "2", 10);
        held(me, "Family call", "1", 3);
        host.tap("imgMenu");
        host.tap("billing_menu");
        assertTrue(host.pumpUntil(BillingHistoryActivity.class, 4000) instanceof BillingHistoryActivity);
        host.pump(2500);

        // the default week: business first, then personal
        assertEquals("Design review with 2 participants / 60 minutes consumed on PSTN / 120 minutes consumed on data\n",
                rows("recycler_business_billing"));
        // As the assertion shows, btn_pstn makes the personal list visible; btn_data goes back to
        // the business list before the range changes.
        host.tap("btn_pstn");
        assertEquals(View.VISIBLE, host.find("recycler_personal_billing").getVisibility());
        assertEquals("Family call with 2 participants / 60 minutes consumed on PSTN / 120 minutes consumed on data\n",
                rows("recycler_personal_billing"));
        host.tap("btn_data");

        // a range whose end is before its start is refused; a longer one shows the older conference too
        host.tap("img_date_range");
        // From 1 day ago to 12 days ago ends before it starts, so applying it gives the toast and
        // the list stays as it was.
        pickDate("linear_from_date_layout", 1);
        pickDate("linear_to_date_layout", 12);
        host.tap("txt_apply");
        assertEquals(host.app().getString(R.string.select_date_start_end_before), host.latestToast());
        // From 12 days ago to today takes in both business conferences; the oldest, Quarter close,
        // comes first and the adapter then has two rows.
        pickDate("linear_from_date_layout", 12);
        pickDate("linear_to_date_layout", 0);
        host.tap("txt_apply");
        host.pumpUntil(() -> rows("recycler_business_billing").startsWith("Quarter close with 2 participants"), 5000);
        assertTrue(rows("recycler_business_billing").startsWith("Quarter close with 2 participants"));
        assertEquals(2, ((RecyclerView) host.find("recycler_business_billing")).getAdapter().getItemCount());

        // the invoice mail: a bad address is refused, a good one is sent for the range and type shown
        List<WalletApi.Invoice> invoices = standIns.rest.store(WalletApi.Store.class).invoices;
        host.tap("txt_email_invoice");
        // "alice@" has no domain: the toast shows and no invoice is recorded.
        host.type("edit_alternate_email", "alice@");
        host.tap("btnSend");
        assertEquals(host.app().getString(R.string.error_valid_email), host.latestToast());
        assertEquals(0, invoices.size());
        host.pump(1000);
        host.type("edit_alternate_email", "alice@example.com");
        host.tap("btnSend");
        // Waits until both the invoice is recorded and txt_email shows the new address, since both
        // happen asynchronously.
        host.pumpUntil(() -> invoices.size() == 1 && "alice@example.com".equals(host.text("txt_email")), 5000);
        assertEquals("alice@example.com", host.text("txt_email"));
        assertEquals(1, invoices.size());
        // The invoice carries the type shown, "2" (business), and the two conferences of the
        // chosen range.
        assertEquals("alice@example.com 2 2", invoices.get(0).email + " " + invoices.get(0).confType + " "
                + invoices.get(0).conferences);
    }
}
