package com.renrotor.nowconferlite.uinew;

import android.app.Activity;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendOTPActivityTest {

    @Test
    public void aCheckedNumberGetsAnOtpAndABadOneIsRefused() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            AppHost host = new AppHost();
            host.launch();
            host.pumpUntil(GetStartedActivity.class, 5000);
            host.tap("btnLogin");
            host.pumpUntil(SendOTPActivity.class, 3000);

            // refused on the phone: no country code, a code the list lacks, a number that is no number
            assertRefused(host, "", "2025550123", R.string.enter_country_code);
            assertRefused(host, "999", "2025550123", R.string.invalid_country_code);
            assertRefused(host, "1", "20x5550", R.string.invalid_phone_number);
            // refused by the server, with its message
            host.type("countryCodeTextView", "1");
            host.type("mobilenumberTextView", "1234567");
            host.tap("sendOtpBtn");
            // A server refusal comes back as a dialog whose txtMessage holds the server's text,
            // not as a toast, and an empty otps map shows no code was issued.
            host.pump(1500);
            assertTrue(host.current() instanceof SendOTPActivity);
            assertEquals("Invalid mobile number", host.text("txtMessage"));
            assertTrue(standIns.rest.state.otps.isEmpty());
            host.tap("btnYes");

            // The country code field still holds "1" from the failed attempt above, so only the
            // number is retyped.
            host.type("mobilenumberTextView", "2025550123");
            host.tap("sendOtpBtn");
            Activity verify = host.pumpUntil(VerifyOTPActivity.class, 3000);
            assertTrue(verify instanceof VerifyOTPActivity);
            assertEquals("1", verify.getIntent().getStringExtra("country_code"));
            assertEquals("2025550123", verify.getIntent().getStringExtra("mobile_number"));
            assertEquals(4, standIns.rest.state.otps.get("12025550123").length());
        } finally {
            standIns.stop();
        }
    }

    /**
     * Retypes both fields each time, so no value carries over from an earlier call. It then
     * requires that the screen stays, that the toast matches the given string resource and that no
     * dialog is open, which tells a local refusal from a server one.
     */
    private static void assertRefused(AppHost host, String countryCode, String number, int message) {
        host.type("countryCodeTextView", countryCode);
        host.type("mobilenumberTextView", number);
        host.tap("sendOtpBtn");
        host.pump(500);
        assertTrue(host.current() instanceof SendOTPActivity);
        assertEquals(host.app().getString(message), host.latestToast());
        assertNull(host.dialog());
    }
}
