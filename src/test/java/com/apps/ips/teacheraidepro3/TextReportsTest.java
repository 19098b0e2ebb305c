/*
 * Stores one class with two students, two assignments, a note and seat positions in UserDB before
 * each test. Each test opens a screen from the launcher by its entry text and taps buttons.
 * assertPage checks that each tap starts a view intent for a PDF under the app's FileProvider URI,
 * then reads that PDF's text through the content resolver and checks it for the expected strings.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The text reports and the seating chart of a class, opened from the launcher and saved as PDFs. */
@RunWith(RobolectricTestRunner.class)
public class TextReportsTest {

    @Before
    public void storeClass() throws Exception {
        // FileProvider keeps the first test's files dir in a static cache; each test has its own dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Each list value has a placeholder at both ends and the class's keys share one suffix.
        // Students are stored as first name, last name, number and status, and seats as first
        // name, last name, number, x and y. The class name's slash turns into a dash in the PDF
        // file names below.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putInt("currentYear", 1)
                .putString("cn100", " ,,,Bio/Lab,,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames10002", " ,Amy,Lee,7,active,Bob,Ray,8,active, ")
                .putString("title10002", " ,Quiz one,Essay, ")
                .putString("Adate10002", " ,1726000000000,1726086400.5, ")
                .putString("mxp10002", " ,10,20, ")
                .putString("Acat10002", " ,Tests,Homework, ")
                .putString("sNotes10002AmyLee7", " ,1726000000000,Helped a classmate,P, ")
                .putString("seatCoordinates10002", " ,Bob,Ray,8,250.5,40,Amy,Lee,7,100,40,Old,One,9,5,5, ")
                .commit();
    }

    @Test
    public void textReportsSaveAndOpenThreePages() throws Exception {
        Activity reports = open("Text reports");
        assertPage(reports, "Student notes", "/PDF/Bio-Lab_Student_Notes.pdf", "Amy Lee", "Helped a classmate", "Bob Ray");
        // The class list puts each name and its number on separate lines of the PDF text.
        assertPage(reports, "Class list", "/PDF/Bio-Lab_Class_List.pdf", "Amy Lee\n7\nBob Ray\n8");
        assertPage(reports, "Assignments", "/PDF/Bio-Lab_Assignments.pdf", "Quiz one", "Tests", "Essay", "20", "Homework");
    }

    @Test
    public void seatingChartSavesNamesAtSeats() throws Exception {
        SeatingChartNew chart = (SeatingChartNew) open("Seating chart");
        // The stored x of 250.5 must appear as 250px, and Amy's element must come before Bob's in
        // the HTML.
        assertTrue(chart.chartHtml().matches(".*left:100px;top:40px;[^>]*>Amy Lee<.*left:250px;top:40px;[^>]*>Bob Ray<.*"));
        String text = assertPage(chart, "Create PDF", "/PDF/SeatingCharts/Bio-Lab_SeatingChart.pdf", "Amy Lee", "Bob Ray");
        // Old One has a seat but is not on the class list, so the chart must leave that name out.
        assertFalse(text, text.contains("Old One"));
    }

    /**
     * Builds whatever activity the launcher entry starts, with that exact intent, and returns it
     * after setup.
     */
    static Activity open(String entry) throws Exception {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.find(launcher.getWindow().getDecorView(), entry).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Taps the button, then reads the PDF that the viewer intent names through its content URI. */
    static String assertPage(Activity screen, String button, String path, String... expected) throws Exception {
        StartApp.find(screen.getWindow().getDecorView(), button).performClick();
        // Runs the work the tap posted, so the view intent has been started before it is read.
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The flags must be exactly the read grant, with no other flag set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
        assertEquals("content://com.apps.ips.teacheraidepro3.provider/files" + path, view.getData().toString());
        String text;
        try (InputStream in = screen.getContentResolver().openInputStream(view.getData()); PDDocument pdf = Loader.loadPDF(in.readAllBytes())) {
            text = new PDFTextStripper().getText(pdf);
        }
        // Passing the whole text as the message shows the full PDF content when a string is
        // missing.
        for (String s : expected) assertTrue(text, text.contains(s));
        return text;
    }
}
