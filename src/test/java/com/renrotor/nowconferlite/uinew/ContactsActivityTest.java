/*
 * Drives the plain participant picker end to end for a signed-in user with no enterprise. A
 * six-entry phone book and one finished conference are set up before host.signIn. The test waits
 * for the app's phone book and for ScheduleConferenceActivity.recentContacts to fill before
 * opening the picker. It then checks the Recent tab, refuses the user's own number, and picks by a
 * single number, by one of several numbers and by a typed number. It deletes one pick and checks
 * that the count reaches the schedule screen.
 */
package com.renrotor.nowconferlite.uinew;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.PhoneBook;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.fragmentsnew.RecentContactsFragment;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.XmppConnectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.ConferenceStore;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The plain participant picker of a user without an enterprise. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ContactsActivityTest {

    @Test
    public void picksFromThePhoneBookGoBackToTheSchedule() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            PhoneBook book = PhoneBook.install();
            book.add("Bob Smith", new String[]{"+12025550144"});
            book.add("Carol Jones", new String[]{"+12025550155", "+12025550166"}, "carol@example.com");
            // Dan Bad's only number is "12"; when he is tapped later, country code 1 and
            // 2025550177 are typed and btnDone is tapped before he shows among the picks.
            book.add("Dan Bad", new String[]{"12"});
            // Me Myself has the same number the app signs in with below (country 1, 2025550123),
            // so the picker refuses him with a toast.
            book.add("Me Myself", new String[]{"+12025550123"});
            book.add("Ravi Kumar", new String[]{"+919876543210"});
            book.add("Priya Shah", new String[]{"+919876543211"});
            // an earlier conference of the user's with two participants from the phone book
            List<ConferenceStore.Participant> earlier = new ArrayList<>();
            // These numbers carry no leading plus, unlike the phone book entries, yet the Recent
            // tab shows them under their phone-book names.
            for (String number : new String[]{"919876543210", "919876543211"}) {
                ConferenceStore.Participant p = new ConferenceStore.Participant();
                p.mobile = number;
                earlier.add(p);
            }
            long now = System.currentTimeMillis();
            // state.signIn gives the server's record for the number the app signs in with below,
            // so the conference is the user's; it starts 7200000 ms (two hours) and ends 3600000
            // ms (one hour) before now, so it is already over.
            standIns.rest.store(ConferenceStore.class).add(standIns.rest.state.signIn("12025550123"), "Review", "2",
                    now - 7200000, now - 3600000, "UTC", Collections.<String>emptyList(), 1, "", earlier);
            AppHost host = new AppHost();
            host.signIn(standIns, "1", "2025550123", "Ann");
            host.pumpUntil(() -> XmppConnectionService.getInstance().getPhoneBook() != null, 5000);
            host.tap("add_fab");
            List<ParticipantInfo> recentContacts = ScheduleConferenceActivity.recentContacts;
            // recentContacts is a static list on ScheduleConferenceActivity; the picker opens only
            // once it holds both numbers, with Ravi's first as the conference lists them.
            host.pumpUntil(() -> recentContacts.size() == 2
                    && "919876543210".equals(recentContacts.get(0).getMobileNumber()), 5000);
            host.tap("add_participants_ll");
            assertTrue(host.pumpUntil(ContactsActivity.class, 5000) instanceof ContactsActivity);

            // the Recent tab lists them
            ((ViewPager) host.find("viewpager")).setCurrentItem(1);
            host.pump(500);
            List<String> recent = new ArrayList<>();
            // The Recent tab's rows are groups of an ExpandableListView whose group objects are
            // Contact, so the names are read from its adapter through the fragment manager.
            for (Fragment fragment : ((ContactsActivity) host.current()).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof RecentContactsFragment) {
                    ExpandableListAdapter rows = ((ExpandableListView) fragment.getView().findViewById(R.id.expand_lv))
                            .getExpandableListAdapter();
                    for (int i = 0; i < rows.getGroupCount(); i++) {
                        recent.add(((Contact) rows.getGroup(i)).getDisplayName());
                    }
                }
            }
            // The tab lists Priya Shah before Ravi Kumar, the reverse of the order in
            // recentContacts.
            assertEquals(Arrays.asList("Priya Shah", "Ravi Kumar"), recent);
            ((ViewPager) host.find("viewpager")).setCurrentItem(0);
            host.pump(500);

            host.tapText("Me Myself");
            assertEquals("You cannot add yourself as a participant", host.latestToast());
            host.tapText("Bob Smith");
            host.tapText("Carol Jones");
            // Carol has two numbers; the tap on her name is followed by a tap on the second one,
            // which becomes her pick.
            host.tapText("+12025550166");
            host.tapText("Dan Bad");
            host.type("inputCountryCode", "1");
            host.type("input_number", "2025550177");
            host.tap("btnDone");
            assertEquals(Arrays.asList("Bob Smith", "Carol Jones", "Dan Bad"), host.texts("recycler_view", "name"));
            // findViewById returns the first delete_selected in the list, which is on Bob Smith's
            // row, so Bob is the pick removed.
            host.find("recycler_view").findViewById(com.renrotor.nowconferlite.R.id.delete_selected).performClick();
            host.pump(500);
            assertEquals(Arrays.asList("Carol Jones", "Dan Bad"), host.texts("recycler_view", "name"));

            host.tap("add_conferenceBtn");
            host.pumpUntil(ScheduleConferenceActivity.class, 3000);
            // Only the two picks left after the deletion are counted on the schedule screen.
            assertEquals("2 participants added", host.text("participants_count"));
        } finally {
            standIns.stop();
        }
    }
}
