/*
 * Drives the Dropbox sign-in settings screen from the launcher entry through sign-in, account
 * lookup and sign-out. Sign-in goes through the SDK's AuthActivity, whose Robolectric shadow
 * issues a token and finishes at once. ShadowStandardHttpRequestor answers the API calls and
 * forgets a token when it is revoked. Background AsyncTasks are collected in tasks instead of
 * running, so each test decides when the account lookup or the revoke runs by calling runTasks.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.revenuecat.purchases.Purchases;

import dropbox.ShadowStandardHttpRequestor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsSignInTest {

    /**
     * Filled by the executor set in setUp; each entry is one pending background task, run in the
     * order it was queued.
     */
    final List<Runnable> tasks = new ArrayList<>();
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // With this override, background work runs only when runTasks drains the list.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // AuthActivity.result is a static field, so the sign-in result one test leaves is cleared
        // before the next test.
        AuthActivity.result = null;
    }

    /** Opens the screen from the launcher's entry, with the extras it passes. */
    ActivityController<SettingsSignIn> open() {
        // Going through MainActivity gives the screen exactly the intent and extras that the
        // launcher builds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.find(main.entries, "Sign-in settings").performClick();
        return Robolectric.buildActivity(SettingsSignIn.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Signs in through the SDK's AuthActivity, as its tap starts it, and comes back to the screen. */
    static void signIn(ActivityController<SettingsSignIn> controller) {
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());
        // The settings screen is paused before AuthActivity starts, as on a device. The shadow
        // finishes AuthActivity as soon as it becomes the top resumed activity, which the
        // isFinishing check confirms.
        controller.pause();
        assertTrue(Robolectric.buildActivity(AuthActivity.class, started).setup().get().isFinishing());
        // The screen shows the signed-in state only after this resume, so the SDK's result must
        // already be in place when it is called.
        controller.resume();
    }

    /** Runs the queued background tasks and what they post back. */
    void runTasks() {
        while (!tasks.isEmpty()) tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapWithoutCredentialStartsSignInAndTheResultIsSaved() {
        ActivityController<SettingsSignIn> controller = open();
        SettingsSignIn activity = controller.get();
        assertEquals("Sign in", activity.signInText.getText().toString());

        activity.signInText.performClick();
        signIn(controller);
        assertEquals("Sign out", activity.signInText.getText().toString());
        assertEquals(activity.credential.toString(), prefs.getString("dropboxCredential", null));

        runTasks();
        // The queued lookup calls users/get_current_account with the new token. Its answer fills
        // in the email and logs the billing service in under the Dropbox account id, and no
        // entitlement becomes active.
        assertEquals(ShadowStandardHttpRequestor.ACCOUNT.email, activity.emailText.getText().toString());
        assertEquals(ShadowStandardHttpRequestor.ACCOUNT.accountId, Purchases.getSharedInstance().getAppUserID());
        assertFalse(((GlobalVar) activity.getApplication()).isSubscriptionActive());
    }

    @Test
    public void tapWithSavedCredentialSignsOut() {
        ActivityController<SettingsSignIn> controller = open();
        SettingsSignIn activity = controller.get();
        activity.signInText.performClick();
        signIn(controller);
        runTasks();
        // Kept so the token can be tried against the API again after sign-out.
        DbxCredential credential = activity.credential;
        assertEquals("Sign out", activity.signInText.getText().toString());

        activity.signInText.performClick();
        // Runs the queued sign-out work, after which the preference, the label and the email must
        // all be cleared.
        runTasks();
        assertNull(prefs.getString("dropboxCredential", null));
        assertEquals("Sign in", activity.signInText.getText().toString());
        assertEquals("", activity.emailText.getText().toString());
        assertFalse(((GlobalVar) activity.getApplication()).isSubscriptionActive());
        // The token was revoked: Dropbox no longer takes it.
        DbxClientV2 revoked = new DbxClientV2(new DbxRequestConfig("test"), credential);
        assertThrows(InvalidAccessTokenException.class, () -> revoked.users().getCurrentAccount());

        // A later pause and resume must not bring the signed-in state back.
        controller.pause().resume();
        assertEquals("Sign in", activity.signInText.getText().toString());
    }

    @Test
    public void signOutHoldsWhenTheRevokeFails() throws Exception {
        ActivityController<SettingsSignIn> controller = open();
        SettingsSignIn activity = controller.get();
        activity.signInText.performClick();
        signIn(controller);
        runTasks();
        // The token is already gone, so the screen's own revoke is refused.
        new DbxClientV2(new DbxRequestConfig("test"), activity.credential).auth().tokenRevoke();

        // This time the screen's revoke gets a 401 invalid_access_token answer, yet the sign-out
        // still takes effect after the queued work and a pause and resume.
        activity.signInText.performClick();
        runTasks();
        controller.pause().resume();
        assertEquals("Sign in", activity.signInText.getText().toString());
        assertNull(prefs.getString("dropboxCredential", null));
    }
}
