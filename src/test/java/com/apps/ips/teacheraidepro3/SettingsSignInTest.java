package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsSignInTest {

    static final String ACCOUNT = "{\"account_id\":\"dbid:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\",\"name\":{\"given_name\":\"Amy\","
            + "\"surname\":\"Lee\",\"familiar_name\":\"Amy\",\"display_name\":\"Amy Lee\",\"abbreviated_name\":\"AL\"},"
            + "\"email\":\"amy@example.com\",\"email_verified\":true,\"disabled\":false,\"locale\":\"en\","
            + "\"referral_link\":\"https://example.com/r\",\"is_paired\":false,\"account_type\":{\".tag\":\"basic\"},"
            + "\"root_info\":{\".tag\":\"user\",\"root_namespace_id\":\"1\",\"home_namespace_id\":\"1\"}}";

    final List<Runnable> tasks = new ArrayList<>();
    final List<String> requests = new ArrayList<>();
    SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        AuthActivity.result = null;
    }

    /** Opens the screen from the launcher's entry, with the extras it passes. */
    ActivityController<SettingsSignIn> open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.find(main.entries, "Sign-in settings").performClick();
        return Robolectric.buildActivity(SettingsSignIn.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The sign-in result as the SDK's AuthActivity leaves it. */
    static void signInResult() {
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "token-1")
                .putExtra("UID", "1");
    }

    /** Points the screen's client at a local answer to each Dropbox call and runs the queued tasks. */
    void runTasksLocally(SettingsSignIn activity) {
        HttpRequestor local = new HttpRequestor() {
            @Override
            public Response doGet(String url, Iterable<Header> headers) {
                throw new UnsupportedOperationException(url);
            }

            @Override
            public Uploader startPost(String url, Iterable<Header> headers) {
                requests.add(url);
                return new Uploader() {
                    final ByteArrayOutputStream body = new ByteArrayOutputStream();

                    @Override public OutputStream getBody() { return body; }
                    @Override public void close() {}
                    @Override public void abort() {}

                    @Override
                    public Response finish() {
                        String answer = url.endsWith("/users/get_current_account") ? ACCOUNT : "null";
                        return new Response(200, new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)), Map.of());
                    }
                };
            }

            @Override
            public Uploader startPut(String url, Iterable<Header> headers) {
                throw new UnsupportedOperationException(url);
            }
        };
        activity.client = new DbxClientV2(DbxRequestConfig.newBuilder("test").withHttpRequestor(local).build(), activity.credential);
        while (!tasks.isEmpty()) tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapWithoutCredentialStartsSignInAndTheResultIsSaved() {
        ActivityController<SettingsSignIn> controller = open();
        SettingsSignIn activity = controller.get();
        assertEquals("Sign in", activity.signInText.getText().toString());

        activity.signInText.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());

        signInResult();
        controller.pause().resume();
        assertEquals("Sign out", activity.signInText.getText().toString());
        assertTrue(prefs.getString("dropboxCredential", "").contains("token-1"));

        runTasksLocally(activity);
        assertEquals("amy@example.com", activity.emailText.getText().toString());
        assertFalse(((GlobalVar) activity.getApplication()).isSubscriptionActive());
    }

    @Test
    public void tapWithSavedCredentialSignsOut() {
        signInResult();
        ActivityController<SettingsSignIn> controller = open();
        SettingsSignIn activity = controller.get();
        runTasksLocally(activity);
        assertEquals("Sign out", activity.signInText.getText().toString());

        activity.signInText.performClick();
        runTasksLocally(activity);
        assertTrue(requests.get(requests.size() - 1).endsWith("/auth/token/revoke"));
        assertNull(prefs.getString("dropboxCredential", null));
        assertEquals("Sign in", activity.signInText.getText().toString());
        assertEquals("", activity.emailText.getText().toString());
        assertFalse(((GlobalVar) activity.getApplication()).isSubscriptionActive());

        controller.pause().resume();
        assertEquals("Sign in", activity.signInText.getText().toString());
    }
}
