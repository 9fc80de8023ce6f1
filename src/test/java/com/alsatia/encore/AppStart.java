package com.alsatia.encore;

import android.app.Activity;

import com.alsatia.encore.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Server;

/**
 * The start command (README): boots the app under Robolectric, its host, against the backend on
 * localhost, and prints what each screen shows. Not a test: surefire runs it only when named.
 * -Dstart.seed=FILE picks the seed; -Dstart.email and -Dstart.password sign in on the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Server server = AppHost.startBackend(System.getProperty("start.seed", AppHost.SEED));
        try {
            Activity screen = AppHost.launch(AppHost.launcherIntent());
            print(screen);
            String email = System.getProperty("start.email");
            if (email != null && screen instanceof WelcomeActivity) {
                screen = AppHost.signIn(screen, email, System.getProperty("start.password", ""));
                print(screen);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String text : AppHost.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
