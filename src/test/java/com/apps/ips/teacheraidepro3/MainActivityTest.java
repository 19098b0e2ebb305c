/*
 * Starts the launcher, checks that its first entry reads "Export backup", and checks that
 * importing with no backup file present shows "File does not exist."
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsEntriesAndImportReportsMissingFile() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Export backup", ((Button) activity.entries.getChildAt(0)).getText().toString());
        Button importButton = (Button) activity.entries.getChildAt(1);
        // performClick returns true only when a click listener is attached.
        assertTrue(importButton.performClick());
        assertEquals("File does not exist.", ShadowToast.getTextOfLatestToast());
    }
}
