/*
 * Tests BackupManager's import and export against the "UserDB" shared preferences under
 * Robolectric. Most tests seed preferences, write a backup text to in.txt, run either the
 * line-based importBackup or the grid importVersion16, and check the keys that come back. The
 * backup helper builds line-based files with 120 class slots and a fixed student record. It varies
 * the version tag, the preamble and the number of lines in each empty slot to match each version's
 * layout. Other tests run a full export and import round trip through the launcher's buttons, and
 * check the toast messages for unsupported files and for an export path that cannot be written.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.apps.ips.teacheraidepro3.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    /**
     * The student record that every generated backup lists, which imports must store under year
     * keys such as year1LeeAmy7.
     */
    static final String REC = " ,Lee,Amy,7,x, ";
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Uses the same store name the importer writes to, so assertions read exactly what it wrote.
     */
    final SharedPreferences prefs = context.getSharedPreferences("UserDB", 0);

    /**
     * Overwrites the same in.txt on every call and returns its path for the import methods.
     */
    String write(String text) throws IOException {
        File file = new File(context.getExternalFilesDir(null), "in.txt");
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    /** A line-based backup with student REC in class slot 0 (lines given) and 119 empty slots. */
    static String backup(String tagLine, String preamble, String head, String emptyHead, int values, int trailing, String... first) {
        // The file starts with the "Backup" marker line, then the version tag line, the version's
        // preamble, a "1" line, REC and a blank line.
        StringBuilder b = new StringBuilder("Backup\n" + tagLine + "\n" + preamble + "1\n" + REC + "\n\n");
        // Slot 0 gets head and the caller's lines. Every other slot gets emptyHead, values blank
        // lines, a "0" line and trailing blank lines; for example, values 11 and trailing 4 give
        // 11 blanks, "0", then 4 blanks.
        for (int c = 0; c < 120; c++) {
            if (c == 0) b.append(head).append('\n').append(String.join("\n", first)).append('\n');
            else b.append(emptyHead).append('\n').append("\n".repeat(values)).append("0\n").append("\n".repeat(trailing));
            // Every slot, filled or empty, ends with two blank lines.
            b.append("\n\n");
        }
        return b.toString();
    }

    @Test
    public void launcherExportThenImportBringsBackTheYear() {
        // Seeds year 1 with one student and one class named Math, plus an assignment, an
        // attendance entry, a student note and a class note for that student.
        prefs.edit().putInt("currentYear", 1).putString("allStudentsList1", " ,Lee,Amy,7, ").putString("year1LeeAmy7", REC)
                .putString("cn100", " ,Math" + ",".repeat(20) + " ").putString("classStudentNames10000", " ,Lee,Amy,7,active, ")
                .putString("title10000", " ,Quiz, ").putString("date10000", " ,9/1, ").putString("as10000LeeAmy7", " ,9, ")
                .putString("attendance10000LeeAmy7", " ,P, ").putString("sNotes10000LeeAmy7", " ,3,Late,N, ")
                .putString("classNotes10000", " ,Bring books, ").commit();
        // setup takes the launcher through create, start and resume, so its entries exist before
        // they are clicked.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Entry 0 exports and entry 1 imports, matching the button text and toast checked in
        // MainActivityTest.
        launcher.entries.getChildAt(0).performClick();
        // The values are copied now, because the clear below would otherwise leave nothing to
        // compare.
        Map<String, ?> before = new HashMap<>(prefs.getAll());
        // Clearing everything except currentYear ensures that each value checked later comes from
        // the import alone.
        prefs.edit().clear().putInt("currentYear", 1).commit();
        launcher.entries.getChildAt(1).performClick();
        for (String key : new String[]{"allStudentsList1", "year1LeeAmy7", "classStudentNames10000", "title10000", "date10000",
                "as10000LeeAmy7", "attendance10000LeeAmy7", "sNotes10000LeeAmy7", "classNotes10000"}) {
            // The key is passed as the assertion message, so a failure names the key that did not
            // survive.
            assertEquals(key, before.get(key), prefs.getString(key, null));
        }
        // Empty class and term names were exported as the resource words plus their number.
        assertTrue(prefs.getString("cn100", "").startsWith(" ,Math,Class 2,"));
        assertTrue(prefs.getString("termNames1", "").startsWith(" ,Term 1,Term 2,"));
        // Year names come back as a full list of three entries, even though none were seeded.
        assertEquals(" ,Year 1,Year 2,Year 3, ", prefs.getString("yearNames", null));
    }

    @Test
    public void handMadeVersion18Imports() throws IOException {
        // A stale class note that the import must remove; this is checked at the end.
        prefs.edit().putString("classNotes10000", " ,stale, ").commit();
        // Version 18 layout: the preamble is four blank lines, the year name "Spring" and one
        // blank line. The class header has eight fields, and each empty slot has 11 value lines
        // and 4 trailing lines.
        String file = backup("TAP Backup Version 18,phone", "\n\n\n\nSpring\n\n", "Fall,Math,r1,true,false,false,2,0",
                "Fall,,,false,false,false,0,0", 11, 4,
                " ,20, ", "", "", " ,9/1, ", "", " ,Quiz, ", "", "", "", "", "", "1",
                "Lee,Amy,7,active,", " ,P, ", "", " ,9, ", "", " ,3,Late,N, ", " ,Lee,Amy,7,10,20, ", "", "", "");
        // Imports into year 1 on a phone.
        new BackupManager().importBackup(context, write(file), 1, "phone");
        assertEquals(REC, prefs.getString("year1LeeAmy7", null));
        assertEquals(" ,Lee,Amy,7,active, ", prefs.getString("classStudentNames10000", null));
        assertEquals(" ,9, ", prefs.getString("as10000LeeAmy7", null));
        // Seat coordinates 10,20 are unchanged because both the file and the target device are
        // phone.
        assertEquals(" ,Lee,Amy,7,10,20, ", prefs.getString("seatCoordinates10000", null));
        // These two values match the "true" and "2" in the slot 0 class header.
        assertTrue(prefs.getBoolean("categoryEnabled10000", false));
        assertEquals(2, prefs.getInt("seatingChartTemplateInt10000", 0));
        // One class-name row holds Math followed by 20 empty name slots, and no second class-name
        // key appears.
        assertEquals(" ,Math" + ",".repeat(20) + " ", prefs.getString("cn100", null));
        assertFalse(prefs.contains("cn101"));
        // Splitting " ,Year 1,Spring,..." on commas gives the leading space at index 0, so index 1
        // is "Year 1" and index 2 is "Spring".
        String[] names = prefs.getString("yearNames", "").split(",");
        // Year 1's name goes to slot 2; slot 1 keeps year 0's name with no added leading space.
        assertEquals("Spring", names[2]);
        assertEquals("Year 1", names[1]);
        // An empty class-notes line leaves no stale notes behind.
        assertFalse(prefs.contains("classNotes10000"));
    }

    @Test
    public void version12ConvertsNotesAndRescalesSeatsByDeviceAndFilePair() throws IOException {
        // Each pair gives the file's device and the coordinates expected after importing to a
        // phone. A tablet file's 100,200 shrinks to 66,133, while a phone file keeps 100,200.
        for (String[] pair : new String[][]{{"tablet", "66,133"}, {"phone", "100,200"}}) {
            // Version 12 layout: a single blank preamble line, a five-field class header, and 8
            // value lines plus 3 trailing lines per empty slot.
            String file = backup("TAP Backup Version 12," + pair[0], "\n", "Fall,Math,true,false,false", "Fall,,false,false,false", 8, 3,
                    "", "", "", " ,9/1, ", " ,Quiz, ", "", "", "", "1",
                    "Lee,Amy,7,active,", " ,P, ", "", " ,9, ", "", " ,3,Late, ", " ,Lee,Amy,7,100,200, ", "", "");
            // Both passes write the same year 2 keys, so the assertions after the loop see the
            // phone import.
            new BackupManager().importBackup(context, write(file), 2, "phone");
            // pair[0] is the assertion message, so a failure names the device.
            assertEquals(pair[0], " ,Lee,Amy,7," + pair[1] + ", ", prefs.getString("seatCoordinates20000", null));
        }
        // Version 12 notes carry no flag, and the import adds N, so " ,3,Late, " becomes "
        // ,3,Late,N, ".
        assertEquals(" ,3,Late,N, ", prefs.getString("sNotes20000LeeAmy7", null));
        assertEquals(" ,9, ", prefs.getString("as20000LeeAmy7", null));
    }

    @Test
    public void version9ImportLeavesNoStaleTermNames() throws IOException {
        // Stale term names for year 2, which the version 9 import must not leave behind.
        prefs.edit().putString("termNames2", " ,Old,,,,,, ").commit();
        // Slot 0 has a "0" line and no student lines.
        String file = backup("TAP Backup Version 9,phone", "\n", "Fall,Math,false,false,false", "Fall,,false,false,false", 8, 3,
                "", "", "", "", "", "", "", "", "0", "", "", "");
        new BackupManager().importBackup(context, write(file), 2, "phone");
        // Year 2's class names are stored under cn200.
        assertTrue(prefs.getString("cn200", "").startsWith(" ,Math,"));
        assertFalse(prefs.contains("termNames2"));
    }

    @Test
    public void version16GridImportsRosterRecordWeightsAndNames() throws IOException {
        // The grid format is marked only by a "Version 16" first line, with no "Backup" line
        // before it.
        StringBuilder b = new StringBuilder("Version 16\n");
        StringBuilder student = new StringBuilder();
        // Fills columns c4 to c29 after the last name, gender, first name and id columns, so each
        // stored value shows which column it came from.
        for (int i = 4; i < 30; i++) student.append(",c").append(i);
        // Amy Lee with id 7 comes after one with id 71, whose entry begins with hers.
        b.append(" , ,2, , ,Math\n").append(" \n".repeat(6)).append("Lee,F,Amy,71").append(student).append('\n')
                .append("Lee,F,Amy,7").append(student).append('\n').append(" \n".repeat(11))
                .append("true,true\n").append("1,2\n".repeat(10)).append(" \n");
        // 179 empty class blocks follow the first one, for 180 in all.
        b.append(" , ,0, , , \n\n".repeat(179));
        new BackupManager().importVersion16(context, write(b.toString()), 1, 10);
        // Both students are kept in file order, and the id 7 record is not confused with id 71
        // despite the shared prefix.
        assertEquals(" ,Lee,Amy,71,Lee,Amy,7, ", prefs.getString("allStudentsList1", null));
        assertEquals(" ,Lee,Amy,71,active,Lee,Amy,7,active, ", prefs.getString("classStudentNames10000", null));
        // Columns are reordered into the year record: c7, c5, c6, then c9 to c12 joined with "!*",
        // then c4.
        assertTrue(prefs.getString("year1LeeAmy7", "").startsWith(" ,Lee,Amy,7,F,0,c7,c5,c6,c9!*c10!*c11!*c12,c4,available,"));
        assertTrue(prefs.getBoolean("weightingEnabled10000", false));
        // The "true,true" row enables weighting, and the "1,2" row repeated ten times becomes the
        // weights value.
        assertEquals(" ," + "1,2,".repeat(10) + " ", prefs.getString("w10000", null));
        assertEquals(" ,Math" + ",".repeat(20) + " ", prefs.getString("cn100", null));
    }

    @Test
    public void unknownTagsAndUnwritableExportShowTheirMessages() throws IOException {
        // A class name that both failing imports must leave untouched; this is checked after them.
        prefs.edit().putString("cn0", " ,Math, ").commit();
        // A version 5 tag is refused before anything is written.
        new BackupManager().importBackup(context, write("Backup\nTAP Backup Version 5,phone\n"), 0, "phone");
        assertEquals("Not a valid backup file.", ShadowToast.getTextOfLatestToast());
        // A grid file tagged Version 15 is refused with a different message.
        new BackupManager().importVersion16(context, write("Version 15\n"), 0, 10);
        assertEquals("This backup file is not supported.", ShadowToast.getTextOfLatestToast());
        assertEquals(" ,Math, ", prefs.getString("cn0", null));
        // The "none" directory is never created, so opening the file fails and the export reports
        // it.
        new BackupManager().exportBackup(context, new File(context.getExternalFilesDir(null), "none/backup.txt").getPath(), "phone");
        assertEquals("The backup could not be written.", ShadowToast.getTextOfLatestToast());
    }
}
