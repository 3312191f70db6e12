/*
 * Covers the profile form shown to a user who signs in without a name. It checks the input checks
 * made on the phone before anything is sent, and a picture chosen from the library and uploaded.
 * It also checks the saved fields on the server and in SecuredSharedPreferences. A second test has
 * the same number confirmed from another phone, then checks that saving leads to SendOTPActivity
 * with the local session cleared. Each test starts and stops its own StandIns.
 */
package com.renrotor.nowconferlite.uinew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.State;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The mobile as the server keys it: country code 1 followed by the number typed at sign-in.
     */
    private static final String MOBILE = "12025550123";

    @Test
    public void aCheckedProfileAndAChosenPictureReachTheServerAndLeadHome() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            AppHost host = new AppHost();
            // A null name makes sign-in stop on ProfileActivity instead of the home screen.
            assertTrue(host.signIn(standIns, "1", "2025550123", null) instanceof ProfileActivity);
            State.User user = standIns.rest.state.usersByMobile.get(MOBILE);

            // refused on the phone: no name, a bad email, the same email twice
            assertRefused(host, "", "", "", R.string.fill_details);
            assertRefused(host, "Ann", "ann@", "", R.string.invalid_business_email);
            assertRefused(host, "Ann", "ann@work.example", "ann@work.example", R.string.same_email_ids);
            // None of the refused attempts reached the server, so the user's first name there is
            // still empty.
            assertEquals("", user.firstName);

            // a picture from the library
            host.tap("camera_iv");
            AlertDialog choice = (AlertDialog) host.dialog();
            // Clicks the second item (position 1) of the chooser, which starts an activity for
            // result that is picked up on the next lines.
            choice.getListView().performItemClick(null, 1, 1);
            Activity profile = host.current();
            Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
            Uri picture = Uri.parse("content://media/external/images/media/7");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A 64 by 48 PNG is registered under the content URI so the activity can read it
            // through the content resolver, then the URI comes back as a RESULT_OK answer to its
            // own request.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(host.app().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
            shadowOf(profile).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));

            host.type("name_et", "Ann");
            host.type("business_et", "ann@work.example");
            host.type("personal_et", "ann@home.example");
            host.tap("btnDone");
            // Saving uploads the picture and the profile, and the 8 s wait covers both before the
            // home screen opens.
            assertTrue(host.pumpUntil(NowConferHome.class, 8000) instanceof NowConferHome);
            assertEquals(host.app().getString(R.string.image_uploaded_successfully), host.latestToast());
            assertEquals("Ann", user.firstName);
            assertEquals("ann@work.example", user.officialEmailId);
            assertEquals("ann@home.example", user.emailId);
            assertFalse(user.profileImage.isEmpty());
            SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
            assertEquals("Ann", prefs.getString("first_name", ""));
            // The server's profileImage value must match what the app stored locally under
            // profile_image.
            assertEquals(user.profileImage, prefs.getString("profile_image", ""));
        } finally {
            standIns.stop();
        }
    }

    @Test
    public void aSessionTheServerCallsExpiredLogsTheUserOut() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            AppHost host = new AppHost();
            host.signIn(standIns, "1", "2025550123", null);
            String session = NowConferApplication.getSecuredSharedPreferences().getString("session_id", "");
            assertFalse(session.isEmpty());

            // the same number signs in on another phone, and the server drops this phone's session
            get(standIns, "/v1/user/requestOtp?mobile_number=" + MOBILE + "&unique_id=other", null);
            get(standIns, "/v1/user/confirmOtp", "{\"mobile_number\":\"" + MOBILE + "\",\"otp_number\":\""
                    + standIns.rest.state.otps.get(MOBILE) + "\"}");

            host.type("name_et", "Ann");
            host.tap("btnDone");
            // Up to 15 s is allowed for the save to fail and lead back to SendOTPActivity.
            host.pumpUntil(SendOTPActivity.class, 15000);
            assertTrue(host.current() instanceof SendOTPActivity);
            assertEquals(host.app().getString(R.string.session_expired), host.latestToast());
            // The session_id and user_id preferences are cleared, and the typed name never reached
            // the server.
            assertEquals("", NowConferApplication.getSecuredSharedPreferences().getString("session_id", ""));
            assertEquals("", NowConferApplication.getSecuredSharedPreferences().getString("user_id", ""));
            assertEquals("", standIns.rest.state.usersByMobile.get(MOBILE).firstName);
        } finally {
            standIns.stop();
        }
    }

    /**
     * Each attempt overwrites all three fields, taps done, waits 800 ms and asserts both that the
     * form is still open and that the latest toast is the given string resource.
     */
    private static void assertRefused(AppHost host, String name, String business, String personal, int message) {
        host.type("name_et", name);
        host.type("business_et", business);
        host.type("personal_et", personal);
        host.tap("btnDone");
        host.pump(800);
        assertTrue(host.current() instanceof ProfileActivity);
        assertEquals(host.app().getString(message), host.latestToast());
    }

    /** A request to the stand-in server from another phone (a POST when there is a body). */
    private static void get(StandIns standIns, String path, String body) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST with the JSON body, and without a
        // body the request is a GET. Any status other than 200 fails the test, and the response
        // stream is closed afterwards.
        HttpURLConnection connection = (HttpURLConnection) new URL(standIns.baseUrl() + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }
}
