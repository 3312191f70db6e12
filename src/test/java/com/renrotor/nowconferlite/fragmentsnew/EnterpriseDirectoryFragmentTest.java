package com.renrotor.nowconferlite.fragmentsnew;

import com.renrotor.nowconferlite.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.EnterpriseApi;
import standin.StandIns;

import static com.renrotor.nowconferlite.uinew.ContactsActivityEnterpriseTest.enterpriseUser;
import static com.renrotor.nowconferlite.uinew.ContactsActivityEnterpriseTest.openPicker;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The enterprise directory tab: paged as the user scrolls, searched through the search box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class EnterpriseDirectoryFragmentTest {

    @Test
    public void directoryPagesOnScrollAndIsSearched() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            enterpriseUser(standIns);
            AppHost host = openPicker(standIns);
            host.tapText("Enterprise Directory");
            for (int i = 0; i < 50 && !host.dump().contains("#name: Anna Lee"); i++) {
                host.pump(200);
            }
            assertFalse(host.dump().contains("Liam Park"));
            // the first page (50) ends with Jack Owen: scrolling on to its end brings the next
            for (int i = 0; i < 20 && !host.dump().contains("#name: Liam Park"); i++) {
                host.scrollToEnd("expand_lv");
                host.pump(500);
            }
            assertTrue(host.dump().contains("#name: Liam Park"));

            host.tap("searchImageButton");
            host.type("search_filter", "kate p");
            host.pump(2500);
            assertTrue(host.dump().contains("#name: Kate Park"));
            assertFalse(host.dump().contains("#name: Kate Lee"));

            // a second search while the first is still loading (slow network) waits for it, then runs
            standIns.rest.store(EnterpriseApi.Store.class).delayMs = 3000;
            host.type("search_filter", "kate");
            host.pump(1500);
            host.type("search_filter", "liam");
            host.pump(9000);
            assertTrue(host.dump().contains("#name: Liam Lee"));
            assertFalse(host.dump().contains("#name: Kate"));
        } finally {
            standIns.stop();
        }
    }
}
