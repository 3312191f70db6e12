package com.renrotor.nowconferlite.uinew;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.PlayServices;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.persistance.DatabaseBackend;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (side menu → settings) and the screens that its rows and the side menu's account row open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class SettingsTest {

    private StandIns standIns;
    private AppHost host;
    private State.User user;

    @Before
    public void signIn() throws Exception {
        standIns = StandIns.start();
        host = new AppHost();
        host.signIn(standIns, "1", "2025550150", "Ben");
        // usersByMobile is keyed by country code joined to number, so "1" and "2025550150" give
        // "12025550150".
        user = standIns.rest.state.usersByMobile.get("12025550150");
        host.tap("settings_menu");
        assertTrue(host.current() instanceof SettingsActivity);
    }

    @After
    public void stop() {
        standIns.stop();
    }

    private void back() {
        host.current().onBackPressed();
        host.pump(300);
    }

    private int shownNotifications() {
        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().size();
    }

    @Test
    public void theRowsAndTheAccountPageOpenTheirScreens() {
        host.tap("languageLayout");
        ViewGroup languages = (ViewGroup) host.find("recycler_view");
        // Clicks the third language row; the checks below require the first row's radio button to
        // end up unchecked and invisible.
        languages.getChildAt(2).performClick();
        assertTrue(((RadioButton) languages.getChildAt(2).findViewById(R.id.radiobutton)).isChecked());
        RadioButton english = languages.getChildAt(0).findViewById(R.id.radiobutton);
        assertFalse(english.isChecked());
        assertEquals(View.INVISIBLE, english.getVisibility());
        back();

        // blocked users → add → integrations, whose buttons open the calendar links
        host.tap("blockedUserLayout");
        assertTrue(host.current() instanceof ViewBlockdListActivity);
        host.tap("imgAddNew");
        assertTrue(host.current() instanceof IntegrationActivity);
        host.find("integration_google").performClick();
        // The integration button starts its link for a result, so it is read from the next
        // started-for-result intent, not the plain next started activity.
        Intent link = shadowOf(host.current()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("/calendar/googleplus"));
        // Two backs leave the integrations screen and then the blocked list, which returns to
        // settings.
        back();
        back();
        host.tap("integrationLayout");
        assertTrue(host.current() instanceof IntegrationActivity);
        back();
        // The second back leaves settings, so the side menu's account row can be tapped next.
        back();

        // the account page; a profile change pushed while it shows makes it fetch the profile
        host.tap("account_menu");
        assertTrue(host.current() instanceof AccountActivity);
        assertEquals(host.app().getString(R.string.account_title), ((android.widget.TextView)
                ((ViewGroup) ((ViewGroup) host.find("account_container")).getChildAt(0)).getChildAt(0)).getText().toString());
        user.firstName = "Benedict";
        // Changes the first name on the server, then sends a type "10" push for this user. The
        // wait polls secured preferences for up to 5000 ms, until the refetched name is stored.
        host.push("type", "10", "user_id", user.userId);
        host.pumpUntil(() -> "Benedict".equals(
                NowConferApplication.getSecuredSharedPreferences().getString("first_name", "")), 5000);
        assertEquals("Benedict", NowConferApplication.getSecuredSharedPreferences().getString("first_name", ""));

        // screens that nothing in the app starts, from their manifest entries
        host.start(new Intent(host.app(), LinkNumberActivity.class));
        assertEquals("1", host.text("country_code_et"));
        assertEquals("2025550150", host.text("phone_number_et"));
        host.start(new Intent(host.app(), WelcomeActivity.class));
        ((Spinner) host.find("language_spinner")).setSelection(2);
        host.pump(300);
        assertEquals("JAPANESE", host.text("language_tv"));
        host.tap("next_button");
        assertTrue(host.current() instanceof GetStartedActivity);
    }

    @Test
    public void notificationSettingsLoadAndSaveAndGateThePushNotifications() {
        // Set before the screen opens, so the loaded settings show SMS off while email and app
        // stay on.
        user.smsNotification = false;
        host.tap("linear_notification");
        host.pump(1500);
        assertTrue(((CheckBox) host.find("check_email")).isChecked());
        assertFalse(((CheckBox) host.find("check_sms")).isChecked());
        assertTrue(((CheckBox) host.find("check_app")).isChecked());

        // Unchecks the app box; after saving, the server record must show appNotification false
        // and emailNotification still true.
        host.tap("check_app");
        host.tap("txt_done");
        host.pumpUntil(() -> "Notification Settings updated successfully".equals(host.latestToast()), 5000);
        assertTrue(host.current() instanceof SettingsActivity);
        assertEquals("Notification Settings updated successfully", host.latestToast());
        assertFalse(user.appNotification);
        assertTrue(user.emailNotification);

        // with app notifications off a conference push is saved but shows nothing
        int shown = shownNotifications();
        int saved = DatabaseBackend.getInstance(host.app()).getTodaysNotifications().size();
        // A type "2" conference push, with app notifications now off, must add one saved
        // notification and post none.
        host.push("type", "2", "title", "Off", "user_id", user.userId, "conference_instance_id", "91");
        assertEquals(saved + 1, DatabaseBackend.getInstance(host.app()).getTodaysNotifications().size());
        assertEquals(shown, shownNotifications());
    }

    @Test
    public void logOutAsksFirstThenEndsTheSession() {
        host.tap("logoutLayout");
        // Answering no on the confirmation must leave the server session in place.
        host.tap("btnNo");
        assertTrue(host.current() instanceof SettingsActivity);
        assertTrue(user.session != null);

        host.tap("logoutLayout");
        host.tap("btnYes");
        assertTrue(host.pumpUntil(SendOTPActivity.class, 5000) instanceof SendOTPActivity);
        assertNull(user.session);
        // After logout, both the server session and the stored session_id must be empty.
        assertEquals("", NowConferApplication.getSecuredSharedPreferences().getString("session_id", ""));
    }

    @Test
    public void deleteAccountRemovesItOnTheServerAndWipesThePhone() {
        // Stores a notification first, so that the empty notification list checked at the end
        // proves the deletion wiped it.
        host.push("type", "2", "title", "Kept until deleted", "user_id", user.userId, "conference_instance_id", "92");
        host.tap("deleteLayout");
        host.tap("btnNo");
        assertTrue(standIns.rest.state.usersByMobile.containsKey("12025550150"));

        host.tap("deleteLayout");
        host.tap("btnYes");
        assertTrue(host.pumpUntil(SendOTPActivity.class, 5000) instanceof SendOTPActivity);
        assertFalse(standIns.rest.state.usersByMobile.containsKey("12025550150"));
        SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
        // The key is passed as the assertion message, so a failure names the preference that was
        // not cleared.
        for (String key : new String[]{"session_id", "user_id", "employee_id", "mobile_number", "first_name"}) {
            assertEquals(key, "", prefs.getString(key, ""));
        }
        DatabaseBackend database = DatabaseBackend.getInstance(host.app());
        assertEquals(0, database.getTodaysNotifications().size());
        assertEquals(0, database.getAccounts().size());
    }
}
