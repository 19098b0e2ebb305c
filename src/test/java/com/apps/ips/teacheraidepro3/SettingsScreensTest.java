/*
 * Opens four settings screens with the launch extras set in open, changes their fields or taps
 * their controls, and checks what lands in the UserDB preferences and what a new instance of the
 * screen shows. The screens write their fields when paused, so each edit is followed by pause
 * before the preferences are read. The subscription test changes the static Premium entitlement in
 * Purchases, which tearDown sets back.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The settings screens ProgressReport opens, started with the extras it passes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("UserDB", Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        // Purchases keeps test entitlements in a static map that outlives each test, so Premium is
        // set back to inactive here; otherwise a later test would see a paid app.
        Purchases.setEntitlementActiveForTest("Premium", false);
    }

    <T extends Activity> ActivityController<T> open(Class<T> screen) {
        // setup takes the screen through create, start and resume, so its fields are already
        // filled from the preferences when the test reads or edits them.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("scale", 2f)
                .putExtra("deviceType", "phone").putExtra("market", "Google")).setup();
    }

    @Test
    public void quickNotesSavesBothListsInTheirListLayout() {
        ActivityController<SettingsQuickNotes> controller = open(SettingsQuickNotes.class);
        SettingsQuickNotes screen = controller.get();
        // Input i shows list entry i+1. The default string starts with a placeholder entry, so its
        // entry 2 appears in the second input.
        assertEquals(app.getString(R.string.default_positive_notes).split(",")[2], screen.positiveInputs[1].getText().toString());
        screen.positiveInputs[0].setText("Kind, helpful");
        screen.negativeInputs[9].setText("");
        // Pausing is the step that makes the screen write both lists.
        controller.pause();

        String[] positive = prefs.getString("positiveNotes", null).split(",");
        String[] negative = prefs.getString("negativeNotes", null).split(",");
        // Ten inputs plus a leading and a trailing placeholder give 12 fields. split drops
        // trailing empty strings, so the count also shows that the last field is not empty, while
        // the cleared field 10 survives as an empty string.
        assertEquals(12, positive.length);
        assertEquals(12, negative.length);
        // A comma inside a note is stored as *! so that it does not split the list.
        assertEquals("Kind*! helpful", positive[1]);
        assertEquals("", negative[10]);
        // A new instance reads the stored form back and turns *! into a comma again.
        assertEquals("Kind, helpful", open(SettingsQuickNotes.class).get().positiveInputs[0].getText().toString());
    }

    @Test
    public void pdfHeaderSavesLinesAndCommasInTheStoredForm() {
        ActivityController<SettingsPDFHeader> controller = open(SettingsPDFHeader.class);
        controller.get().headerInput.setText("Hill School, Room 5\nMs Lee");
        controller.pause();

        // In the stored header, commas become *! and line breaks become #!.
        assertEquals("Hill School*! Room 5#!Ms Lee", prefs.getString("pdfHeaderText", null));
        assertEquals("Hill School, Room 5\nMs Lee", open(SettingsPDFHeader.class).get().headerInput.getText().toString());
    }

    @Test
    public void bulkEmailSavesTheAccountChosenInTheChooser() {
        SettingsBulkEmailOptions screen = open(SettingsBulkEmailOptions.class).get();
        screen.chooseText.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", chooser.intent.getAction());

        // receiveResult passes the picked account name to the screen's onActivityResult, which
        // both saves it and shows it.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "teacher@example.com"));
        assertEquals("teacher@example.com", prefs.getString("GmailAccountName", null));
        assertEquals("teacher@example.com", screen.accountText.getText().toString());
    }

    @Test
    public void subscriptionLeavesTheAppUnpaidUnlessBillingSaysPaid() {
        SettingsSubscription screen = open(SettingsSubscription.class).get();
        GlobalVar globalVar = (GlobalVar) screen.getApplication();
        screen.subscribeText.performClick();
        // With no entitlement set, Purchases.purchase calls onError, so the tap leaves the app
        // unpaid.
        assertFalse(globalVar.isSubscriptionActive());

        // Once the hook marks Premium active, purchase answers through onReceived, and the screen
        // marks the app subscribed and shows the subscribed message.
        Purchases.setEntitlementActiveForTest("Premium", true);
        screen.subscribeText.performClick();
        assertTrue(globalVar.isSubscriptionActive());
        assertEquals(app.getString(R.string.screens_subscribed), screen.statusText.getText().toString());
    }
}
