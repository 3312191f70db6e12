package com.renrotor.nowconferlite.uinew;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.PhoneBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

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
            book.add("Dan Bad", new String[]{"12"});
            book.add("Me Myself", new String[]{"+12025550123"});
            AppHost host = new AppHost();
            host.signIn(standIns, "1", "2025550123", "Ann");
            host.pump(1500);
            host.tap("add_fab");
            host.tap("add_participants_ll");
            assertTrue(host.pumpUntil(ContactsActivity.class, 5000) instanceof ContactsActivity);

            host.tapText("Me Myself");
            assertEquals("You cannot add yourself as a participant", host.latestToast());
            host.tapText("Bob Smith");
            host.tapText("Carol Jones");
            host.tapText("+12025550166");
            host.tapText("Dan Bad");
            host.type("inputCountryCode", "1");
            host.type("input_number", "2025550177");
            host.tap("btnDone");
            assertEquals(Arrays.asList("Bob Smith", "Carol Jones", "Dan Bad"), host.texts("recycler_view", "name"));
            host.find("recycler_view").findViewById(com.renrotor.nowconferlite.R.id.delete_selected).performClick();
            host.pump(500);
            assertEquals(Arrays.asList("Carol Jones", "Dan Bad"), host.texts("recycler_view", "name"));

            host.tap("add_conferenceBtn");
            host.pumpUntil(ScheduleConferenceActivity.class, 3000);
            assertEquals("2 participants added", host.text("participants_count"));
        } finally {
            standIns.stop();
        }
    }
}
