/*
 * Opens CreateGroupActivity from a GroupFragment that the test itself places in the home screen's
 * container. It picks Bob by his single number, Carol by her email and Dan Bad by a typed number.
 * It then checks that the three names appear in the selection list. The phone book is installed
 * before sign-in.
 */
package com.renrotor.nowconferlite.uinew;

import android.support.v7.app.AppCompatActivity;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.PhoneBook;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.fragmentsnew.GroupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Creating a group from GroupFragment (which nothing in the app shows: the test puts it on the home screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CreateGroupActivityTest {

    @Test
    public void createGroupListsThePhoneBookAndTakesPicksAndATypedNumber() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            PhoneBook book = PhoneBook.install();
            book.add("Bob Smith", new String[]{"+12025550144"});
            book.add("Carol Jones", new String[]{"+12025550155", "+12025550166"}, "carol@example.com");
            book.add("Dan Bad", new String[]{"12"});
            AppHost host = new AppHost();
            AppCompatActivity home = (AppCompatActivity) host.signIn(standIns, "1", "2025550123", "Ann");
            host.pump(1500);
            // commitNow applies the replacement at once, so createGroupTextView is already in the
            // view tree for the tap that follows.
            home.getSupportFragmentManager().beginTransaction().replace(R.id.container, new GroupFragment()).commitNow();
            host.tap("createGroupTextView");
            assertTrue(host.pumpUntil(CreateGroupActivity.class, 3000) instanceof CreateGroupActivity);

            host.tapText("Bob Smith");
            host.tapText("Carol Jones");
            // Carol's row offers her email as well as her two numbers, and here the email is the
            // one picked.
            host.tapText("carol@example.com");
            host.tapText("Dan Bad");
            // Dan Bad's stored number "12" is followed by a typed country code and number,
            // confirmed with btnDone, after which he is listed.
            host.type("inputCountryCode", "1");
            host.type("input_number", "2025550177");
            host.tap("btnDone");
            assertEquals(Arrays.asList("Bob Smith", "Carol Jones", "Dan Bad"), host.texts("recycler_view", "name"));
        } finally {
            standIns.stop();
        }
    }
}
