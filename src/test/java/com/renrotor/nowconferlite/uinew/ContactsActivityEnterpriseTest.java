package com.renrotor.nowconferlite.uinew;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.PhoneBook;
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
import standin.State;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The participant picker of a user who belongs to an enterprise: phone book, recent contacts and directory. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ContactsActivityEnterpriseTest {

    /** Fills the phone book and makes the user (+1 202 555 0123) a member of enterprise 7 before he signs in. */
    public static State.User enterpriseUser(StandIns standIns) {
        PhoneBook book = PhoneBook.install();
        book.add("Bob Smith", new String[]{"+12025550144"});
        book.add("Carol Jones", new String[]{"+12025550155", "+12025550166"}, "carol@example.com");
        book.add("Dan Bad", new String[]{"12"});
        State.User me = standIns.rest.state.signIn("12025550123");
        me.enterpriseId = "7";
        return me;
    }

    /** Signs in, and opens the picker from the schedule screen's add participants. */
    public static AppHost openPicker(StandIns standIns) {
        AppHost host = new AppHost();
        host.signIn(standIns, "1", "2025550123", "Ann");
        // the phone book is loaded, as it long is when a user schedules
        host.pumpUntil(() -> XmppConnectionService.getInstance().getPhoneBook() != null, 5000);
        host.tap("add_fab");
        host.tap("add_participants_ll");
        assertTrue(host.pumpUntil(ContactsActivityEnterprise.class, 5000) instanceof ContactsActivityEnterprise);
        return host;
    }

    @Test
    public void picksFromPhoneBookRecentAndDirectoryGoBackToTheSchedule() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            ConferenceStore.Participant ben = new ConferenceStore.Participant();
            ben.mobile = "12025552001";
            long now = System.currentTimeMillis();
            State.User me = enterpriseUser(standIns);
            ConferenceStore store = standIns.rest.store(ConferenceStore.class);
            store.add(me, "Review", "2", now - 7200000, now - 3600000, "UTC", Collections.<String>emptyList(), 1, "",
                    Collections.singletonList(ben));
            AppHost host = openPicker(standIns);
            host.tapText("Carol Jones");      // several numbers: the row opens to pick one
            host.tapText("+12025550155");
            host.tapText("Ben Lee");          // a recent contact (from the user's conferences): one of its two ways
            host.tapText("+12025552001");
            host.tapText("Enterprise Directory");
            host.tap("searchImageButton");    // one found by a directory search
            host.type("search_filter", "kate p");
            host.pumpUntil(() -> host.dump().contains("#name: Kate Park"), 5000);
            host.tapText("Kate Park");
            host.tapText("kate.park@acme.example");
            host.tap("searchBackButton");
            host.pumpUntil(() -> host.dump().contains("#name: Anna Lee"), 5000);
            host.tapText("Ann");              // the user himself
            assertEquals("You cannot add yourself as a participant", host.latestToast());
            host.tapText("Anna Lee");
            host.tapText("anna.lee@acme.example");
            assertEquals(Arrays.asList("Carol Jones", "Ben Lee", "Kate Park", "Anna Lee"),
                    host.texts("recycler_view", "name"));

            host.tap("add_conferenceBtn");
            assertTrue(host.pumpUntil(ScheduleConferenceActivity.class, 3000) instanceof ScheduleConferenceActivity);
            assertEquals("4 participants added", host.text("participants_count"));
            host.type("conference_name_et", "Sync");
            host.tap("scheduleButton");
            host.pumpUntil(() -> store.forUser(me.userId).size() == 2, 5000);
            List<String> names = new ArrayList<>();
            for (ConferenceStore.Participant p : store.forUser(me.userId).get(1).participants) {
                names.add(p.name);
            }
            assertTrue(names.contains("Kate Park"));
        } finally {
            standIns.stop();
        }
    }
}
