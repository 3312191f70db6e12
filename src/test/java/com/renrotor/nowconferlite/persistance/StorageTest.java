/*
 * Checks what a single sign-in through AppHost leaves on the phone: exactly one account in
 * DatabaseBackend whose jid starts with the user's id, no contacts, and the session id in secured
 * preferences. The raw preferences file must show neither the key name nor the value, and the
 * secured reads return the session only while the APPLOCK passcode is the one they were written
 * under. The test starts StandIns itself and stops it in finally; PlayServices is installed as a
 * shadow through @Config.
 */
package com.renrotor.nowconferlite.persistance;

import android.app.Application;
import android.os.Build;
import android.preference.PreferenceManager;

import com.balram.locker.view.AppLocker;
import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.PlayServices;
import com.renrotor.nowconferlite.entities.Account;
import com.renrotor.nowconferlite.entities.NowConferApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import standin.StandIns;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What sign-in leaves on the phone: the account in the database and the secured values under the lock key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class StorageTest {

    @Test
    public void signInStoresTheAccountAndSecuredValuesReadableOnlyUnderTheLockKey() throws Exception {
        // Started inside the test and stopped in finally, so a failed assertion still stops it.
        StandIns standIns = StandIns.start();
        try {
            AppHost host = new AppHost();
            host.signIn(standIns, "1", "2025550170", "Dan");
            State.User user = standIns.rest.state.usersByMobile.get("12025550170");
            Application app = host.app();

            List<Account> accounts = DatabaseBackend.getInstance(app).getAccounts();
            assertEquals(1, accounts.size());
            // The jid is the user id, then "@", then a domain the test doesn't check.
            assertTrue(accounts.get(0).getJid().startsWith(user.userId + "@"));
            // readContacts returns a count, and sign-in stores no contacts.
            assertEquals(0, DatabaseBackend.getInstance(app).readContacts());

            assertEquals(user.session, NowConferApplication.getSecuredSharedPreferences().getString("session_id", ""));
            // on disk neither the key nor the value shows
            Map<String, ?> raw = app.getSharedPreferences("nc_" + Build.SERIAL + "_90r_a_d_h_a09k_g20n_c.xml", 0).getAll();
            // Must be non-empty, or the loop below would pass without checking anything.
            assertFalse(raw.isEmpty());
            for (Map.Entry<String, ?> entry : raw.entrySet()) {
                assertFalse(entry.getKey().contains("session"));
                assertFalse(String.valueOf(entry.getValue()).contains(user.session));
            }

            // under another lock key the values can't be read; under the key they were written with they can
            String lockKey = PreferenceManager.getDefaultSharedPreferences(app).getString("APPLOCK", "");
            // Appending "1" makes a key that always differs from the saved one.
            AppLocker.getInstance().getAppLock().setPasscode(lockKey + "1");
            // Under the wrong key both reads fall back to the default given, instead of the stored
            // values.
            assertEquals("", NowConferApplication.getSecuredSharedPreferences().getString("session_id", ""));
            assertEquals("", NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""));
            // Putting the saved key back makes the same read return the session again.
            AppLocker.getInstance().getAppLock().setPasscode(lockKey);
            assertEquals(user.session, NowConferApplication.getSecuredSharedPreferences().getString("session_id", ""));
        } finally {
            standIns.stop();
        }
    }
}
