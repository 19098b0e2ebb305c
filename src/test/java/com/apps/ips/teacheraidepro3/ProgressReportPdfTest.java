/*
 * Drives the ProgressReport activity under Robolectric through its options-menu PDF jobs, then
 * checks the intent each job starts, the PDF it writes and the mail it sends. Each test seeds a
 * year into the "UserDB" preferences and launches the screen through open. It taps a menu item
 * with tap, answers any list dialog with choose, and reads the generated file back with PDFBox
 * through pdfText. The bulk e-mail tests point Gmail traffic at a LocalGmailServer through the
 * "gmail.rootUrl" system property, which clearGmailRoot removes after every test. They then parse
 * each captured message as MIME.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import gmail.LocalGmailServer;

/** The report's PDF jobs from the options menu, on a small year; the WebView stand-in renders the pages. */
@RunWith(RobolectricTestRunner.class)
public class ProgressReportPdfTest {

    /**
     * Epoch milliseconds used as the date of every seeded assignment and attendance day; the first
     * test also places an assignment one day (86400000 ms) earlier.
     */
    static final long T = 1726000000000L;
    /**
     * Relative folder under getExternalFilesDir(null) where pdfText looks for reports; uri puts
     * the same path after "files/" in the expected content URI.
     */
    static final String DIR = "PDF/ProgressReports/";
    final Application app = RuntimeEnvironment.getApplication();

    /** Term 0 of the year: Biology (slot 2) with Amy, Bob and inactive Cy, Chemistry (slot 3) with Amy. */
    SharedPreferences.Editor year(int year) {
        // Class keys are year * 10000 + slot and the class-name key is year * 100, so year 1 gives
        // "10002", "10003" and "cn100", while year 0 gives the bare "2", "3" and "cn0". Student
        // keys append first name, last name and id, as in "AmyLee7". The editor is returned
        // uncommitted, and open commits it.
        String b = "" + (year * 10000 + 2), c = "" + (year * 10000 + 3);
        return app.getSharedPreferences("UserDB", 0).edit()
                .putString("cn" + year * 100, " ,,,Biology,Chemistry,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames" + b, " ,Amy,Lee,7,active,Bob,Ray,8,active,Cy,Fox,9,inactive, ")
                .putString("classStudentNames" + c, " ,Amy,Lee,7,active, ")
                .putString("date" + b, " ," + T + ", ").putString("attendance" + b + "AmyLee7", " ,UA, ")
                .putString("title" + b, " ,Quiz one, ").putString("Adescription" + b, " ,Cells, ")
                .putString("Adate" + b, " ," + T + ", ").putString("mxp" + b, " ,10, ").putString("Acat" + b, " ,Tests, ")
                .putString("as" + b + "AmyLee7", " ,8, ").putString("as" + b + "BobRay8", " ,6, ")
                .putString("title" + c, " ,Lab report, ").putString("Adescription" + c, " ,Acids, ")
                .putString("Adate" + c, " ," + T + ", ").putString("mxp" + c, " ,20, ").putString("Acat" + c, " ,Labs, ")
                .putString("as" + c + "AmyLee7", " ,17, ")
                .putString("advisors", " ,A1,Ms Park,park@school.org,, ")
                .putString("year" + year + "AmyLee7", record("1", "Amy", "2", "Lee", "3", "7", "7", "amy@school.org",
                        "8", "555 0101", "10", "A1", "15", "Ann Lee", "16", "ann@home.org", "18", "0555-0102"))
                .putString("year" + year + "BobRay8", record("1", "Bob", "2", "Ray", "3", "8", "7", "bob@school.org",
                        "21", "Tim Ray", "22", "tim@home.org", "26", "Both"))
                .putString("year" + year + "CyFox9", record("1", "Cy", "2", "Fox", "3", "9", "7", "cy@school.org"));
    }

    /** A student record with the given fields (index, value) over the default one. */
    static String record(String... fields) {
        // The default record ends in a space, so split keeps its final element and high indexes
        // such as 26 stay in range. An index past the end throws ArrayIndexOutOfBoundsException.
        String[] record = " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ".split(",");
        // Arguments are read as index/value pairs, so an odd count throws at fields[i + 1]. For
        // example, record("1", "Amy", "26", "Both") sets element 1 to Amy and replaces the default
        // "Email" at element 26 with "Both".
        for (int i = 0; i < fields.length; i += 2) record[Integer.parseInt(fields[i])] = fields[i + 1];
        return String.join(",", record);
    }

    /**
     * Data and the premium flag must be in place before the activity is built, because the
     * activity is fully set up inside this method. The extras select term 0, class slot 2
     * (Biology) and student "AmyLee7", matching the key suffix that year() writes.
     */
    ProgressReport open(int year, boolean premium) {
        // FileProvider keeps the roots it found, but each test has its own files dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        year(year).commit();
        ((GlobalVar) app).setPremium(premium);
        Intent intent = new Intent(app, ProgressReport.class).putExtra("scale", 1f).putExtra("currentYear", year)
                .putExtra("currentTerm", 0).putExtra("currentClass", 2).putExtra("currentStudent", 0)
                .putExtra("studentString", "AmyLee7").putExtra("deviceType", "phone").putExtra("market", "Google")
                .putExtra("isClassView", true).putExtra("mode", "Attendance");
        // setup() takes the activity to resumed, so the options menu exists before tap clicks its
        // items.
        return Robolectric.buildActivity(ProgressReport.class, intent).setup().get();
    }

    /**
     * Returns the next started activity, or null when the item only opened a dialog; tests assert
     * null at those steps before calling choose.
     */
    static Intent tap(ProgressReport report, int menuItem) {
        shadowOf(report).clickMenuItem(menuItem);
        ShadowLooper.idleMainLooper();
        return shadowOf(report).getNextStartedActivity();
    }

    /** Taps the rows of the dialog's list, then its positive button if it has one. */
    static Intent choose(ProgressReport report, int... rows) {
        // Acts on the most recent dialog, so it must follow the step that showed it; each row is
        // clicked with the row number as both position and id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int row : rows) dialog.getListView().performItemClick(null, row, row);
        // A list that closes itself on a row click is no longer showing, so its positive button is
        // not pressed a second time.
        if (dialog.isShowing() && dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Idling lets the work posted by the click run before the started intent is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(report).getNextStartedActivity();
    }

    String pdfText(String name) throws IOException {
        // Throws IOException when the job did not write the named file, which fails the calling
        // test.
        try (PDDocument document = Loader.loadPDF(new File(app.getExternalFilesDir(null), DIR + name))) {
            return new PDFTextStripper().getText(document);
        }
    }

    static Uri uri(String name) {
        return Uri.parse("content://com.apps.ips.teacheraidepro3.provider/files/" + DIR + name);
    }

    static String shown(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Registers a bare package with the shadow package manager; the tests that expect a viewer or
     * WhatsApp target call this first, and their returned intents name that package.
     */
    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void createAndViewThisClassReport() throws IOException {
        install("com.google.android.apps.docs");
        ProgressReport report = open(0, false);
        // Stored out of date order, each row still shows its own description.
        app.getSharedPreferences("UserDB", 0).edit().putString("title2", " ,Quiz one,Essay, ").putString("Adescription2", " ,Cells,Plants, ")
                .putString("Adate2", " ," + T + "," + (T - 86400000L) + ", ").putString("mxp2", " ,10,20, ").putString("Acat2", " ,Tests,Tests, ").commit();
        // With year 0 the Biology key is the bare "2", so the edit above replaces the seeded
        // single assignment with two: Quiz one at T and Essay at T minus one day.
        Intent view = tap(report, R.id.action_create_pdf);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Single-student file names follow First_Last_id_Class_Progress_Report.pdf.
        assertEquals(uri("Amy_Lee_7_Biology_Progress_Report.pdf"), view.getData());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.google.android.apps.docs", view.getPackage());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String text = pdfText("Amy_Lee_7_Biology_Progress_Report.pdf");
        assertTrue(text, text.contains("Amy Lee: Biology") && text.contains("Quiz one") && text.contains("8 / 10"));
        // A one-student report holds no other student, and the year 0 report carries no trial
        // marking even though premium is false.
        assertFalse(text, text.contains("Bob") || text.contains("Trial version"));
        assertTrue(text, text.contains("Essay\nPlants") && text.contains("Quiz one\nCells"));

        // Without a viewer the store is offered.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes Robolectric refuse intents that no declared activity
        // resolves, so the view intent is never recorded and the activity shows a dialog instead.
        assertNull(tap(report, R.id.action_create_pdf));
        assertEquals(app.getString(2131886915), shown((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void unpaidOutsideTheFreeYearIsAskedToUpgrade() {
        // Same data and no premium as the first test, but in year 1, where the create action stops
        // at a dialog and writes no file.
        ProgressReport report = open(1, false);
        assertNull(tap(report, R.id.action_create_pdf));
        assertEquals(app.getString(2131886910), shown((AlertDialog) ShadowDialog.getLatestDialog()));
        assertFalse(new File(app.getExternalFilesDir(null), DIR + "Amy_Lee_7_Biology_Progress_Report.pdf").exists());
    }

    @Test
    public void emailThisClassReportToChosenAddresses() throws IOException {
        ProgressReport report = open(1, true);
        // Amy is in two classes: this class (row 0) or all classes; then rows Amy, Parent 1, Advisor.
        assertNull(tap(report, R.id.action_email_file));
        // The first dialog is the class scope: row 0 is this class and row 1 is all classes.
        assertNull(choose(report, 0));
        // The second dialog lists the recipients; rows 1 and 2 pick the parent address (field 16)
        // and the A1 advisor address, and both arrive joined in one string with ";" after each.
        Intent send = choose(report, 1, 2);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"ann@home.org;park@school.org;"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(uri("Amy_Lee_7_Biology_Progress_Report.pdf"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Amy Lee"));
        assertTrue(pdfText("Amy_Lee_7_Biology_Progress_Report.pdf").contains("Amy Lee: Biology"));
    }

    @Test
    @Config(qualifiers = "en-rCY")
    public void whatsAppThisClassReportToChosenNumber() throws IOException {
        install("com.whatsapp");
        ProgressReport report = open(1, true);
        assertNull(tap(report, R.id.action_whatsapp_file));
        assertNull(choose(report, 0));
        // rows: Amy, Parent 1
        Intent send = choose(report, 1);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("3575550102@s.whatsapp.net", send.getStringExtra("jid"));
        assertEquals(uri("Amy_Lee_7_Biology_Progress_Report.pdf"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(pdfText("Amy_Lee_7_Biology_Progress_Report.pdf").contains("Quiz one"));
    }

    @Test
    public void allClassesReportOfOneStudentViewedOrShared() throws IOException {
        ProgressReport report = open(1, true);
        // This item produces the all-classes report for Amy straight away, with no dialog; because
        // she is in both Biology and Chemistry, both sections appear.
        Intent view = tap(report, R.id.action_email_student_list);
        assertEquals(uri("Amy_Lee_7_All_Classes_Progress_Report.pdf"), view.getData());
        String text = pdfText("Amy_Lee_7_All_Classes_Progress_Report.pdf");
        assertTrue(text, text.contains("Amy Lee: Biology") && text.contains("8 / 10")
                && text.contains("Amy Lee: Chemistry") && text.contains("Lab report") && text.contains("17 / 20"));

        // E-mail offers this class or all classes; all classes goes to the addresses chosen.
        assertNull(tap(report, R.id.action_email_file));
        // Row 1 of the scope dialog selects all classes.
        assertNull(choose(report, 1));
        Intent send = choose(report, 0);
        // Row 0 of the recipient list is Amy's own address, expected as one string ending in a
        // comma.
        assertArrayEquals(new String[]{"amy@school.org,"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(uri("Amy_Lee_7_All_Classes_Progress_Report.pdf"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void combinedReportOfAllStudentsOfTheClass() throws IOException {
        ProgressReport report = open(1, true);
        // The toolbar is the first child of headerLayout, and its menu must show the item before
        // the tap.
        Toolbar toolbar = (Toolbar) report.headerLayout.getChildAt(0);
        assertTrue(toolbar.getMenu().findItem(R.id.action_delete_report).isVisible());
        assertNull(tap(report, R.id.action_delete_report));
        // The action_delete_report item opens a dialog; the view whose text is the createpdf
        // string starts a combined report covering every student in the class.
        View create = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.createpdf));
        create.performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(uri("Biology_All_Students_Progress_Reports.pdf"), view.getData());
        String text = pdfText("Biology_All_Students_Progress_Reports.pdf");
        // The combined report includes inactive Cy and Bob's 6 / 10, unlike the bulk e-mail job,
        // which skips Cy.
        assertTrue(text, text.contains("Amy Lee: Biology") && text.contains("Bob Ray: Biology")
                && text.contains("6 / 10") && text.contains("Cy Fox: Biology"));
    }

    /** Ticks the bulk options, starts, and waits for the counts the finished job adds to its dialog. */
    static String bulk(ProgressReport report, int... options) throws InterruptedException {
        // The option dialog's rows are ticked in the order given, then its positive button starts
        // the job.
        assertTrue(((Toolbar) report.headerLayout.getChildAt(0)).getMenu().findItem(R.id.action_save_as).isVisible());
        assertNull(tap(report, R.id.action_save_as));
        assertNull(choose(report, options));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The job finishes off the main thread, so the loop sleeps and drains the main looper up
        // to 500 times (about 10 seconds) until the message gains a line break. On timeout it
        // returns the text as is, and the caller's assertions fail.
        for (int i = 0; i < 500 && !report.messageView.getText().toString().contains("\n"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return report.messageView.getText().toString();
    }

    ProgressReport openWithGmail(LocalGmailServer gmail) {
        // The account name stored under GmailAccountName must equal the "com.google" account added
        // here, and both are written before open builds the activity.
        System.setProperty("gmail.rootUrl", gmail.rootUrl());
        shadowOf(AccountManager.get(app)).addAccount(new Account("teacher@school.org", "com.google"));
        app.getSharedPreferences("UserDB", 0).edit().putString("GmailAccountName", "teacher@school.org").commit();
        return open(1, true);
    }

    @After
    public void clearGmailRoot() {
        // Clearing the property keeps later tests from carrying the URL of a server that has
        // already been closed.
        System.clearProperty("gmail.rootUrl");
    }

    @Test
    public void bulkEmailSendsEachActiveStudentsReportToTheChosenRecipients() throws Exception {
        try (LocalGmailServer gmail = new LocalGmailServer()) {
            ProgressReport report = openWithGmail(gmail);
            // Options 0, 1 and 2 are students, parents and advisors. Active Amy and Bob give 2
            // student messages, their parents Ann and Tim give 2, and only Amy's advisor gives 1,
            // for 5 in total.
            String result = bulk(report, 0, 1, 2);
            assertTrue(result, result.contains("Student e-mails sent: 2") && result.contains("Parent e-mails sent: 2")
                    && result.contains("Advisor e-mails sent: 1"));
            // Expected send order is every student first, then the parents, then the advisor. The
            // advisor message carries Amy's report because only she names that advisor.
            String[][] expected = {
                    {"amy@school.org", "Progress report: Biology", "Amy Lee,\n\nHere is your progress report for Biology.", "Amy_Lee_7"},
                    {"bob@school.org", "Progress report: Biology", "Bob Ray,\n\nHere is your progress report for Biology.", "Bob_Ray_8"},
                    {"ann@home.org", "Progress report: Amy Lee", "Attached is your progress report for Biology", "Amy_Lee_7"},
                    {"tim@home.org", "Progress report: Bob Ray", "Attached is your progress report for Biology", "Bob_Ray_8"},
                    {"park@school.org", "Progress report: Biology", "Attached are the progress reports for Biology", "Amy_Lee_7"}};
            assertEquals(expected.length, gmail.received.size());
            for (int i = 0; i < expected.length; i++) {
                LocalGmailServer.Sent sent = gmail.received.get(i);
                assertEquals("teacher@school.org", sent.userId);
                assertEquals("Bearer stand-in-token-teacher@school.org", sent.authorization);
                MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
                        new ByteArrayInputStream(sent.mime.getBytes(StandardCharsets.UTF_8)));
                assertEquals(expected[i][0], message.getRecipients(Message.RecipientType.TO)[0].toString());
                assertEquals("teacher@school.org", message.getFrom()[0].toString());
                assertEquals(expected[i][1], message.getSubject());
                MimeMultipart parts = (MimeMultipart) message.getContent();
                assertTrue(((String) parts.getBodyPart(0).getContent()).startsWith(expected[i][2]));
                assertEquals(expected[i][3] + "_Biology_Progress_Report.pdf", parts.getBodyPart(1).getFileName());
                try (PDDocument pdf = Loader.loadPDF(parts.getBodyPart(1).getInputStream().readAllBytes())) {
                    // The first 7 characters hold both names here: "Amy_Lee_7" gives "Amy_Lee",
                    // then "Amy Lee", and likewise "Bob Ray".
                    String name = expected[i][3].substring(0, 7).replace('_', ' ');
                    assertTrue(new PDFTextStripper().getText(pdf).contains(name + ": Biology"));
                }
            }
            // No message went to inactive Cy, and no report file exists for him.
            assertFalse(new File(app.getExternalFilesDir(null), DIR + "Cy_Fox_9_Biology_Progress_Report.pdf").exists());
        }
    }

    @Test
    public void bulkEmailCountsOnlyTheMessagesSent() throws Exception {
        try (LocalGmailServer gmail = new LocalGmailServer()) {
            ProgressReport report = openWithGmail(gmail);
            // The first send fails, and Amy's message goes first, so only Bob's reaches the server
            // and the count reports 1.
            gmail.failNext(1);
            String result = bulk(report, 0);
            // With only the student option ticked, the student count is the last line the job
            // appends.
            assertTrue(result, result.endsWith("\nStudent e-mails sent: 1"));
            assertEquals(1, gmail.received.size());
            assertTrue(gmail.received.get(0).mime.contains("To: bob@school.org"));
        }
    }

    @Test
    public void bulkEmailWithoutAnAccountOffersTheSettings() {
        // No Gmail account name is stored here, so the bulk item opens a dialog instead of the
        // option list, and its positive button opens the bulk e-mail settings.
        ProgressReport report = open(1, true);
        assertNull(tap(report, R.id.action_save_as));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(2131886250), shown(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SettingsBulkEmailOptions.class.getName(),
                shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly; returns null when none
     * does.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
