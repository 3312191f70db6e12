package com.renrotor.nowconferlite.uinew;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.NowConferApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyOTPActivityTest {

    private static final String MOBILE = "12025550123";

    @Test
    public void theCodeTypedIntoTheBoxesSignsInAfterResendsAndRefusals() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            AppHost host = new AppHost();
            host.launch();
            host.pumpUntil(GetStartedActivity.class, 5000);
            host.tap("btnLogin");
            host.type("countryCodeTextView", "1");
            host.type("mobilenumberTextView", "2025550123");
            host.tap("sendOtpBtn");
            assertTrue(host.pumpUntil(VerifyOTPActivity.class, 3000) instanceof VerifyOTPActivity);
            // Kept so that it can later be offered after resends have replaced it.
            String first = standIns.rest.state.otps.get(MOBILE);

            // the countdown runs; until it ends neither back nor resend works
            assertTrue(host.text("otp_time_text").matches("0[12]:[0-5][0-9]"));
            host.current().onBackPressed();
            host.tap("resendOtpBtn");
            assertTrue(host.current() instanceof VerifyOTPActivity);
            // An unchanged code proves the early resend tap sent nothing.
            assertEquals(first, standIns.rest.state.otps.get(MOBILE));

            // two resends, each after the countdown, then no more
            String code = first;
            // Three rounds: the first two must each issue a new code, and the third must issue
            // none, show the max-retry toast and hide the resend button.
            for (int resend = 1; resend <= 3; resend++) {
                // Advances the main looper's clock by 121 seconds, which must be enough for the
                // timer to read 00:00.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
                assertEquals("00:00", host.text("otp_time_text"));
                host.tap("resendOtpBtn");
                host.pump(1500);
                // code is only updated in the first two rounds, so after the loop it is the last
                // code issued.
                if (resend < 3) {
                    assertNotEquals(code, standIns.rest.state.otps.get(MOBILE));
                    code = standIns.rest.state.otps.get(MOBILE);
                }
            }
            assertEquals(code, standIns.rest.state.otps.get(MOBILE));
            assertEquals(host.app().getString(R.string.max_retry_attempts), host.latestToast());
            assertEquals(View.GONE, host.find("resendOtpBtn").getVisibility());

            // a short code and a code no longer valid are refused
            host.type("pin_hidden_edittext", code.substring(0, 3));
            host.tap("verifyOtpBtn");
            assertEquals(host.app().getString(R.string.enter_valid_otp), host.latestToast());
            // first was replaced by the resends, so the server answers "Invalid OTP", and the
            // refused code must not become the stored passcode.
            host.type("pin_hidden_edittext", first);
            host.tap("verifyOtpBtn");
            host.pumpUntil(() -> "Invalid OTP".equals(host.text("txtMessage")), 5000);
            assertEquals("Invalid OTP", host.text("txtMessage"));
            assertNotEquals(first, PreferenceManager.getDefaultSharedPreferences(host.app()).getString("APPLOCK", ""));
            host.tap("btnYes");
            assertTrue(host.current() instanceof VerifyOTPActivity);

            // typed a digit at a time, each box shows its digit
            String[] boxes = {"otp1TextView", "otp2TextView", "otp3TextView", "otp4TextView"};
            // Types a growing prefix of the code: with a code such as "4821", typing "48" must put
            // "8" in the second box.
            for (int i = 1; i <= 4; i++) {
                host.type("pin_hidden_edittext", code.substring(0, i));
                assertEquals(code.substring(i - 1, i), host.text(boxes[i - 1]));
            }
            host.tap("verifyOtpBtn");
            assertTrue(host.pumpUntil(ProfileActivity.class, 5000) instanceof ProfileActivity);

            // the permission step asked for and got what the app uses; the login data is stored under the code
            assertEquals(PackageManager.PERMISSION_GRANTED, host.app().checkSelfPermission(Manifest.permission.RECORD_AUDIO));
            assertEquals(code, PreferenceManager.getDefaultSharedPreferences(host.app()).getString("APPLOCK", ""));
            String session = standIns.rest.state.usersByMobile.get(MOBILE).session;
            assertEquals(session, NowConferApplication.getSecuredSharedPreferences().getString("session_id", ""));
            assertEquals(standIns.rest.state.usersByMobile.get(MOBILE).userId,
                    NowConferApplication.getSecuredSharedPreferences().getString("user_id", ""));
            assertEquals("2025550123", NowConferApplication.getSecuredSharedPreferences().getString("emp_mobile", ""));
            // host.services must hold no entry for the Firebase messaging service at this point.
            assertFalse(host.services.containsKey("com.google.firebase.messaging.FirebaseMessagingService"));
        } finally {
            standIns.stop();
        }
    }
}
