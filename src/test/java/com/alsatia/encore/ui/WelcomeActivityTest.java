/*
 * Drives the welcome screen through four account flows against a backend started once for the
 * class with the seeded data: sign in with a wrong and then a right password, sign up with a
 * repeat-password check, password recovery followed by a reset link, and social sign in for a new
 * account. Each test opens the app through welcome(), which first signs out any user left over
 * from an earlier test. The test types into the fields and clicks the send button, then waits with
 * AppHost.waitFor, or with within() where the screen's animations must run. assertOpensMain checks
 * the hand-over to MainActivity. The outcome is checked on both sides, through UserManager's
 * current user and the backend store.
 */
package com.alsatia.encore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatia.android.encoreui.progress.EdgeProgressView;
import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.utils.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Server;

/** The welcome screen's sign in, sign up, recovery, reset and social sign in. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * One backend for every test in the class, started before the first test and stopped after the
     * last, so accounts created by one test remain visible to later ones.
     */
    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** Opens the app; a user whom an earlier test signed in signs out first. */
    private static Activity welcome() {
        Intent launch = AppHost.launcherIntent();
        // isInit is checked first, so UserManager is only asked for the user once the app has been
        // initialised; a user still signed in from an earlier test would otherwise not land on the
        // welcome screen that the assertion below expects.
        if (Encore.isInit() && UserManager.get().getUser() != null) {
            launch.putExtra(StarterActivity.EXTRA_PERFORM_SIGN_OUT, true);
        }
        Activity screen = AppHost.launch(launch);
        assertTrue(screen instanceof WelcomeActivity);
        return screen;
    }

    /** The welcome screen hands over to MainActivity (which may go on to the first-run guide). */
    private static void assertOpensMain(Activity welcome) {
        // The welcome screen finishing is the sign that the flow succeeded; the started intent is
        // only read after that, and follow then brings up the next screen.
        assertTrue(AppHost.waitFor(5000, welcome::isFinishing));
        Intent next = shadowOf(welcome).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AppHost.follow(welcome, 5000);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * The send button sits inside an EdgeProgressView, so clicks and text checks go to its content
     * view and not to the wrapper.
     */
    private static View sendButton(Activity screen) {
        return ((EdgeProgressView) screen.findViewById(R.id.sign_in_up)).getContentView();
    }

    /** Lets time pass on the screen (its animations and delays) until the condition holds. */
    private static boolean within(long millis, BooleanSupplier condition) {
        // Unlike a bare waitFor, each poll also runs the main looper for 50 ms, so that posted
        // delays and animations can move the screen forward between checks.
        return AppHost.waitFor(millis, () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static String userEmail() {
        // Null when nobody is signed in; otherwise the signed-in user's email.
        return UserManager.get().getUser() == null ? null : UserManager.get().getUser().email;
    }

    @Test
    public void signInRefusesWrongPasswordThenSignsIn() {
        Activity welcome = welcome();
        welcome.findViewById(R.id.sign_in).performClick();
        type(welcome, R.id.edit_email, "fan@example.com");
        type(welcome, R.id.edit_password, "wrong-one");
        sendButton(welcome).performClick();
        TextView error = welcome.findViewById(R.id.forgot_password);
        // The error replaces the text of the forgot-password view and is matched by prefix,
        // because more text may follow it.
        assertTrue(AppHost.waitFor(5000, () -> error.getText().toString().startsWith("Wrong email or password.")));
        assertFalse(welcome.isFinishing());
        assertNull(UserManager.get().getUser());

        // The email typed earlier stays in its field, so only the password is corrected before
        // sending again.
        type(welcome, R.id.edit_password, "secret");
        sendButton(welcome).performClick();
        assertOpensMain(welcome);
        assertEquals("fan@example.com", userEmail());
    }

    @Test
    public void signUpValidatesThenCreatesTheUser() {
        Activity welcome = welcome();
        welcome.findViewById(R.id.sign_up).performClick();
        type(welcome, R.id.edit_email, "newfan@example.com");
        type(welcome, R.id.edit_password, "secret");
        // the keyboard's sign up key on the repeat field, left empty
        TextView confirm = welcome.findViewById(R.id.confirm_password);
        // Simulates the keyboard's action key with the sign_in_up action id, rather than a button
        // click, while the repeat field is still empty.
        confirm.onEditorAction(R.id.sign_in_up);
        assertEquals(R.drawable.edit_invalid_bg, shadowOf(confirm.getBackground()).getCreatedFromResId());
        // A 500 ms wait that is expected to time out: the screen must stay open.
        assertFalse(AppHost.waitFor(500, welcome::isFinishing));
        assertNull(sServer.store().userByEmail("newfan@example.com"));

        type(welcome, R.id.confirm_password, "secret");
        welcome.findViewById(R.id.sign_up_ok_button).performClick();
        assertOpensMain(welcome);
        assertEquals("newfan@example.com", userEmail());
        assertNotNull(sServer.store().userByEmail("newfan@example.com"));
    }

    @Test
    public void recoversAndResetsThePassword() {
        Activity welcome = welcome();
        welcome.findViewById(R.id.sign_in).performClick();
        type(welcome, R.id.edit_email, "friend@example.com");
        welcome.findViewById(R.id.forgot_password).performClick();
        // The outbox length is taken before sending, so that get(mails) reads this test's mail
        // even when earlier tests in the class have already sent some.
        int mails = sServer.store().outbox.size();
        sendButton(welcome).performClick();
        TextView info = welcome.findViewById(R.id.forgot_password);
        // within is used here because the confirmation text only appears once the screen's delays
        // have run.
        assertTrue(within(5000, () -> "WE SENT YOU AN EMAIL TO RESET YOUR PASSWORD.".contentEquals(info.getText())));
        String mail = sServer.store().outbox.get(mails);
        assertTrue(mail.startsWith("mail to friend@example.com: reset token "));

        // the link in the mail
        String token = mail.substring(mail.lastIndexOf(' ') + 1);
        // The link carries no class, so the intent filters decide which screen opens; the reset
        // form must open in WelcomeActivity.
        Activity reset = AppHost.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://alsatia.com/reset_password/friend@example.com/" + token)));
        assertTrue(reset instanceof WelcomeActivity);
        type(reset, R.id.edit_password, "newsecret");
        type(reset, R.id.confirm_password, "newsecret");
        sendButton(reset).performClick();
        assertOpensMain(reset);
        assertEquals("friend@example.com", userEmail());
    }

    @Test
    public void socialSignInAsksForTheEmailOfANewAccount() {
        Activity welcome = welcome();
        welcome.findViewById(R.id.sign_in).performClick();
        // an email filled in from an earlier sign in hides the providers
        welcome.findViewById(R.id.clear_email).performClick();
        // The provider row is the parent of its name label; it is shown only once the email field
        // has been cleared.
        View provider = (View) welcome.findViewById(R.id.social_name).getParent();
        assertTrue(provider.isShown());
        provider.performClick();
        // The button's label changes to "Complete sign up" when the backend has no account for the
        // social identity, and the test then asks for an email.
        assertTrue(AppHost.waitFor(5000, () -> "Complete sign up".contentEquals(((TextView) sendButton(welcome)).getText())));
        type(welcome, R.id.edit_email, "social@example.com");
        sendButton(welcome).performClick();
        assertOpensMain(welcome);
        assertEquals("social@example.com", userEmail());
        // The backend account keeps the social identity next to the email that was typed.
        assertTrue(sServer.store().userByEmail("social@example.com").has("identity"));
    }
}
