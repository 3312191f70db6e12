package com.renrotor.nowconferlite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import standin.StandIns;

/**
 * Starts the app in its host (Robolectric), with the stand-in servers running, and prints what the screen shows.
 * Not one of the suite's tests (surefire's default names skip it): run it with `mvn -q test-compile exec:java`.
 * Lines on standard input drive it, one command each, and the screen is printed after each:
 * "tap ID", "type ID TEXT", "back", "wait MS", "quit". The stand-in server prints the OTPs it issues.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            AppHost host = new AppHost();
            host.launch();
            host.pump(1500);
            System.out.println(host.dump());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                String[] words = line.trim().split(" ", 3);
                try {
                    if (words[0].equals("quit")) {
                        break;
                    } else if (words[0].equals("tap")) {
                        host.tap(words[1]);
                    } else if (words[0].equals("type")) {
                        host.type(words[1], words.length > 2 ? words[2] : "");
                    } else if (words[0].equals("back")) {
                        host.current().onBackPressed();
                    } else if (words[0].equals("wait")) {
                        host.pump(Long.parseLong(words[1]));
                    } else {
                        continue;
                    }
                } catch (RuntimeException e) {
                    System.out.println("!! " + e.getMessage());
                }
                host.pump(1500);
                System.out.println(host.dump());
            }
        } finally {
            standIns.stop();
        }
    }
}
