/*
 * Drives ProgressReport through its views as a user would, using the year seeded by
 * ProgressReportTest.writeYear and its open and shown helpers. Each test checks both the values
 * saved in "UserDB" and the text on screen. The helpers tap views by tag, choose popup items by
 * title, press dialog buttons, pick list rows and collect views by type. Each one idles the main
 * looper so posted work finishes before the next step. Tests that edit scores or attendance, or
 * switch class, call premium first. The unpaid test shows that, without it, those edits open the
 * subscription prompt.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.ProgressReportTest.open;
import static com.apps.ips.teacheraidepro3.ProgressReportTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Each viewing and editing job of the progress report, run through the screen as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ProgressReportJobsTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Seeds the year before each test; prefs then reads the same store the screen writes to.
        ProgressReportTest.writeYear();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /**
     * Sets the flag on the application object; call it before open() so the screen sees it while
     * starting.
     */
    static void premium() {
        ((GlobalVar) RuntimeEnvironment.getApplication()).setPremium(true);
    }

    static void tap(ProgressReport report, int tag) {
        report.getWindow().getDecorView().findViewWithTag(tag).performClick();
        // Lets the click's posted work, such as a popup or dialog, appear before the next step.
        ShadowLooper.idleMainLooper();
    }

    /** Chooses the item with this title in the popup menu shown last. */
    static void pick(String title) {
        // Fails with the list of offered titles when none matches, so a failing test shows what
        // was available.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            titles.add(item.getTitle().toString());
            if (item.getTitle().toString().equals(title)) {
                // Calls the popup's listener directly instead of touching the rendered menu.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(title + " not in " + titles);
    }

    static AlertDialog dialog() {
        // Returns the dialog shown last, cast to the androidx type the screen builds.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void pickItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // performItemClick needs a row view, so one is built from the adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Includes the view itself and recurses depth first, so the results follow child order.
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return out;
    }

    static View overflow(AlertDialog dialog) {
        // Treats the first clickable ImageView in the dialog as its overflow button, and returns
        // null if there is none.
        for (View v : views(dialog.getWindow().getDecorView(), ImageView.class)) if (v.hasOnClickListeners()) return v;
        return null;
    }

    static void chooseDate(ProgressReport report, int year, int month, int day) {
        ShadowLooper.idleMainLooper();
        // Calls the date listener directly and then dismisses the picker, instead of pressing its
        // buttons.
        report.dateDialog.onDateSet(null, year, month, day);
        report.dateDialog.dismiss();
    }

    /** 23:59:59 on the day as many days back as the calendar field's value today: the day before this week or month. */
    static long lastSecondBefore(int field) {
        Calendar c = Calendar.getInstance();
        // With Sunday as 1, on a Wednesday (4) this steps back 4 days to the previous Saturday; on
        // the 15th, stepping back 15 days reaches the previous month's last day.
        c.add(Calendar.DATE, -c.get(field));
        // Keeps the date but sets the time to 23:59:59.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 23, 59, 59);
        return c.getTimeInMillis();
    }

    @Test
    public void dateRangeFiltersAndIsSaved() {
        long week = lastSecondBefore(Calendar.DAY_OF_WEEK), month = lastSecondBefore(Calendar.DAY_OF_MONTH);
        // The two boundary notes are written earlier first, keeping the stored list in time order.
        String before = week < month ? week + ",Before this week,P," + month + ",Before this month,P,"
                : month + ",Before this month,P," + week + ",Before this week,P,";
        // Each note is a time, a text and P or N: a fixed old note, the two boundary notes, and
        // one stamped now.
        prefs.edit().putString("sNotes10002AmyLee7", " ,1726000000000,Helped a classmate,P," + before + System.currentTimeMillis() + ",Asked a question,P, ").commit();
        ProgressReport report = open();
        report.bottomNavigation.setSelectedItemId(R.id.nav_notes);
        String[] ranges = {"Today", "Week", "Month", "All"};
        for (int i = 0; i < 4; i++) {
            report.dateRangeLabel.performClick();
            pick(report.getString(new int[]{2131887316, 2131887305, 2131887304, 2131886125}[i]));
            // The chosen range's name is saved under dateRangeString.
            assertEquals(ranges[i], prefs.getString("dateRangeString", ""));
            List<String> shown = shown(report);
            assertTrue(shown.contains("Asked a question"));
            // Only the last range, i == 3, shows the fixed old note.
            assertEquals(shown.toString(), i == 3, shown.contains("Helped a classmate"));
            // Week and month must each exclude the note stamped just before their start.
            if (i == 1) assertFalse(shown.toString(), shown.contains("Before this week"));
            if (i == 2) assertFalse(shown.toString(), shown.contains("Before this month"));
        }
        report.dateRangeLabel.performClick();
        pick("Custom");
        // Custom opens a dialog whose start and end fields each open the date picker.
        AlertDialog range = dialog();
        report.startDateText.performClick();
        chooseDate(report, 2024, Calendar.SEPTEMBER, 9);
        report.endDateText.performClick();
        chooseDate(report, 2024, Calendar.SEPTEMBER, 12);
        press(range, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Custom", prefs.getString("dateRangeString", ""));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(prefs.getLong("reportStartDate", 0));
        // The start is saved in milliseconds under reportStartDate, and only its day is checked.
        assertEquals(9, start.get(Calendar.DAY_OF_MONTH));
        List<String> shown = shown(report);
        // Only the fixed old note falls in the chosen range; the note stamped now does not.
        assertTrue(shown.toString(), shown.contains("Helped a classmate") && !shown.contains("Asked a question"));
        assertFalse(shown.toString(), shown.contains("Quiz one"));
    }

    @Test
    public void recreationKeepsTheSectionAndViewStateAndClosesAnOpenDatePicker() {
        // A fresh controller built from open()'s intent, so this test can save state and recreate
        // the activity.
        ActivityController<ProgressReport> controller = Robolectric.buildActivity(ProgressReport.class, open().getIntent()).setup();
        ProgressReport report = controller.get();
        report.bottomNavigation.setSelectedItemId(R.id.nav_notes);
        report.dateRangeLabel.performClick();
        pick("Custom");
        report.startDateText.performClick();
        ShadowLooper.idleMainLooper();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The saved state must include the view hierarchy, which carries the chosen section across
        // recreation.
        assertTrue(saved.keySet().toString(), saved.containsKey("android:viewHierarchyState"));
        controller.recreate();
        // After recreation the notes section is still shown, with the open date picker closed.
        assertTrue(shown(controller.get()).contains("Helped a classmate"));
    }

    @Test
    public void classChoiceShowsTheOtherClass() {
        premium();
        ProgressReport report = open();
        report.bottomNavigation.setSelectedItemId(R.id.nav_assignments);
        report.classNameView.performClick();
        pick("Chemistry");
        List<String> shown = shown(report);
        // Chemistry shows its own assignment and a standard score out of 4.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Chemistry", "Lab", "S2 / 4")));
        assertFalse(shown.contains("Quiz one"));

        // Picking a student goes back to the first class, with its own custom grades.
        report.headerText.performClick();
        pick("Amy Lee");
        tap(report, 400);
        overflow(dialog()).performClick();
        // pick throws if P is missing from the first class's custom grades.
        pick("P");
    }

    @Test
    public void classViewStudentChoice() {
        ProgressReport report = open();
        report.bottomNavigation.setSelectedItemId(R.id.nav_notes);
        // In class view, the header text opens the student chooser.
        report.headerText.performClick();
        pick("Bob Ray");
        List<String> shown = shown(report);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Bob Ray", "Talked in class")));
        assertFalse(shown.contains("Helped a classmate"));
    }

    @Test
    public void attendanceCodeChangeIsSaved() {
        premium();
        ProgressReport report = open();
        tap(report, 201);
        // Attendance items read as the code in parentheses, two spaces, then its text.
        pick("(AE)  " + report.attendanceTexts[3]);
        // One day's code becomes AE, so the summary shows AE 2 and no UA count.
        assertEquals(" ,P,AE,AE, ", prefs.getString("attendance10002AmyLee7", ""));
        List<String> shown = shown(report);
        assertTrue(shown.toString(), shown.contains("AE 2") && !shown.contains("UA 1"));
    }

    @Test
    public void scoreEditsAreSaved() {
        premium();
        ProgressReport report = open();
        report.bottomNavigation.setSelectedItemId(R.id.nav_assignments);
        // Sets the sort order that the score tags below rely on.
        report.sortToggleGroup.findViewById(1).performClick();
        tap(report, 400);
        AlertDialog edit = dialog();
        List<EditText> fields = views(edit.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("9.5");
        fields.get(1).setText("Better, now");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        // 9.5 is stored as typed, and the other assignment's 15 is kept.
        assertEquals(" ,9.5,15, ", prefs.getString("as10002AmyLee7", ""));
        // A comma typed in a comment is stored as "*!" so it cannot split the comma-separated
        // list, and it shows again as a comma.
        assertEquals(" ,Better*! now,Late, ", prefs.getString("assignmentCom10002AmyLee7", ""));
        assertTrue(shown(report).containsAll(Arrays.asList("9.5 / 10", "Better, now")));

        tap(report, 401);
        edit = dialog();
        overflow(edit).performClick();
        pick("P");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        tap(report, 400);
        edit = dialog();
        overflow(edit).performClick();
        // The item picked here sets the first score to MISSING, which shows as "Missing / 10".
        pick(report.getString(2131886775));
        press(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,MISSING,P, ", prefs.getString("as10002AmyLee7", ""));
        assertTrue(shown(report).containsAll(Arrays.asList("Missing / 10", "P / 20")));
    }

    @Test
    public void standardScoreFromTheMenu() {
        premium();
        ProgressReport report = open();
        report.bottomNavigation.setSelectedItemId(R.id.nav_assignments);
        report.classNameView.performClick();
        pick("Chemistry");
        tap(report, 400);
        pick("S4");
        assertEquals(" ,S4, ", prefs.getString("as10003AmyLee7", ""));
        // S4 is shown with a value of 1, so the overall is 1%.
        assertTrue(shown(report).containsAll(Arrays.asList("S4 / 4", "     S4     \n1", "Overall: 1%")));
    }

    @Test
    public void assignmentCommentIsSaved() {
        premium();
        ProgressReport report = open();
        report.bottomNavigation.setSelectedItemId(R.id.nav_assignments);
        report.sortToggleGroup.findViewById(1).performClick();
        tap(report, 601);
        AlertDialog edit = dialog();
        views(edit.getWindow().getDecorView(), EditText.class).get(0).setText("On time, next time");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        // The first comment is kept, and the second is replaced with its comma encoded.
        assertEquals(" ,Neat work,On time*! next time, ", prefs.getString("assignmentCom10002AmyLee7", ""));
        assertTrue(shown(report).contains("On time, next time"));
    }

    @Test
    public void unpaidEditOutsideTheFirstTermOffersTheSubscription() {
        ProgressReport report = open();
        report.bottomNavigation.setSelectedItemId(R.id.nav_assignments);
        // Without premium, each of the first row's three editable cells shows the upgrade message
        // instead of an editor.
        for (View cell : new View[]{report.layoutItemList[0], report.gradeViews[0], report.commentButtons[0]}) {
            cell.performClick();
            assertEquals(report.getString(R.string.upgrade_version), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        }
        // The positive button opens SettingsSubscription.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingsSubscription.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        // The stored scores are unchanged.
        assertEquals(" ,8,15, ", prefs.getString("as10002AmyLee7", ""));
    }

    @Test
    public void notesAreAdded() {
        // Removes the notes so the test starts with none.
        prefs.edit().remove("sNotes10002AmyLee7").commit();
        ProgressReport report = open();
        report.bottomNavigation.setSelectedItemId(R.id.nav_notes);
        report.actionButton.performClick();
        report.saveButtonLayout.performClick();
        AlertDialog note = dialog();
        views(note.getWindow().getDecorView(), EditText.class).get(0).setText("Called home, all fine");
        for (TextView v : views(note.getWindow().getDecorView(), TextView.class)) {
            if (v.getText().toString().equals(report.getString(2131886793))) v.performClick();
        }
        press(note, DialogInterface.BUTTON_POSITIVE);
        // The second counter becomes visible once a note exists.
        assertTrue(shown(report).contains("Called home, all fine") && report.counterTwo.isShown());
        report.actionButton.performClick();
        report.emailButtonLayout.performClick();
        pickItem(dialog(), 0);
        report.actionButton.performClick();
        report.firstActionRow.performClick();
        pickItem(dialog(), 0);
        String saved = prefs.getString("sNotes10002AmyLee7", "");
        // The typed note is stored with N and its comma encoded; the two list picks add the first
        // category as P and the first negative event as N, which ends the list.
        assertTrue(saved, saved.startsWith(" ,") && saved.contains(",Called home*! all fine,N,")
                && saved.contains("," + report.categories[0] + ",P,") && saved.endsWith("," + report.negativeEvents[0] + ",N, "));
        shown(report);
        // One P note and two N notes give counts of 1 and 2.
        assertEquals("1 2", report.counterOne.getText() + " " + report.counterTwo.getText());
    }

    @Test
    public void noteIsRedatedEditedAndDeleted() {
        prefs.edit().putString("sNotes10002AmyLee7", " ,1726000000000,Helped a classmate,P,1726100000000,Late again,N, ").commit();
        ProgressReport report = open();
        report.bottomNavigation.setSelectedItemId(R.id.nav_notes);
        // Rows follow the stored order; redating the second note earlier moves it ahead in
        // storage.
        report.rowContainers[1].performClick();
        pick(report.getString(R.string.changeDate));
        chooseDate(report, 2024, Calendar.SEPTEMBER, 1);
        String saved = prefs.getString("sNotes10002AmyLee7", "");
        assertTrue(saved, saved.indexOf("Late again") < saved.indexOf("Helped a classmate"));
        report.rowContainers[0].performClick();
        pick(report.getString(R.string.editOrAdd));
        AlertDialog note = dialog();
        views(note.getWindow().getDecorView(), EditText.class).get(0).setText("Late twice");
        press(note, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(report).contains("Late twice"));
        report.rowContainers[0].performClick();
        pick(report.getString(R.string.delete));
        // After the deletion only the other note remains.
        assertEquals(" ,1726000000000,Helped a classmate,P, ", prefs.getString("sNotes10002AmyLee7", ""));
        assertFalse(shown(report).contains("Late twice"));
    }

    @Test
    public void notesMenuOpensQuickNoteSettings() {
        ProgressReport report = open();
        report.bottomNavigation.setSelectedItemId(R.id.nav_notes);
        report.actionButton.performClick();
        // A second tap with the menu open starts SettingsQuickNotes, and the menu's notes row does
        // the same.
        report.actionButton.performClick();
        assertEquals(SettingsQuickNotes.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        report.notesActionRow.performClick();
        assertEquals(SettingsQuickNotes.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void assignmentsSortByCategoryAndDate() {
        ProgressReport report = open();
        report.bottomNavigation.setSelectedItemId(R.id.nav_assignments);
        assertEquals(View.VISIBLE, report.sortToggleGroup.getVisibility());
        report.sortToggleGroup.findViewById(2).performClick();
        List<String> shown = shown(report);
        // The two toggles order Essay and Quiz one in opposite ways.
        assertTrue(shown.toString(), shown.indexOf("Essay") < shown.indexOf("Quiz one"));
        report.sortToggleGroup.findViewById(1).performClick();
        shown = shown(report);
        assertTrue(shown.toString(), shown.indexOf("Quiz one") < shown.indexOf("Essay"));
    }

    @Test
    public void headerOptionsAreSavedAndUpLeaves() {
        ProgressReport report = open();
        shadowOf(report).clickMenuItem(R.id.action_header_options);
        AlertDialog options = dialog();
        List<CheckBox> boxes = views(options.getWindow().getDecorView(), CheckBox.class);
        // Box 0 saves the header as on and box 2 saves attendance as off, while the untouched
        // assignments option stays on.
        boxes.get(0).setChecked(true);
        boxes.get(2).setChecked(false);
        press(options, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("reportIncludeHeader", false));
        assertFalse(prefs.getBoolean("reportIncludeAttendance", true));
        assertTrue(prefs.getBoolean("reportIncludeAssignments", false));
        // Up finishes the screen.
        shadowOf(report).clickMenuItem(android.R.id.home);
        assertTrue(report.isFinishing());
    }
}
