package com.renrotor.nowconferlite.uinew;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.renrotor.nowconferlite.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandIns;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Web app login by QR code (side menu → web app): the scanned code goes over the socket. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    @Test
    public void scannedPortalCodeLogsTheWebAppInAndAnotherCodeIsRefused() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            AppHost host = new AppHost();
            host.signIn(standIns, "1", "2025550140", "Wendy Web");
            State.User me = standIns.rest.state.usersByMobile.get("12025550140");

            // an unknown code is refused and the scanner stays open
            ScannerActivity scanner = openScanner(host);
            scanner.handleResult(new Result("not-a-portal-code", null, null, BarcodeFormat.QR_CODE));
            host.pumpUntil(() -> "Invalid QR code".equals(host.latestToast()), 5000);
            assertEquals("Invalid QR code", host.latestToast());
            assertTrue(host.current() instanceof ScannerActivity);

            // a portal's code logs it in: the scanner closes with its toast
            String first = standIns.sockets.openWebPortal();
            scanner.handleResult(new Result(first, null, null, BarcodeFormat.QR_CODE));
            assertTrue(host.pumpUntil(NowConferHome.class, 3000) instanceof NowConferHome);
            assertEquals("Scanned successfully", host.latestToast());
            String firstPortal = standIns.sockets.webPortalOf(me.userId);

            // logging another portal in tells the first one that it was logged out
            scanner = openScanner(host);
            scanner.handleResult(new Result(standIns.sockets.openWebPortal(), null, null, BarcodeFormat.QR_CODE));
            assertTrue(host.pumpUntil(NowConferHome.class, 3000) instanceof NowConferHome);
            List<String> notices = standIns.sockets.webNotices(firstPortal);
            assertEquals(1, notices.size());
            assertTrue(notices.get(0), notices.get(0).contains("\"type\":\"5\""));
            assertTrue(!firstPortal.equals(standIns.sockets.webPortalOf(me.userId)));
        } finally {
            standIns.stop();
        }
    }

    private static ScannerActivity openScanner(AppHost host) {
        host.tap("imgMenu");
        host.tap("web_menu");
        return (ScannerActivity) host.pumpUntil(ScannerActivity.class, 3000);
    }
}
