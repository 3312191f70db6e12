package com.renrotor.nowconferlite.uinew;

import com.renrotor.nowconferlite.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsTheIntroAndLoginOpensPhoneEntry() {
        AppHost host = new AppHost();
        host.launch();
        // The instanceof check holds only if what pumpUntil returns within 5000 ms is the intro
        // screen.
        assertTrue(host.pumpUntil(GetStartedActivity.class, 5000) instanceof GetStartedActivity);
        assertEquals("Login", host.text("btnLogin"));

        host.tap("btnLogin");
        assertTrue(host.pumpUntil(SendOTPActivity.class, 3000) instanceof SendOTPActivity);
    }
}
