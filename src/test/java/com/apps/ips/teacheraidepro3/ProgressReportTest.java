/*
 * Seeds a small year directly into the "UserDB" preferences, opens MainActivity and clicks its
 * "Progress report" entry. It then builds ProgressReport from the intent the launcher started. The
 * test switches the bottom navigation between sections and checks the texts on screen. These are
 * collected by texts, a depth-first walk that skips invisible subtrees and empty TextViews.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Opens the progress report from the launcher on a small year written as the backup import writes it. */
@RunWith(RobolectricTestRunner.class)
public class ProgressReportTest {

    /** Writes a small year 1: Amy Lee in Biology (slot 2, categories, custom grade P) and Chemistry (slot 3, standards), Bob Ray in Biology. */
    static void writeYear() {
        // Class keys for year 1 are 1 * 10000 + slot, giving "10002" for Biology and "10003" for
        // Chemistry; "cn100" is year * 100.
        long day = 86400000L, t = 1726000000000L;
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putInt("currentYear", 1)
                .putString("cn100", " ,,,Biology,Chemistry,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames10002", " ,Amy,Lee,7,active,Bob,Ray,8,active, ")
                .putString("classStudentNames10003", " ,Amy,Lee,7,active, ")
                .putString("date10002", " ," + t + "," + (t + day) + "," + (t + 2 * day) + ", ")
                .putString("attendance10002AmyLee7", " ,P,UA,AE, ")
                .putString("title10002", " ,Quiz one,Essay, ")
                .putString("Adate10002", " ," + t + "," + (t + day) + ", ")
                .putString("mxp10002", " ,10,20, ")
                .putString("Acat10002", " ,Tests,Homework, ")
                .putString("as10002AmyLee7", " ,8,15, ")
                .putString("assignmentCom10002AmyLee7", " ,Neat work,Late, ")
                .putString("sNotes10002AmyLee7", " ," + t + ",Helped a classmate,P, ")
                .putString("as10002BobRay8", " ,3,4, ")
                .putString("sNotes10002BobRay8", " ," + t + ",Talked in class,N, ")
                .putBoolean("categoryEnabled10002", true)
                .putString("w10002", " ,Tests,60,Homework,40, ")
                .putString("customGrades10002", " ,P,100, ")
                .putString("gradeScale10002", " ,true,A,90,B,80,C,70,F,0, ")
                .putBoolean("standardEnabled10003", true)
                .putString("title10003", " ,Lab, ")
                .putString("Adate10003", " ," + t + ", ")
                .putString("mxp10003", " ,4, ")
                .putString("Acat10003", " ,Labs, ")
                .putString("as10003AmyLee7", " ,S2, ")
                .commit();
    }

    /** Taps the launcher's "Progress report" entry and opens the screen it starts. */
    static ProgressReport open() {
        // Every visible TextView whose text is exactly "Progress report" is clicked, and the next
        // started intent is taken as the one to open.
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (View v : texts(launcher.getWindow().getDecorView())) {
            if (((TextView) v).getText().toString().equals("Progress report")) v.performClick();
        }
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The report screen is built from the launcher's own intent, so it opens with whatever
        // extras the launcher put on it.
        return Robolectric.buildActivity(ProgressReport.class, intent).setup().get();
    }

    @Test
    public void launcherOpensStudentSections() {
        writeYear();
        ProgressReport report = open();
        List<String> shown = shown(report);
        // The attendance codes P, UA and AE are each shown, with a count of 1 for UA.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Amy Lee", "Biology", "P", "UA", "AE", "UA 1", "Avg: 33%")));

        report.bottomNavigation.setSelectedItemId(R.id.nav_assignments);
        shown = shown(report);
        // Amy's points give the overall line: 8 + 15 = 23 of 10 + 20 = 30 is 76.7%, which is C on
        // the stored scale (at least 70, below 80). Per category, Tests at 8/10 is 80%, a B, and
        // Homework at 15/20 is 75%, a C.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Quiz one", "8 / 10", "Neat work", "Essay", "15 / 20", "Late",
                "Overall: C, 76.7%  (23/30)", "  75-85%  \n2", "Tests", "8/10", "B (80%)", "Homework", "C (75%)")));
        // Bob's 3 out of 10 must not appear, because the screen shows Amy only.
        assertFalse(shown.contains("3 / 10"));

        report.bottomNavigation.setSelectedItemId(R.id.nav_notes);
        shown = shown(report);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Sep 10", "Helped a classmate", "1", "0")));
        // Only Amy's note is shown; Bob's note must not appear.
        assertFalse(shown.contains("Talked in class"));
    }

    static List<String> shown(Activity activity) {
        // Idling first lets a section switch finish rendering before the texts are collected.
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        for (View v : texts(activity.getWindow().getDecorView())) out.add(((TextView) v).getText().toString());
        return out;
    }

    static List<View> texts(View view) {
        List<View> out = new ArrayList<>();
        // A hidden view drops its whole subtree, so the texts of inactive sections are never
        // collected.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
