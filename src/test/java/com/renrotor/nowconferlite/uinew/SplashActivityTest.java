/*
 * Checks where a relaunch starts for a stored session. The user is signed in with a null name, and
 * after quit and launch the app must open the profile screen. Once a name is entered there, the
 * app reaches home, and a further relaunch goes straight to home.
 */
package com.renrotor.nowconferlite.uinew;

import com.renrotor.nowconferlite.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void aStoredSessionStartsAtTheProfileUntilANameIsGivenThenAtHome() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            AppHost host = new AppHost();
            host.signIn(standIns, "1", "2025550123", null);
            // Quitting before launching makes the start screen depend only on what the sign-in
            // left stored.
            host.quit();
            host.launch();
            assertTrue(host.pumpUntil(ProfileActivity.class, 5000) instanceof ProfileActivity);

            host.type("name_et", "Ann");
            host.tap("btnDone");
            assertTrue(host.pumpUntil(NowConferHome.class, 8000) instanceof NowConferHome);
            host.quit();
            host.launch();
            assertTrue(host.pumpUntil(NowConferHome.class, 5000) instanceof NowConferHome);
        } finally {
            standIns.stop();
        }
    }
}
