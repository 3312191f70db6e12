/*
 * Tests the enterprise participant picker, opened with the setup of
 * ContactsActivityEnterpriseTest: enterpriseUser prepares the account and openPicker shows the
 * picker. Picks are made by tapping texts on screen, and the chosen participants are read back as
 * the names of the chips in recycler_view. removeChip presses the delete button of each chip with
 * the given name and pumps so the list updates.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.PhoneBook;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.uinew.ScheduleConferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import standin.StandIns;

import static com.renrotor.nowconferlite.uinew.ContactsActivityEnterpriseTest.enterpriseUser;
import static com.renrotor.nowconferlite.uinew.ContactsActivityEnterpriseTest.openPicker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The enterprise picker's rules: the participant limit, a bad number fixed in the dialog, chips removed on either tab, a user without international privilege. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MyContactsFragmentEnterpriseTest {

    private static void removeChip(AppHost host, String name) {
        ViewGroup chips = (ViewGroup) host.find("recycler_view");
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            if (name.equals(((TextView) chip.findViewById(R.id.name)).getText().toString())) {
                chip.findViewById(R.id.delete_selected).performClick();
            }
        }
        // Lets the removal reach the chip list before the next tap.
        host.pump(500);
    }

    @Test
    public void limitBadNumberAndRemovedChips() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            enterpriseUser(standIns).maxParticipants = 4;    // the user and 3 others
            AppHost host = openPicker(standIns);
            // After the full number is typed and btnDone pressed, the dialog is gone and Dan Bad
            // is picked.
            host.tapText("Dan Bad");          // "12" is no phone number: the dialog asks for it in full
            assertNotNull(host.dialog());
            host.type("inputCountryCode", "1");
            host.type("input_number", "2025550177");
            host.tap("btnDone");
            assertNull(host.dialog());
            host.tapText("Bob Smith");
            host.tapText("Carol Jones");
            // With three picked, a fourth pick, whether number or e-mail, is refused with the
            // limit toast.
            host.tapText("+12025550155");
            host.tapText("carol@example.com");
            assertEquals("You cannot add more than 3 participants in a audio call", host.latestToast());
            host.tapText("Enterprise Directory");
            host.tapText("Anna Lee");
            host.tapText("+12025552000");
            // Chips stay in pick order; Anna Lee and her number from the directory were refused,
            // as the list was full.
            assertEquals(Arrays.asList("Dan Bad", "Bob Smith", "Carol Jones"), host.texts("recycler_view", "name"));

            removeChip(host, "Dan Bad");      // a phone-book pick removed on the directory's tab makes room there
            // Removing one chip makes room, so Anna Lee's number is added at the end.
            host.tapText("+12025552000");
            assertEquals(Arrays.asList("Bob Smith", "Carol Jones", "Anna Lee"), host.texts("recycler_view", "name"));

            host.tapText("My Contacts");
            removeChip(host, "Bob Smith");
            // Bob Smith picked again goes to the end of the chips.
            host.tapText("Bob Smith");
            removeChip(host, "Anna Lee");     // a directory pick removed on this tab takes only itself away
            assertEquals(Arrays.asList("Carol Jones", "Bob Smith"), host.texts("recycler_view", "name"));
            host.tap("add_conferenceBtn");
            host.pumpUntil(ScheduleConferenceActivity.class, 3000);
            // Two chips remain, so the schedule screen counts two participants.
            assertEquals("2 participants added", host.text("participants_count"));
        } finally {
            standIns.stop();
        }
    }

    @Test
    public void withoutInternationalPrivilegeATickedNumberUnticks() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            // The phone book is registered before the picker opens, so the app reads Eve Stone's
            // number together with its E.164 form.
            PhoneBook.install().add("Eve Stone", new String[]{"+12025550188"});
            standIns.rest.state.signIn("12025550123").enterpriseId = "7";
            AppHost host = openPicker(standIns);
            // The privilege flag is written after openPicker, just before the picks it applies to.
            NowConferApplication.getSecuredSharedPreferences().putString("idp_privilege", "n");
            host.tapText("Eve Stone");        // a number of the user's own country
            // The chip appears asynchronously, so the test waits up to 3 s for it.
            host.pumpUntil(() -> !host.texts("recycler_view", "name").isEmpty(), 3000);
            assertEquals(Collections.singletonList("Eve Stone"), host.texts("recycler_view", "name"));
            host.tapText("+12025550188");     // the row shows her ticked, so a second tap takes her away
            assertEquals(Collections.emptyList(), host.texts("recycler_view", "name"));
        } finally {
            standIns.stop();
        }
    }
}
