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

    @Test
    public void launcherOpensStudentSections() {
        long day = 86400000L, t = 1726000000000L;
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putInt("currentYear", 1)
                .putString("cn100", " ,,,Biology,,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames10002", " ,Amy,Lee,7,active,Bob,Ray,8,active, ")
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
                .commit();
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (View v : texts(launcher.getWindow().getDecorView())) {
            if (((TextView) v).getText().toString().equals("Progress report")) v.performClick();
        }
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ProgressReport report = Robolectric.buildActivity(ProgressReport.class, intent).setup().get();
        List<String> shown = shown(report);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Amy Lee", "Biology", "P", "UA", "AE", "UA 1")));

        report.bottomNavigation.setSelectedItemId(R.id.nav_assignments);
        shown = shown(report);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Quiz one", "8 / 10", "Neat work", "Essay", "15 / 20", "Late")));
        assertFalse(shown.contains("3 / 10"));

        report.bottomNavigation.setSelectedItemId(R.id.nav_notes);
        shown = shown(report);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Helped a classmate", "1", "0")));
        assertFalse(shown.contains("Talked in class"));
    }

    static List<String> shown(Activity activity) {
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        for (View v : texts(activity.getWindow().getDecorView())) out.add(((TextView) v).getText().toString());
        return out;
    }

    static List<View> texts(View view) {
        List<View> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
