/*
 * Checks the home screen of a signed-in user: tab switching, the overflow and side menus, the add
 * button, logout, the plan banner, the notification bell and contacts passed in by intent. Each
 * test gets a fresh StandIns from setUp and stops it in tearDown. Each test instance drives the
 * app through its own AppHost. The opens helper returns the class an entry started and unwinds
 * back to NowConferHome, so side-menu checks can run one after another.
 */
package com.renrotor.nowconferlite.uinew;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.billinghistory.BillingHistoryActivity;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Notification;
import com.renrotor.nowconferlite.persistance.DatabaseBackend;
import com.renrotor.nowconferlite.rechargehistory.RechargeHistoryActivity;
import com.renrotor.nowconferlite.wallet.PlanSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.StandIns;
import standin.WalletApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NowConferHomeTest {

    /**
     * JUnit makes a new instance for each test, so this field and the AppHost are never shared
     * between tests.
     */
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
     * Taps the side menu and the entry, pumps 1 s and keeps what is on top, then finishes each
     * activity above NowConferHome with a 200 ms pump after each. An entry that stays on the home
     * screen returns NowConferHome and finishes nothing.
     */
    private Class<?> opens(String menuItem) {
        host.tap("imgMenu");
        host.tap(menuItem);
        Activity top = host.pump(1000);
        while (!(host.current() instanceof NowConferHome)) {
            host.current().finish();
            host.pump(200);
        }
        return top.getClass();
    }

    /** A text of the tab shown (the side menu has views with the same ids). */
    private String tabText(int id) {
        return ((android.widget.TextView) host.find("container").findViewById(id)).getText().toString();
    }

    private String lastIntentData() {
        // Reads the data of the last started intent; String.valueOf turns missing data into "null"
        // rather than throwing, while an empty startedIntents gives index -1 and throws.
        return String.valueOf(host.startedIntents.get(host.startedIntents.size() - 1).getData());
    }

    @Test
    public void tabsMenusFabAndLogout() {
        assertTrue(host.signIn(standIns, "1", "2025550123", "Alice Smith") instanceof NowConferHome);
        // The greeting uses only the first word of "Alice Smith" and is filled in later, so the
        // test waits for it before asserting.
        host.pumpUntil(() -> "Hi Alice, ".equals(tabText(R.id.welcome_user_tv)), 5000);
        assertEquals("Hi Alice, ", tabText(R.id.welcome_user_tv));
        assertEquals(View.VISIBLE, host.find("notification_rl").getVisibility());

        host.tap("confer_ll");
        // Config.selectedFragment is static and reads 1 for home, 2 for conferences and 3 for the
        // wallet, as the three tab taps show.
        assertEquals(2, Config.selectedFragment);
        assertEquals("Conferences", host.text("header_tv"));
        assertEquals(View.VISIBLE, host.find("sekizbit_switch_ll").getVisibility());
        // The bell is shown on the home tab and hidden on the conferences tab.
        assertEquals(View.GONE, host.find("notification_rl").getVisibility());

        host.tap("wallet_ll");
        assertEquals(3, Config.selectedFragment);
        assertEquals("My Plan", host.text("header_tv"));
        // The add button is hidden on the wallet tab and is used again only after switching back
        // to home.
        assertEquals(View.GONE, host.find("add_fab").getVisibility());
        host.tap("imgOverflowmenu");
        host.menu("billing_history");
        assertTrue(host.pump(500) instanceof BillingHistoryActivity);
        host.current().finish();
        host.menu("recharge_history");
        assertTrue(host.pump(500) instanceof RechargeHistoryActivity);
        host.current().finish();
        // The pump brings the home screen back on top before the next tap is looked up.
        host.pump(300);

        host.tap("home_ll");
        assertEquals(1, Config.selectedFragment);
        host.tap("add_fab");
        assertTrue(host.pump(500) instanceof ScheduleConferenceActivity);
        host.current().finish();
        host.pump(300);

        // the side menu: each entry does what its handler says
        assertEquals(BillingHistoryActivity.class, opens("billing_menu"));
        assertEquals(ContactsActivity.class, opens("contacts_menu"));
        assertEquals(AccountActivity.class, opens("account_menu"));
        assertEquals(SettingsActivity.class, opens("settings_menu"));
        assertEquals(ScannerActivity.class, opens("web_menu"));
        // The FAQ entry starts an intent whose data is the FAQ address; opens still unwinds
        // anything it brought up.
        opens("faq_menu");
        assertEquals("https://www.company.example/faq.html", lastIntentData());
        // The recharge entry opens nothing new and switches the home screen to the wallet tab,
        // selectedFragment 3.
        opens("recharge_menu");
        assertEquals(3, Config.selectedFragment);
        host.tap("imgMenu");
        host.tap("about_menu");
        assertEquals(Config.AboutApp, host.text("version"));
        host.tap("privacy");
        assertEquals("http://www.company.example/privacy-policy.html", lastIntentData());
        // The about box must be closed with done before the side menu can be opened again for
        // logout.
        host.tap("done");

        host.tap("imgMenu");
        host.tap("logout_menu");
        host.tap("btnYes");
        // Confirming logout with btnYes lands on SendOTPActivity, the screen a signed-out user
        // starts from.
        assertTrue(host.pumpUntil(SendOTPActivity.class, 5000) instanceof SendOTPActivity);
    }

    @Test
    public void balanceBannerFollowsThePlanOnTheServer() {
        host.signIn(standIns, "1", "2025550124", "Bob");
        host.pump(1500);
        // The first plan in the server's WalletApi store is edited in place, and each later tap on
        // home_ll refreshes the banner from the server so it follows the edit.
        WalletApi.Plan plan = standIns.rest.store(WalletApi.Store.class).plans.values().iterator().next();
        Calendar end = Calendar.getInstance();
        end.setTime(plan.dataValidTill);
        // The expected date uses the "MMM d, yyyy" pattern in US English, matching how the banner
        // writes the trial's end.
        String date = new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.US).format(end.getTime());
        assertEquals("Your free trial pack expires on " + date + ".", tabText(R.id.wallet_user_text));
        assertEquals(View.VISIBLE, host.find("upgrade_btn").getVisibility());

        // A validity ending 60000 ms (one minute) ago makes the trial expired, with upgrade still
        // offered.
        plan.dataValidTill = new java.util.Date(System.currentTimeMillis() - 60000);
        host.tap("home_ll");
        host.pumpUntil(() -> host.app().getString(R.string.trial_pack_expired).equals(tabText(R.id.wallet_user_text)),
                5000);
        assertEquals(host.app().getString(R.string.trial_pack_expired), tabText(R.id.wallet_user_text));
        host.tap("upgrade_btn");
        assertTrue(host.pump(500) instanceof PlanSelectionActivity);
        host.current().finish();

        // Plan id "2" shows the free data pack text and keeps the upgrade button visible.
        plan.planId = "2";
        host.tap("home_ll");
        host.pumpUntil(() -> host.app().getString(R.string.free_data_pack).equals(tabText(R.id.wallet_user_text)),
                5000);
        assertEquals(host.app().getString(R.string.free_data_pack), tabText(R.id.wallet_user_text));
        assertEquals(View.VISIBLE, host.find("upgrade_btn").getVisibility());

        // a paid plan (only a test sets one): the PSTN credit, no upgrade
        plan.planId = "3";
        // Plan id "3" with a credit of "12.50" shows the balance prefixed with USD and hides the
        // upgrade button.
        plan.pstnCreditBalance = "12.50";
        host.tap("home_ll");
        host.pumpUntil(() -> "Wallet balance: USD 12.50".equals(tabText(R.id.wallet_user_text)), 5000);
        assertEquals("Wallet balance: USD 12.50", tabText(R.id.wallet_user_text));
        assertEquals(View.GONE, host.find("upgrade_btn").getVisibility());
    }

    @Test
    public void bellShowsTodaysNotificationsAndMarksThemRead() throws Exception {
        host.signIn(standIns, "1", "2025550125", "Carol");
        DatabaseBackend db = DatabaseBackend.getInstance(host.app());
        // early is today's date at 00:01 with the current seconds kept, so it counts as a
        // notification of today.
        Calendar early = Calendar.getInstance();
        early.set(Calendar.HOUR_OF_DAY, 0);
        early.set(Calendar.MINUTE, 1);
        long now = System.currentTimeMillis();
        db.createNotification(new Notification(2, "{\"title\":\"First\",\"message\":\"m1\"}", early.getTimeInMillis(), 0));
        db.createNotification(new Notification(3, "{\"title\":\"Second\",\"message\":\"m2\"}", now - 1000, 0));
        // This one is 2 * 86400000 ms (two days) old, so it stays out of the badge and the list,
        // leaving 2.
        db.createNotification(new Notification(3, "{\"title\":\"Old\",\"message\":\"m3\"}", now - 2 * 86400000L, 0));
        host.tap("home_ll");
        assertEquals("2", host.text("badge"));

        host.tap("notification_rl");
        assertTrue(host.pump(500) instanceof NotificationActivity);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) host.find("notf_recycler_view");
        // Only the two notifications of today are listed, and opening the list marks them read, so
        // the unread count drops to 0.
        assertEquals(2, list.getAdapter().getItemCount());
        // in the order they came (database ids ascending)
        assertEquals("First", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.notfTitleTextView)).getText().toString());
        assertEquals("Second", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.notfTitleTextView)).getText().toString());
        assertEquals(0, db.getTodaysUnreadNotificationsCount());

        Activity home = host.back();
        assertTrue(home instanceof NowConferHome);
        // Back on home the badge is hidden, since nothing unread is left for today.
        assertEquals(View.GONE, host.find("badge").getVisibility());
    }

    @Test
    public void firstHomeStartSyncsTheLoginContactsIntoTheRoster() {
        host.signIn(standIns, "1", "2025550126", "Dave");
        // the contacts that reach the home screen with the "contacts" extra (nothing in the app sends it yet)
        java.util.ArrayList<com.renrotor.nowconferlite.entities.Contacts> contacts = new java.util.ArrayList<>();
        com.renrotor.nowconferlite.entities.Contacts colleague =
                new com.renrotor.nowconferlite.entities.Contacts("5001", "", "Erin Example", "+12025550199");
        colleague.email_id = "erin@example.com";
        contacts.add(colleague);
        // The contact with id "5001" is expected in the first account's roster as 5001@ followed
        // by Config.getChatServer(), carrying the given name and mobile.
        host.start(new Intent(host.app(), NowConferHome.class).putExtra("contacts", contacts));
        host.pump(3000);
        com.renrotor.nowconferlite.entities.Contact synced = com.renrotor.nowconferlite.services.XmppConnectionService
                .getInstance().getAccounts().get(0).getRoster().getContact("5001@" + Config.getChatServer());
        assertNotNull(synced);
        assertEquals("Erin Example", synced.getDisplayName());
        assertEquals("+12025550199", synced.getMobile());
    }
}
