package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import backup.BackupBase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProgressReport extends BackupBase {
    public String market;
    public TextView classNameView;
    public TextView summaryText;
    public boolean includeDescription;
    public FloatingActionButton actionButton;
    public String reportTitle;
    public WebView pageWebView;
    public int chartHeight;
    public SharedPreferences prefs;
    public TextView messageView;
    public boolean hasGrades;
    public boolean hasAttendance;
    public int classIndex;
    public String htmlContent;
    public int selectedIndex;
    public boolean playService;
    public TypedValue typedValue;
    public int studentCount2;
    public int studentIndex;
    public boolean editMode;
    public int maxEntries = 200;
    public String[] categoryLabels = new String [12];
    public String[] attendanceTexts = new String [12];
    public boolean[] categoryActive = new boolean [12];
    public boolean[] categoryEnabled = new boolean [12];
    public int[] categoryColors = new int [12];
    /**
     * There are twelve colors, one per slot of the 12-element category arrays above. Adding a
     * category slot needs a matching color here.
     */
    public String[] colorHexes = new String [] {"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89",
            "#3A3B92", "#B4B4B4", "#646464", "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};
    /**
     * Per-student arrays are fixed at 200 slots, so studentIndex and studentCount2 must stay
     * within 200.
     */
    public String[] firstNames = new String [200];
    public String[] lastNames = new String [200];
    public String[] studentIds = new String [200];
    public String[] studentStatuses = new String [200];
    public String[] studentEmails = new String [200];
    public String[] studentInfo = new String [200];
    public String[] parentOneNames = new String [200];
    public String[] parentOneInfo = new String [200];
    public String[] parentOneEmails = new String [200];
    public String[] parentTwoInfo = new String [200];
    public String[] parentTwoNames = new String [200];
    public String[] parentTwoEmails = new String [200];
    public String[] advisorInfo = new String [200];
    public String[] advisorEmails = new String [200];
    public String[] advisorNames = new String [200];
    public TextView[] commentButtons = new TextView [200];
    public String[] courseNames = new String [20];
    public RelativeLayout[] cellLayouts = new RelativeLayout [100];
    public TextView[] countViews = new TextView [200];
    public TextView[] gradeViews2 = new TextView [200];
    public LinearLayout[] rowContainers = new LinearLayout [200];
    public LinearLayout[] rowLayouts2 = new LinearLayout [200];
    public ImageView[] statusIcons = new ImageView [200];
    public int nextIndex = 0;
    public long[] timestamps = new long[200];
    public String[] noteTexts2 = new String[200];
    public String[] commentStatuses = new String [200];
    public String[] categories = new String [10];
    public int eventCount = 0;
    /**
     * Field initializers run top to bottom, so maxEntries must be declared above this line. If it
     * were declared later, sortOrder, assignmentDates and entryOrder would be sized with 0.
     */
    public int[] sortOrder = new int [maxEntries];
    public Long[] assignmentDates = new Long [maxEntries];
    public String[] assignmentCategories = new String [200];
    public String exportName = "";
    public boolean needsRefresh = false;
    public String activeTab = "";
    public int[] entryOrder = new int [maxEntries];

    public void shareReportPdf(Uri uri) {
        SimpleDateFormat formatter = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String timeStamp = formatter.format(new Date(System.currentTimeMillis()));

        // Determine how many addresses exist to create arrays
        int addressCount = 0;
        // This counting pass and the filling pass below must test the same fields in the same
        // order. If they differ, the arrays are mis-sized or a slot is left null. All four email
        // fields must be non-null, because equals is called on them.
        if (!studentEmails[studentIndex].equals("")) ++addressCount;
        if (!parentOneEmails[studentIndex].equals("")) ++addressCount;
        if (!parentTwoEmails[studentIndex].equals("")) ++addressCount;
        if (!advisorEmails[studentIndex].equals("")) ++addressCount;
        String[] addressNames = new String[addressCount];
        String[] addresses = new String[addressCount];
        int i = 0;
        // addressNames[k] and addresses[k] are filled together, so the dialog row index "which"
        // maps straight to recipient[which].
        if (!studentEmails[studentIndex].equals("")){
            addressNames[i] = firstNames[studentIndex] + " " + lastNames[studentIndex];
            addresses[i++] = studentEmails[studentIndex];
        }
        if (!parentOneEmails[studentIndex].equals("")) {
            addressNames[i] = getString(2131886918) + " 1 - " + parentOneNames[studentIndex];
            addresses[i++] = parentOneEmails[studentIndex];
        }
        if (!parentTwoEmails[studentIndex].equals("")) {
            addressNames[i] = getString(2131886918) + " 2 - " + parentTwoNames[studentIndex];
            addresses[i++] = parentTwoEmails[studentIndex];
        }
        if (!advisorEmails[studentIndex].equals("")) {
            addressNames[i] = getString(2131886119) + " - " + advisorNames[studentIndex];
            addresses[i++] = advisorEmails[studentIndex];
        }

        final boolean[] selectedEmails;
        // When no address is stored, the send intent goes out without EXTRA_EMAIL and the user
        // picks recipients in the mail app.
        if (addressCount == 0) {
            try
            {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, courseNames[selectedIndex] + " " + getString(2131886962));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(2131886947) + " " + firstNames[studentIndex] + " " + lastNames[studentIndex] + "\n\n" + timeStamp);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.setType("pdf/application");
                startActivity(emailIntent);
            }
            catch(ActivityNotFoundException ex)
            {
                showMessageDialog(getString(2131886124), getString(2131886826));
            }
        }
        else {
            final String[] recipient = addresses;
            selectedEmails = new boolean[addressCount];

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            // set the dialog title
            dialogBuilder.setTitle(getString(2131886481))

                    // specify the list array, the items to be selected by default (null for none),
                    // and the listener through which to receive callbacks when items are selected
                    .setMultiChoiceItems(addressNames,  null,
                            new DialogInterface.OnMultiChoiceClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                    if (isChecked) {
                                        // If the user checked the item, add it to the selected items
                                        selectedEmails[which] = true;
                                    } else {
                                        // Else, if the item is already in the array, remove it
                                        selectedEmails[which] = false;
                                    }
                                }
                            })
                    // Set the action buttons
                    .setPositiveButton(getString(2131887112), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String sendTo = "";
                            // Each selected address is followed by a comma and all of them go into
                            // one string. For example, two picks give "a@x,b@y,", which is passed
                            // as a single-element EXTRA_EMAIL array. If nothing is checked, sendTo
                            // stays "" and the intent is still sent.
                            for (int i = 0; i < selectedEmails.length; i++) {
                                if (selectedEmails[i]) sendTo = sendTo + recipient[i] + ",";
                            }
                            // The time is read again here so the message shows when Send was
                            // pressed, not when the dialog opened.
                            String sentAt = formatter.format(new Date(System.currentTimeMillis()));

                            try
                            {
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {sendTo});
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, courseNames[selectedIndex] + " " + getString(2131886962));
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(2131886947) + " " + firstNames[studentIndex] + " " + lastNames[studentIndex] + "\n\n" + sentAt);
                                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                emailIntent.setType("pdf/application");
                                startActivity(emailIntent);
                            }
                            catch(ActivityNotFoundException ex)
                            {
                                showMessageDialog(getString(2131886124), getString(2131886826));
                            }
                        }
                    })
                    .setNegativeButton(getString(2131886270), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {}});

            // create the AlertDialog from the AlertDialog.Builder
            dialogBuilder.show();
        }
    }

    public void sortByTimestamp2() {
        boolean swapped;
        do {
            swapped = false;
            for (int i=0; i<nextIndex-1; ++i) {
                // timestamps, noteTexts2 and commentStatuses are parallel arrays, so all three are
                // swapped together to keep each note aligned with its status. Any new per-note
                // array has to be swapped here too. With nextIndex of 0 or 1 the inner loop never
                // runs.
                if (timestamps[i] > timestamps[i + 1]) {
                    // Then switch the sort order of entries #i and i+1
                    swapped = true;
                    // swap values
                    long temp1 = timestamps[i + 1];
                    timestamps[i + 1] = timestamps[i];
                    timestamps[i] = temp1;
                    String temp2 = noteTexts2[i + 1];
                    noteTexts2[i + 1] = noteTexts2[i];
                    noteTexts2[i] = temp2;
                    String temp3 = commentStatuses[i + 1];
                    commentStatuses[i + 1] = commentStatuses[i];
                    commentStatuses[i] = temp3;
                }}
        }
        while (swapped);

        // Notes are saved in their sorted order, so the stored order changes even when the caller
        // only wanted them displayed sorted.
        saveNotes();
    }

    public void emailReportPdf(Uri uri) {
        SimpleDateFormat formatter = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String timeStamp = formatter.format(new Date(System.currentTimeMillis()));

        // Determine how many addresses exist to create arrays
        int addressCount = 0;
        if (!studentEmails[studentIndex].equals("")) ++addressCount;
        if (!parentOneEmails[studentIndex].equals("")) ++addressCount;
        if (!parentTwoEmails[studentIndex].equals("")) ++addressCount;
        if (!advisorEmails[studentIndex].equals("")) ++addressCount;
        String[] addressNames = new String[addressCount];
        String[] addresses = new String[addressCount];
        int i = 0;
        if (!studentEmails[studentIndex].equals("")){
            addressNames[i] = firstNames[studentIndex] + " " + lastNames[studentIndex];
            addresses[i++] = studentEmails[studentIndex];
        }
        if (!parentOneEmails[studentIndex].equals("")) {
            addressNames[i] = getString(2131886918) + " 1 - " + parentOneNames[studentIndex];
            addresses[i++] = parentOneEmails[studentIndex];
        }
        if (!parentTwoEmails[studentIndex].equals("")) {
            addressNames[i] = getString(2131886918) + " 2 - " + parentTwoNames[studentIndex];
            addresses[i++] = parentTwoEmails[studentIndex];
        }
        if (!advisorEmails[studentIndex].equals("")) {
            addressNames[i] = getString(2131886119) + " - " + advisorNames[studentIndex];
            addresses[i++] = advisorEmails[studentIndex];
        }

        final boolean[] selectedEmails;
        // Unlike shareReportPdf, the subject here carries no course name, in both this branch and
        // the dialog branch.
        if (addressCount == 0) {
            try
            {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(2131886962));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(2131886947) + " " + firstNames[studentIndex] + " " + lastNames[studentIndex] + "\n\n" + timeStamp);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.setType("pdf/application");
                startActivity(emailIntent);
            }
            catch(ActivityNotFoundException ex)
            {
                showMessageDialog(getString(2131886124), getString(2131886826));
            }
        }
        else {
            final String[] recipient = addresses;
            selectedEmails = new boolean[addressCount];

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // set the dialog title
            builder.setTitle(getString(2131886481))

                    // specify the list array, the items to be selected by default (null for none),
                    // and the listener through which to receive callbacks when items are selected
                    .setMultiChoiceItems(addressNames,  null,
                            new DialogInterface.OnMultiChoiceClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                    if (isChecked) {
                                        // If the user checked the item, add it to the selected items
                                        selectedEmails[which] = true;
                                    } else {
                                        // Else, if the item is already in the array, remove it
                                        selectedEmails[which] = false;
                                    }
                                }
                            })
                    // Set the action buttons
                    .setPositiveButton(getString(2131887112), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Unlike shareReportPdf, the separator comes from preferences and
                            // defaults to ";" when "emailSeparator" is unset. For example, two
                            // picks give "a@x;b@y;".
                            String separator = prefs.getString("emailSeparator", ";");
                            String sendTo = "";
                            for (int i = 0; i < selectedEmails.length; i++) {
                                if (selectedEmails[i]) sendTo = sendTo + recipient[i] + separator;
                            }
                            String sentAt = formatter.format(new Date(System.currentTimeMillis()));

                            try
                            {
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {sendTo});
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(2131886962));
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(2131886947) + " " + firstNames[studentIndex] + " " + lastNames[studentIndex] + "\n\n" + sentAt);
                                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                emailIntent.setType("pdf/application");
                                startActivity(emailIntent);
                            }
                            catch(ActivityNotFoundException ex)
                            {
                                showMessageDialog(getString(2131886124), getString(2131886826));
                            }
                        }
                    })
                    .setNegativeButton(getString(2131886270), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {}});

            // create the AlertDialog from the AlertDialog.Builder
            builder.show();
        }
    }

    public void sortByNameAndValue() {
        for (int i=0; i<eventCount; ++i) {
            sortOrder[i] = i;
        }

        boolean swapped;
        do {
            swapped = false;
            for (int i=0; i<eventCount-1; ++i) {
                // Bubble sort only swaps on a strict greater-than, so it is stable: entries with
                // equal dates keep their index order. Every entry from 0 to eventCount-1 must hold
                // a date, since a null Long throws NullPointerException when unboxed for the
                // comparison.
                if (assignmentDates[sortOrder[i]] > assignmentDates[sortOrder[i+1]]) {
                    // Then switch the sort order of entries #i and i+1
                    swapped = true;
                    // swap values
                    int temp = sortOrder[i+1];
                    sortOrder[i+1] = sortOrder[i];
                    sortOrder[i] = temp;
                }}
        }
        while (swapped);

        // This second pass sorts by category. Because it is also a stable bubble sort, entries
        // within one category keep the date order from the first pass. The result is grouped by
        // category, oldest first inside each group, so the two passes must stay in this order.
        Collator collator = Collator.getInstance();
        do {
            swapped = false;
            for (int i=0; i<eventCount-1; ++i) {
                if (collator.compare(assignmentCategories[sortOrder[i]], assignmentCategories[sortOrder[i+1]]) > 0) {
                    // Then switch the sort order of entries #i and i+1
                    swapped = true;
                    // swap values
                    int temp = sortOrder[i+1];
                    sortOrder[i+1] = sortOrder[i];
                    sortOrder[i] = temp;
                }}
        }
        while (swapped);
    }

    public void exportAllReportsPdf() {
        File pdfFile = new File (getExternalFilesDir(null) + "/PDF/ProgressReports/"
                + courseNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_All_Students_Progress_Reports.pdf");
        if (pdfFile.exists()) pdfFile.delete();

        String finalHtml="";

        finalHtml = finalHtml + "<body style='margin:20;'>";

        finalHtml = finalHtml + getReportStyles();

        // The watermark is added once for the whole document, and only when both hasAttendance and
        // hasGrades are false.
        if (!hasAttendance && !hasGrades) {
            finalHtml = finalHtml + "<div class = \"watermark\">" + getString(2131887368) + "</div>";
        }

        // Unlike renderPage, this loop includes every student up to studentCount2, whatever their
        // status. htmlContent is cleared before each buildHtml call and read right after, so each
        // student's block is taken from it.
        for (int i=0; i<studentCount2; ++i) {
            htmlContent = "";
            if (!finalHtml.equals("")) finalHtml = finalHtml + "<P style=\"page-break-before: always\">";

            buildHtml(firstNames[i], lastNames[i], studentIds[i], selectedIndex);

            finalHtml = finalHtml + htmlContent;
        }

        // Create a LinearLayout element and a WebView
        LinearLayout linearLayout = new LinearLayout(this);
        // The layout and WebView are built off-screen with fixed 1000x500 sizes, because nothing
        // measures a detached view.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(1000, 500));
        WebView wv = new WebView(this);
        linearLayout.addView(wv);
        wv.layout(0, 0, 1000, 500);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.setInitialScale(100);
        wv.loadDataWithBaseURL(null, finalHtml, "text/HTML", "UTF-8",null);

        // Create new PdfPageLoadClient in order to give it the WebView webClient
        PdfPageLoadClient pageLoadClient = new PdfPageLoadClient(this, wv, pdfFile);

        // Assign page load client to the web view
        wv.setWebViewClient(pageLoadClient);
    }

    /**
     * This is the same stable date sort as the first pass of sortByNameAndValue, without the
     * category grouping. sortOrder holds indexes into assignmentDates, so the data arrays
     * themselves are never reordered.
     */
    public void sortByValue() {
        for (int i=0; i<eventCount; ++i) {
            sortOrder[i] = i;
        }

        boolean swapped;
        do {
            swapped = false;
            for (int i=0; i<eventCount-1; ++i) {
                if (assignmentDates[sortOrder[i]] > assignmentDates[sortOrder[i+1]]) {
                    // Then switch the sort order of entries #i and i+1
                    swapped = true;
                    // swap values
                    int temp = sortOrder[i+1];
                    sortOrder[i+1] = sortOrder[i];
                    sortOrder[i] = temp;
                }}
        }
        while (swapped);
    }

    public void renderPage(int n) {
        // The match on "active" is exact and case-sensitive. n must be below studentCount2 and its
        // status non-null. For the counter, n = 4 with 25 students shows "5/25".
        if (studentStatuses[n].equals("active")) {
            messageView.setText((n+1) + "/" + studentCount2 + " " + getString(2131886999));
            buildHtml(firstNames[n], lastNames[n], studentIds[n], selectedIndex);
            pageWebView = new WebView(this);

            pageWebView.getSettings().setLoadWithOverviewMode(true);
            pageWebView.getSettings().setUseWideViewPort(true);
            pageWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
            // This WebView is never attached to a window, so layout() gives it an explicit
            // 1000x1400 size for rendering.
            pageWebView.layout(0, 0, 1000, 1400);
            pageWebView.setPictureListener(new ProgressReportPictureListener(this, n));
        }
        else {
            // Skip inactive students; once past the last one, finish generating the reports
            if (n < studentCount2 - 1) {
                renderPage(n + 1);
            } else new ReportGenerationTask().execute(new String[] {"hi", null, null});
        }
    }

    public void updateAssignmentSummary() {
        // The summary is written only when reportTitle is exactly "Assignments".
        if (reportTitle.equals("Assignments")) {
            summaryText.setText(buildSummaryText());
        }
    }

    /**
     * buildHtml output relies on these class names (straight, roundLeft, roundRight, roundLR,
     * roundBottomLeft, roundBottomRight, watermark). Renaming a class here breaks their styling.
     */
    public String getReportStyles() {
        return "<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}" +
                "</style>\n\n";
    }

    // Sets up the screen for the current report type (attendance, assignments or the default view)
    public void setupSelectedView() {
        // Titles are matched exactly. Any other reportTitle falls through to the notes view, which
        // is the only view that shows the action button.
        if (reportTitle.equals("Attendance")) {
            // Pending changes are applied before the view is rebuilt, and only when needsRefresh
            // is set.
            if (needsRefresh) {
                applyPendingChanges();
            }
            actionButton.hide();
            getTitleBar().setTitleText(getString(2131886204));
            initAttendanceView();
            loadAttendanceData();
            drawAttendanceRows();
            updateAttendanceCounts();
            return;
        }
        if (reportTitle.equals("Assignments")) {
            if (needsRefresh) {
                applyPendingChanges();
            }
            actionButton.hide();
            getTitleBar().setTitleText(getString(2131886186));
            initAssignmentView();
            loadAssignmentData();
            drawAssignmentRows();
            return;
        }
        actionButton.show();
        summaryText.setText("");
        getTitleBar().setTitleText(getString(2131886868));
        initNotesView();
        drawNotesRows();
    }
}
