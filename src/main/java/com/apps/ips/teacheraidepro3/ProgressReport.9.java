package com.apps.ips.teacheraidepro3;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.backup.DateTextHelper;
import app.backup.GradeCalculator;
import base.BackupBase;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.common.io.BaseEncoding;
import drawable.RoundedDrawable;
import drawable.RoundedDrawableFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Builds one student's progress report as HTML from fixed-size parallel arrays. Each count field
 * marks how many leading entries of its arrays are in use.
 */
public class ProgressReport extends BackupBase {
    public boolean gradeScaleEnabled;
    public int paddingUnit;
    public boolean gradingByGroups;
    public String classFilter;
    public String reportTitle;
    public boolean includeFirstOption;
    public boolean colorByStatus;
    public int currentYear;
    public int classId;
    public String htmlContent;
    public boolean includeAttendance;
    public int totalPeriodCode;
    public boolean includeAssignments;
    public boolean includeDescription;
    public boolean includeStudentNotes;
    public boolean includeCharts;
    public boolean includeAttendanceLegend;
    public boolean includeHeader;
    public boolean hidePercent;
    public boolean categoryEnabled2;
    public boolean editMode;
    public int maxRows = 200;
    /**
     * Index j lines up across categoryCodes, categoryLabels, attendanceTexts and colorHexes; all
     * loops below scan j from 0 to 11.
     */
    public final String[] categoryCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public String[] categoryLabels = new String[12];
    public String[] attendanceTexts = new String[12];
    public String[] colorHexes = {"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4", "#646464",
            "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};
    public int[] settingValues = new int[20];
    public String[] entryTitles = new String[200];
    public String[] entryTexts = new String[200];
    public Long[] entryDates = new Long[200];
    public String[] courseNames = new String[20];
    public TextView[] rowTextViews = new TextView[200];
    public LinearLayout[] rowLayouts = new LinearLayout[200];
    public String[] optionLabels = new String[10];
    public int columnCount = 0;
    public String[] columnTitles = new String[50];
    public String[] columnWeights = new String[50];
    public int attendanceRecordCount = 0;
    public Long[] attendanceDates = new Long[200];
    public String[] attendanceStatuses = new String[200];
    public String[] attendanceComments = new String[200];
    public int assignmentCount = 0;
    public int[] sortOrder = new int[200];
    public String[] assignmentTitles = new String[200];
    public String[] assignmentDescriptions = new String[200];
    public Long[] assignmentDates = new Long[200];
    public int[] assignmentPoints = new int[200];
    public String[] assignmentCategories = new String[200];
    public String[] assignmentGrades = new String[200];
    public String[] assignmentComments2 = new String[200];
    public double[] columnScores = new double[50];
    public double[] columnMaxes = new double[50];
    public String[] columnNotes = new String[50];
    public int noteCount = 0;
    public long[] noteDates = new long[200];
    public String[] noteTexts = new String[200];
    public String[] noteAuthors = new String[200];
    public final JsonFactory jsonFactory = new GsonFactory();
    public String exportName = "";
    public long rangeStart = 0L;
    public long rangeEnd = 0L;
    public String logoText = "";
    public boolean hasWhatsApp = false;

    // Builds the HTML content for the student report
    public void buildHtml(String firstName, String nickName, String lastName, int classIndex) {
        String studentKey = firstName + nickName + lastName;
        // Packs year, class and index into one key, e.g. currentYear 3, classId 5, classIndex 2
        // gives 30502. The fields only stay apart while classId and classIndex are each below 100.
        // The same key is passed to the grade and chart helpers.
        int fullYear = currentYear * 10000 + classId * 100 + classIndex;
        // Must run before anything below, because every count, array and range field read later is
        // filled here for this student and class.
        loadReportData(firstName + nickName + lastName, classIndex);

        // Detect chart data
        boolean hasAttendance = false;
        // With the "All" filter every record counts; otherwise both range bounds are inclusive.
        // One match is enough to show the section.
        for (int i = 0; i < attendanceRecordCount; i++) {
            if (classFilter.equals("All") || (attendanceDates[i] >= rangeStart && attendanceDates[i] <= rangeEnd)) {
                hasAttendance = true;
            }
        }
        boolean hasAssignments = false;
        for (int i = 0; i < assignmentCount; i++) {
            // Assignments are reached through sortOrder, so its first assignmentCount entries must
            // be valid indexes into the assignment arrays.
            if (classFilter.equals("All") || (assignmentDates[sortOrder[i]] >= rangeStart && assignmentDates[sortOrder[i]] <= rangeEnd)) {
                hasAssignments = true;
            }
        }

        // Format current date/time
        DateTextHelper dateHelper = new DateTextHelper();
        String currentDateTime = dateHelper.formatDate(ProgressReport.this, System.currentTimeMillis())
                + " " + dateHelper.formatTime(ProgressReport.this, System.currentTimeMillis());

        // Build HTML content for the current student
        StringBuilder htmlBuilder = new StringBuilder();
        // This FONT tag is closed in the student name line below, whichever photo branch runs.
        htmlBuilder.append("<FONT SIZE=2>");

        // Write header text
        if (includeHeader) {
            File file = new File(getExternalFilesDir(null) + "/Logo.png");
            if (file.exists()) {
                BitmapDrawable reportLogo = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png");
                Bitmap reportLogoBitmap = reportLogo.getBitmap();
                // Width that keeps the logo's aspect ratio at a display height of 50. For example,
                // a 400 x 200 image gives 100; integer division truncates.
                int logoWidth = (50 * reportLogoBitmap.getWidth()) / reportLogoBitmap.getHeight();
                // Rendered at four times the display size (200 high) so the image stays sharp when
                // the browser shrinks it to 50 high.
                Bitmap resized = Bitmap.createScaledBitmap(reportLogoBitmap, 4 * logoWidth, 200, true);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality argument.
                resized.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                String logoEncoded = BaseEncoding.base64().encode(byteArray);
                htmlBuilder.append("<TABLE BORDER=\"0\">");
                htmlBuilder.append("<TR>");
                htmlBuilder.append("<TD>");
                htmlBuilder.append("<img src=\"data:image/png;base64," + logoEncoded
                        + "\"" + " width=\"" + logoWidth + "\" height=\"" + 50 + "\">");
                htmlBuilder.append("</TD>");
                htmlBuilder.append("<TD>");
                htmlBuilder.append("<I>");
                htmlBuilder.append("<FONT SIZE=2>");
                // logoText stores lines separated by "#!" and commas escaped as "*!". An empty
                // logoText still yields one empty line and one break.
                String[] logoLines = logoText.split("#!");
                for (int i = 0; i < logoLines.length; i++) {
                    htmlBuilder.append(logoLines[i].replace("*!", ",") + "<BR>");
                }
                htmlBuilder.append("</I>");
                htmlBuilder.append("</TD>");
                htmlBuilder.append("</TR>");
                htmlBuilder.append("</TABLE>");
                htmlBuilder.append("<BR><BR>");
            } else {
                String[] logoLines = logoText.split("#!");
                for (int i = 0; i < logoLines.length; i++) {
                    htmlBuilder.append(logoLines[i].replace("*!", ",") + "<BR>");
                }
                htmlBuilder.append("<BR><BR>");
            }
        }

        // Write student photo and info
        String filename1 = firstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + nickName.replaceAll("[\\\\/?:\"*><|]", "-")
                + "_" + lastName.replaceAll("[\\\\/?:\"*><|]", "-") + ".jpg";
        File file1 = new File(getExternalFilesDir(null) + "/Photos/" + filename1);
        if (!file1.exists()) {
            // Without a photo the name line is plain text. It closes the FONT tag opened at the
            // top of the report.
            htmlBuilder.append(firstName + " " + nickName + ":&nbsp&nbsp" + courseNames[classIndex] + "<BR>");
            htmlBuilder.append("&nbsp&nbsp&nbsp&nbsp" + currentDateTime + "</FONT><BR><BR>");
        } else {
            FrameLayout frameLayout = new FrameLayout(ProgressReport.this);
            frameLayout.setBackgroundColor(Color.WHITE);
            ImageView imageView = new ImageView(ProgressReport.this);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Photos/" + filename1);
            // extractThumbnail centre-crops to a 50 x 50 square before it is made circular.
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(bitmapDrawable.getBitmap(), 50, 50);
            RoundedDrawable roundedBitmapDrawable = RoundedDrawableFactory.create(getResources(), bitmap);
            roundedBitmapDrawable.setCircular(true);
            imageView.setImageDrawable(roundedBitmapDrawable);
            frameLayout.addView(imageView);
            int width = 50;
            int height = 50;
            // The frame is never attached to a window, so it is measured and laid out by hand
            // before its drawing cache can be read.
            frameLayout.measure(width, height);
            frameLayout.layout(0, 0, frameLayout.getMeasuredWidth(), frameLayout.getMeasuredHeight());
            frameLayout.setDrawingCacheEnabled(true);
            // The white frame background sits behind the circular crop, so the corners come out
            // white rather than transparent.
            Bitmap bitmap1 = frameLayout.getDrawingCache();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap1.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray1 = byteArrayOutputStream.toByteArray();
            String encoded1 = BaseEncoding.base64().encode(byteArray1);
            htmlBuilder.append("<TABLE BORDER=\"0\">");
            htmlBuilder.append("<TR>");
            htmlBuilder.append("<TD>");
            htmlBuilder.append("<img src=\"data:image/png;base64," + encoded1
                    + "\"" + " width=\"" + 50 + "\" height=\"" + 50 + "\">");
            htmlBuilder.append("</TD>");
            htmlBuilder.append("<TD align=\"center\">");
            htmlBuilder.append("<FONT SIZE=2>");
            htmlBuilder.append(firstName + " " + nickName + ":&nbsp&nbsp" + courseNames[classIndex] + "<BR>");
            htmlBuilder.append("&nbsp&nbsp&nbsp&nbsp" + currentDateTime + "</FONT>");
            htmlBuilder.append("</TD>");
            htmlBuilder.append("</TR>");
            htmlBuilder.append("</TABLE><BR>");
        }

        // Write charts
        if (includeCharts && (hasAttendance || hasAssignments)) {
            htmlBuilder.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");
            htmlBuilder.append("<TR>");
            if (hasAttendance) {
                // Convert bitmap into base64 format and add to HTML table
                Bitmap encoded4 = renderCategoryChart();
                ByteArrayOutputStream byteArrayOutputStream4 = new ByteArrayOutputStream();
                encoded4.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream4);
                byte[] byteArray4 = byteArrayOutputStream4.toByteArray();
                String encoded5 = BaseEncoding.base64().encode(byteArray4);
                htmlBuilder.append("<TD>");
                // Shown 300 wide with height kept in proportion. For example, a 600 x 400 chart
                // gives 200.
                htmlBuilder.append("<img src='data:image/png;base64," + encoded5 + "'" + " width=\"" + 300 + "\" height=\"" + (300 * (encoded4.getHeight())) / encoded4.getWidth() + "\">");
                htmlBuilder.append("</TD>");
            }
            if (hasAssignments) {
                // Convert bitmap into base64 format and add to HTML table
                Bitmap encoded6 = renderBarChart(fullYear);
                ByteArrayOutputStream byteArrayOutputStream5 = new ByteArrayOutputStream();
                encoded6.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream5);
                byte[] byteArray5 = byteArrayOutputStream5.toByteArray();
                String encoded7 = BaseEncoding.base64().encode(byteArray5);
                htmlBuilder.append("<TD>");
                // Same proportional sizing as the attendance chart.
                htmlBuilder.append("<img src='data:image/png;base64," + encoded7 + "'" + " width=\"" + 300 + "\" height=\"" + (300 * (encoded6.getHeight())) / encoded6.getWidth() + "\">");
                htmlBuilder.append("</TD>");
            }
            htmlBuilder.append("</TR>");
            htmlBuilder.append("</TABLE><BR>");
        }

        // Write attendance info
        if (hasAttendance && includeAttendance) {
            if (includeAttendanceLegend) {
                // Write legend
                int legendEntries = 0;
                // Marks which of the 12 status codes occur in range, so only those appear in the
                // legend.
                boolean[] legendShown = new boolean[12];
                for (int i = 0; i < attendanceRecordCount; i++) {
                    if (classFilter.equals("All") || (attendanceDates[i] >= rangeStart && attendanceDates[i] <= rangeEnd)) {
                        for (int j = 0; j < 12; j++) {
                            if (attendanceStatuses[i].equals(categoryCodes[j])) {
                                legendShown[j] = true;
                                legendEntries++;
                            }
                        }
                    }
                }
                htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">");
                htmlBuilder.append("<TH class=\"roundLR\" BGCOLOR=\"#0F73C6\" COLSPAN=\"" + legendEntries + "\"><FONT SIZE=1>" + getString(R.string.legend) + "</FONT></TH>" + "<TR>");
                boolean legendStarted = false;
                for (int i = 0; i < 12; i++) {
                    // A category with an empty label is left out of the legend even if records use
                    // it.
                    if (!categoryLabels[i].equals("") && legendShown[i]) {
                        if (!legendStarted) {
                            htmlBuilder.append("<TR>");
                            htmlBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=1>");
                            htmlBuilder.append(categoryLabels[i] + " - " + attendanceTexts[i] + "</FONT></TD>");
                            legendStarted = true;
                        } else {
                            htmlBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=1>");
                            htmlBuilder.append(categoryLabels[i] + " - " + attendanceTexts[i] + "</FONT></TD>");
                        }
                    }
                }
                htmlBuilder.append("<TR>");
                htmlBuilder.append("</TABLE><BR>");
            }

            // Write attendance table
            String tableData = "";
            String secondStatusData = "";
            String firstTableData = "";
            String secondTableData = "";
            String secondTableHeaders = "";
            int tableWidth = 0;
            int startCell = 0;

            // Loop through dates
            String date1 = "";
            int dayCount = 0;
            int monthCount = 0;
            // Groups consecutive in-range records by the period index from getPeriodIndex. Each
            // period becomes a run of columns under one header spanning its days. Finished periods
            // collect into one table until adding the next would pass 30 columns; then the
            // collected ones are written and a new table starts. For example, periods of 20 and 15
            // days: 20 fits, 20 + 15 = 35 is over 30, so the first is flushed and the second
            // starts at width 15. Records are taken in array order, so they must already be in
            // date order for periods to stay contiguous.
            for (int i = 0; i < attendanceRecordCount; i++) {
                if (classFilter.equals("All") || (attendanceDates[i] >= rangeStart && attendanceDates[i] <= rangeEnd)) {
                    // Find the current month
                    int monthCount1 = dateHelper.getPeriodIndex(ProgressReport.this, attendanceDates[i]);

                    // Start the first month
                    if (dayCount == 0) {
                        date1 = dateHelper.formatDate(ProgressReport.this, attendanceDates[i]);
                        String time2 = dateHelper.formatTime(ProgressReport.this, attendanceDates[i]);
                        htmlBuilder.append("<FONT SIZE=2>" + getString(R.string.attendance) + "</FONT><BR>");
                        // firstTableData holds the header cells (one time per record) of the
                        // current period, and tableData holds its status cells. Both are kept
                        // apart so the date row and status row can be emitted as two table rows.
                        firstTableData = "<TR>" + "<TD BGCOLOR=\"#919191\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + time2 + "&nbsp</B></TD>";
                        // An empty status still adds a blank cell, so the status row keeps one
                        // cell per date column.
                        if (attendanceStatuses[i].equals("")) {
                            tableData = "<TR>" + "<TD>" + "<FONT SIZE=2>" + "&nbsp</TD>";
                        } else {
                            for (int j = 0; j < 12; j++) {
                                if (attendanceStatuses[i].equals(categoryCodes[j])) {
                                    if (colorByStatus) {
                                        tableData = "<TR>" + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2" + " FONT COLOR =\"" + colorHexes[j] + "\">" + categoryLabels[j] + "</TD>";
                                    } else {
                                        tableData = "<TR>" + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + categoryLabels[j] + "</TD>";
                                    }
                                }
                            }
                        }
                        monthCount = monthCount1;
                    }

                    // Close the previous month when the month changes
                    if (dayCount != 0 && monthCount1 != monthCount) {
                        // If too many days to fit in one HTML line, split into two tables
                        int dayCount1 = i - startCell;
                        String htmlTableHeader = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + dayCount1 + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + date1 + "</th>";
                        // Keeps each printed table at most 30 day columns wide.
                        if (tableWidth + dayCount1 > 30) {
                            // Write the months collected so far as their own table
                            htmlBuilder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + secondTableHeaders + "<TR>" + secondTableData + "</TR>" + secondStatusData + "</TR>" + "</TABLE><BR>");
                            secondTableHeaders = htmlTableHeader;
                            secondStatusData = tableData;
                            tableWidth = dayCount1;
                        } else {
                            secondTableHeaders = secondTableHeaders + htmlTableHeader;
                            firstTableData = secondTableData + firstTableData;
                            secondStatusData = secondStatusData + tableData;
                            tableWidth = tableWidth + dayCount1;
                        }

                        // Write new date and time in HTML line
                        date1 = dateHelper.formatDate(ProgressReport.this, attendanceDates[i]);
                        String time3 = dateHelper.formatTime(ProgressReport.this, attendanceDates[i]);
                        String dateCell = "<TD BGCOLOR=\"#919191\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + time3 + "&nbsp</B></TD>";

                        // Start the status row of the new month
                        if (attendanceStatuses[i].equals("")) {
                            tableData = "<TD BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + "&nbsp</TD>";
                            secondTableData = firstTableData;
                            firstTableData = dateCell;
                            startCell = i;
                        } else {
                            for (int j = 0; j < 12; j++) {
                                if (attendanceStatuses[i].equals(categoryCodes[j])) {
                                    if (colorByStatus) {
                                        tableData = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2" + " FONT COLOR = \"" + colorHexes[j] + "\">" + categoryLabels[j] + "</TD>";
                                    } else {
                                        tableData = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + categoryLabels[j] + "</TD>";
                                    }
                                }
                            }
                            startCell = i;
                            secondTableData = firstTableData;
                            firstTableData = dateCell;

                        }
                    }
                    // Same month: append the day
                    else {
                        monthCount1 = monthCount;
                        // On the first in-range record the opening branch above has already
                        // written its cells. This guard stops that record being appended a second
                        // time.
                        if (dayCount > 0) {
                            date1 = dateHelper.formatDate(ProgressReport.this, attendanceDates[i]);

                            // Append day/date header
                            firstTableData = firstTableData + "<TD BGCOLOR=\"#919191\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + dateHelper.formatTime(ProgressReport.this, attendanceDates[i]) + "&nbsp</B></TD>";
                            // Append attendance marker
                            if (attendanceStatuses[i].equals("")) {
                                tableData = tableData + "<TD" + " " + "BGCOLOR=\"#EBEBEB\"" + ">" + "<FONT SIZE=2>" + "&nbsp</TD>";
                            } else {
                                for (int j = 0; j < 12; j++) {
                                    if (attendanceStatuses[i].equals(categoryCodes[j])) {
                                        if (colorByStatus) {
                                            tableData = tableData + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2" + " FONT COLOR = \"" + colorHexes[j] + "\">" + categoryLabels[j] + "</TD>";
                                        } else {
                                            tableData = tableData + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + categoryLabels[j] + "</TD>";
                                        }
                                    }
                                }
                            }
                        }
                    }
                    dayCount++;
                    monthCount = monthCount1;
                }
            }

            // Write last month
            int dayCount1 = dayCount - startCell;
            String htmlTableHeader = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + dayCount1 + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + date1 + "</th>";
            if (tableWidth + dayCount1 > 30) {
                htmlBuilder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + secondTableHeaders + "<TR>" + secondTableData + "</TR>" + secondStatusData + "</TR>" + "</TABLE><BR>");
                htmlBuilder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + htmlTableHeader + "<TR>" + firstTableData + "</TR>" + tableData + "</TR>" + "</TABLE><BR>");
            } else {
                secondTableHeaders = secondTableHeaders + htmlTableHeader;
                secondTableData = secondTableData + firstTableData;
                secondStatusData = secondStatusData + tableData;
                htmlBuilder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + secondTableHeaders + "<TR>" + secondTableData + "</TR>" + secondStatusData + "</TR>" + "</TABLE><BR>");
            }

            // Write attendance comments
            boolean hasAttendanceComments = false;
            for (int i = 0; i < attendanceRecordCount; i++) {
                if (classFilter.equals("All") || (attendanceDates[i] >= rangeStart && attendanceDates[i] <= rangeEnd)) {
                    if (!attendanceComments[i].equals("")) {
                        hasAttendanceComments = true;
                    }
                }
            }
            if (hasAttendanceComments) {
                // tableHead grows into the whole comments table. tableData is only scratch for one
                // row at a time.
                String HTMLTable = "<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">";
                String firstColHead = HTMLTable + "<TR>" + "<Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.options_description) + "&nbsp</B></Th>";
                String tableHead = firstColHead + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.comment) + "&nbsp" + "<B></Th></TR>";
                int commentCount = 0;
                for (int i = 0; i < attendanceRecordCount; i++) {
                    if (classFilter.equals("All") || (attendanceDates[i] >= rangeStart && attendanceDates[i] <= rangeEnd)) {
                        if (!attendanceComments[i].equals("")) {
                            // Shading alternates on rows actually written, not on record index, so
                            // filtered-out records do not break the striping.
                            String backgroundColor = (commentCount % 2) == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";
                            tableData = tableHead + "<TR " + backgroundColor + ">" + "<TD><FONT SIZE=2>&nbsp" + dateHelper.formatDate(ProgressReport.this, attendanceDates[i]) + " " + dateHelper.formatTime(ProgressReport.this, attendanceDates[i]) + "&nbsp&nbsp</TD>";
                            tableHead = tableData + "<TD><FONT SIZE=2>&nbsp" + attendanceComments[i].replace("*!", ",") + "</TD></TR>";
                            commentCount++;
                        }
                    }
                }
                tableHead = tableHead + "</TABLE>";
                htmlBuilder.append(tableHead + "<BR>");
            }
        }

        // Write assignments info
        if (hasAssignments && includeAssignments) {
            GradeCalculator gradeCalculator = new GradeCalculator();

            // Get total grade
            double computedGrade = gradeCalculator.computeResult(ProgressReport.this, firstName + nickName + lastName, fullYear, 1451635200000L, System.currentTimeMillis() + 7776000000L);
            double computedGrade1;
            if (classFilter.equals("All")) {
                computedGrade1 = gradeCalculator.computeResult(ProgressReport.this, firstName + nickName + lastName, totalPeriodCode, 1451635200000L, System.currentTimeMillis() + 7776000000L);
            } else {
                computedGrade1 = gradeCalculator.computeResult(ProgressReport.this, firstName + nickName + lastName, totalPeriodCode, rangeStart, rangeEnd);
            }

            // Get text describing the total grade
            String totalsText = "";
            // totalsText stays empty when grading by groups or in edit mode.
            if (!gradingByGroups && !editMode) {
                totalsText = gradeCalculator.getTotalsText(ProgressReport.this, studentKey, fullYear);
            }

            String htmlTableHead;
            // The per-column summary table is only built when categories are on, at least one
            // column exists and percentages are shown.
            if (categoryEnabled2 && columnCount > 0 && !hidePercent) {
                htmlTableHead = "<TABLE BORDER=\"0\" BGCOLOR=\"#FAFAFA\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.overall_results) + "</TH>";
                for (int i = 0; i < columnCount; i++) {
                    // The last header cell gets the right-rounded class; all earlier ones are
                    // plain.
                    if (i < columnCount - 1) {
                        if (editMode) {
                            htmlTableHead = htmlTableHead + "<TH BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + columnTitles[i] + "<BR>(" + columnWeights[i] + "%)" + "</TH>";
                        } else {
                            htmlTableHead = htmlTableHead + "<TH BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + columnTitles[i] + "</TH>";
                        }
                    } else {
                        if (editMode) {
                            htmlTableHead = htmlTableHead + "<TH class=\"roundRight\" BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + columnTitles[i] + "<BR>(" + columnWeights[i] + "%)" + "</TH>";
                        } else {
                            htmlTableHead = htmlTableHead + "<TH class=\"roundRight\"BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + columnTitles[i] + "</TH>";
                        }
                    }
                }
                htmlTableHead = htmlTableHead + "</TR>" + "<TR>";

                if (computedGrade == -1) {
                    htmlTableHead = htmlTableHead + "<TR><TD BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2><B>" + getString(R.string.empty_grade) + "</B></TD>";
                } else {
                    if (gradeScaleEnabled) {
                        String gradeStr = gradeCalculator.getLetterGrade(ProgressReport.this, computedGrade, fullYear);
                        if (hidePercent || editMode) {
                            gradeStr = gradeStr + "  , " + formatDecimal(computedGrade) + "%";
                        } else {
                            gradeStr = gradeStr + "  , " + formatDecimal(computedGrade) + "%&nbsp&nbsp(" + totalsText + ")";
                        }
                        htmlTableHead = htmlTableHead + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + gradeStr;
                    } else {
                        String gradeStr = formatDecimal(computedGrade) + "%";
                        if (!hidePercent && !editMode) {
                            gradeStr = gradeStr + "&nbsp&nbsp(" + totalsText + ")";
                        }
                        htmlTableHead = htmlTableHead + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + gradeStr;
                    }
                    if (!classFilter.equals("All")) {
                        if (computedGrade1 == -1) {
                            htmlTableHead = htmlTableHead + "<BR>" + getString(R.string.total) + ": N/A</TD>";
                        } else {
                            if (gradeScaleEnabled) {
                                String gradeStr = gradeCalculator.getLetterGrade(ProgressReport.this, computedGrade1, fullYear);
                                if (hidePercent || editMode) {
                                    gradeStr = gradeStr + "  , " + formatDecimal(computedGrade1) + "%";
                                } else {
                                    gradeStr = gradeStr + "  , " + formatDecimal(computedGrade1) + "%&nbsp&nbsp(" + totalsText + ")";
                                }
                                htmlTableHead = htmlTableHead + "<BR>" + getString(R.string.total) + ": " + gradeStr + "</TD>";
                            } else {
                                String gradeStr = formatDecimal(computedGrade1) + "%";
                                htmlTableHead = htmlTableHead + "<BR>" + getString(R.string.total) + ": " + gradeStr + "</TD>";
                            }
                        }
                    }
                }
                for (int i = 0; i < columnCount; i++) {
                    // A column with no note shows N/A instead of a score.
                    if (columnNotes[i].equals("")) {
                        htmlTableHead = htmlTableHead + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + "N/A" + "</TD>";
                    } else {
                        if (editMode) {
                            // In edit mode the score is rescaled to the column weight. For
                            // example, 18 of a 20 max with weight 30 shows 27/30. columnWeights
                            // must hold whole-number text here, as parseInt throws on anything
                            // else.
                            int columnOverallWeight = Integer.parseInt(columnWeights[i]);
                            htmlTableHead = htmlTableHead + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + formatDecimal((columnScores[i] * columnOverallWeight) / columnMaxes[i]) + "/" + columnOverallWeight + "<BR>" + columnNotes[i] + "</TD>";
                        } else {
                            htmlTableHead = htmlTableHead + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + formatDecimal(columnScores[i]) + "/" + formatScore((float) columnMaxes[i]) + "<BR>" + columnNotes[i] + "</TD>";
                        }
                    }
                }
                htmlTableHead = htmlTableHead + "</TR>" + "</TABLE><BR>";
            } else {
                if (computedGrade == -1) {
                    htmlTableHead = "<FONT SIZE=2>" + getString(R.string.empty_grade) + " </FONT><BR>";
                } else {
                    if (gradeScaleEnabled) {
                        String gradeStr = gradeCalculator.getLetterGrade(ProgressReport.this, computedGrade, fullYear);
                        if (hidePercent || editMode) {
                            gradeStr = gradeStr + "  , " + formatDecimal(computedGrade) + "%";
                        } else {
                            gradeStr = gradeStr + "  , " + formatDecimal(computedGrade) + "%&nbsp&nbsp(" + totalsText + ")";
                        }
                        htmlTableHead = "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + getString(R.string.final_result) + ": " + gradeStr + "</TD>";
                    } else {
                        String gradeStr = formatDecimal(computedGrade) + "%";
                        if (!hidePercent && !editMode) {
                            gradeStr = gradeStr + "&nbsp&nbsp(" + totalsText + ")";
                        }
                        htmlTableHead = "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + getString(R.string.final_result) + ": " + gradeStr + "</TD>";
                    }
                    if (!classFilter.equals("All")) {
                        if (computedGrade1 == -1) {
                            htmlTableHead = htmlTableHead + "<BR>" + getString(R.string.total) + ": N/A</TD>";
                        } else {
                            if (gradeScaleEnabled) {
                                String gradeStr = gradeCalculator.getLetterGrade(ProgressReport.this, computedGrade1, fullYear);
                                if (hidePercent || editMode) {
                                    gradeStr = gradeStr + "  , " + formatDecimal(computedGrade1) + "%";
                                } else {
                                    gradeStr = gradeStr + "  , " + formatDecimal(computedGrade1) + "%&nbsp&nbsp(" + totalsText + ")";
                                }
                                htmlTableHead = htmlTableHead + "<BR>" + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + getString(R.string.total) + ": " + gradeStr + "</TD>";
                            } else {
                                String gradeStr = formatDecimal(computedGrade1) + "%";
                                htmlTableHead = htmlTableHead + "<BR>" + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + getString(R.string.total) + ": " + gradeStr + "</TD>";
                            }
                        }
                    }
                }
            }
            htmlTableHead = htmlTableHead + "<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">" + "<TR>";

            // Write assignment headings
            if (categoryEnabled2) {
                htmlTableHead = htmlTableHead + "<Th width=\"15%\" " + "class=\"roundLeft\" " + "BGCOLOR=\"#0F73C6\"" + " >" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.options_description) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th  width=\"25%\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.options_title) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th  width=\"15%\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.category) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th width=\"20%\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.final_result) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th  width=\"25%\" " + "class=\"roundRight\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.comment) + "&nbsp</B></Th>" + "</TR>";

            } else {
                htmlTableHead = htmlTableHead + "<Th width=\"15%\" " + "class=\"roundLeft\" " + "BGCOLOR=\"#0F73C6\"" + " >" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.options_description) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th  width=\"35%\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.options_title) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th width=\"20%\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.final_result) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th  width=\"30%\" " + "class=\"roundRight\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.comment) + "&nbsp</B></Th>" + "</TR>";
            }
            // From here tableData accumulates the summary, the heading row and every assignment
            // row.
            String tableData = htmlTableHead;

            // Write assignment rows in the new HTML table
            int rowNumber = 0;
            for (int i = 0; i < assignmentCount; i++) {
                // Shading follows rowNumber, which counts only rows written, so striping stays
                // alternate after filtering.
                String backgroundColor = (rowNumber % 2) == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";
                if (classFilter.equals("All") || (assignmentDates[sortOrder[i]] >= rangeStart && assignmentDates[sortOrder[i]] <= rangeEnd) && rowNumber < 200) {
                    tableData = tableData + "<TR " + backgroundColor + ">" + "<TD valign=\"top\">" + "<FONT SIZE=2>&nbsp&nbsp" + dateHelper.formatDate(ProgressReport.this, assignmentDates[sortOrder[i]]) + " " + dateHelper.formatTime(ProgressReport.this, assignmentDates[sortOrder[i]]) + "&nbsp&nbsp</TD>";
                    if (includeDescription) {
                        tableData = tableData + "<TD>" + "<FONT SIZE=2>&nbsp&nbsp" + assignmentTitles[sortOrder[i]].replace("*!", ",") + "<BR>" + "<FONT SIZE = \"1\"><I>" + assignmentDescriptions[i].replace("*!", ",").replace("#!", "<BR>") + "</I>" + "</TD>";
                    } else {
                        tableData = tableData + "<TD>" + "<FONT SIZE=2>&nbsp&nbsp" + assignmentTitles[sortOrder[i]].replace("*!", ",") + "&nbsp&nbsp</TD>";
                    }
                    if (categoryEnabled2) {
                        tableData = tableData + "<TD vertical-align:top>" + "<FONT SIZE=2>&nbsp&nbsp" + assignmentCategories[sortOrder[i]] + "&nbsp&nbsp</TD>";
                    }
                    String theColor;
                    GradeCalculator rowCalculator = new GradeCalculator();
                    String grade2 = rowCalculator.getGradeDisplay(ProgressReport.this, assignmentGrades[sortOrder[i]], fullYear);
                    // Masking drops the alpha byte so "%06X" always yields six hex digits, e.g.
                    // 0xFF3D8E25 becomes "#3D8E25".
                    int grade3 = rowCalculator.getGradeColor(ProgressReport.this, assignmentGrades[sortOrder[i]], assignmentPoints[sortOrder[i]], fullYear) & 0xFFFFFF;
                    theColor = String.format("#%06X", grade3);
                    // An empty display value still writes a cell, so the comment column stays
                    // aligned.
                    if (grade2.equals("")) {
                        tableData = tableData + "<TD>" + "<FONT SIZE=2>&nbsp&nbsp&nbsp&nbsp</TD>";
                    } else {
                        // If a NumberFormatException comes out of this block, the grade is shown
                        // alone, without points.
                        try {
                            if (hidePercent) {
                                if (colorByStatus) {
                                    tableData = tableData + "<TD align=\"center\">" + "<FONT SIZE=" + "2 FONT COLOR = \"" + theColor + "\">&nbsp&nbsp" + grade2 + "&nbsp&nbsp</TD>";
                                } else {
                                    tableData = tableData + "<TD align=\"center\">" + "<FONT SIZE=2>&nbsp&nbsp" + grade2 + "&nbsp&nbsp</TD>";
                                }
                            } else {
                                if (colorByStatus) {
                                    // Unless percentages are hidden, the grade is followed by the
                                    // assignment's point total.
                                    tableData = tableData + "<TD align=\"center\">" + "<FONT SIZE=2 FONT COLOR = \"" + theColor + "\">&nbsp&nbsp" + grade2 + " / " + assignmentPoints[sortOrder[i]] + "&nbsp&nbsp</TD>";
                                } else {
                                    tableData = tableData + "<TD align=\"center\">" + "<FONT SIZE=2>&nbsp&nbsp" + grade2 + " / " + assignmentPoints[sortOrder[i]] + "&nbsp&nbsp</TD>";
                                }
                            }
                        } catch (NumberFormatException e) {
                            if (colorByStatus) {
                                tableData = tableData + "<TD align=\"center\">" + "<FONT SIZE=2 FONT COLOR = \"" + theColor + "\">&nbsp&nbsp" + grade2 + "&nbsp&nbsp</TD>";
                            } else {
                                tableData = tableData + "<TD align=\"center\">" + "<FONT SIZE=2>&nbsp&nbsp" + grade2 + "&nbsp&nbsp</TD>";
                            }
                        }
                    }
                    // Comments have their "*!" escapes turned back into commas.
                    tableData = tableData + "<TD>" + "<FONT SIZE=2>&nbsp&nbsp" + assignmentComments2[sortOrder[i]].replace("*!", ",") + "&nbsp&nbsp</TD>" + "</TR>";
                    rowNumber++;
                }
            }
            tableData = tableData + "</TABLE>";
            htmlBuilder.append(tableData + "<BR>");
        }

        // Write student notes info
        boolean hasNotes = false;
        for (int i = 0; i < noteCount; i++) {
            // Same inclusive range test as the other sections, written inverted: only records
            // outside the range under a non-"All" filter are skipped.
            if (!classFilter.equals("All") && (noteDates[i] < rangeStart || noteDates[i] > rangeEnd)) {
            } else {
                hasNotes = true;
            }
        }
        if (hasNotes && includeStudentNotes) {
            String htmlNoteHead = "<FONT SIZE=2>" + getString(R.string.note) + "</FONT>";
            String note3 = htmlNoteHead + "<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">" + "<TR>";
            note3 = note3 + "<Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\" width=\"10%\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp&nbsp" + getString(R.string.options_description) + "&nbsp&nbsp</B></TD>";
            htmlNoteHead = note3 + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp&nbsp" + getString(R.string.note) + "&nbsp&nbsp</B></TD>" + "</TR>";

            int rowCount = 0;
            for (int i = 0; i < noteCount; i++) {
                if (classFilter.equals("All") || (noteDates[i] >= rangeStart && noteDates[i] <= rangeEnd)) {
                    String backgroundColor = (rowCount % 2) == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";
                    String note4 = dateHelper.formatDate(ProgressReport.this, noteDates[i]);
                    note4 = note4 + "&nbsp" + dateHelper.formatTime(ProgressReport.this, noteDates[i]);
                    htmlNoteHead = htmlNoteHead + "<TR " + backgroundColor + ">" + "<TD valign=\"top\">" + "<FONT SIZE=2>&nbsp&nbsp" + note4 + "&nbsp&nbsp</TD>";
                    if (colorByStatus) {
                        // Author "P" takes the first status colour and "N" the second; any other
                        // author keeps the default colour.
                        if (noteAuthors[i].equals("P")) {
                            // In note text "*!" turns back into a comma and "|" into a line break.
                            htmlNoteHead = htmlNoteHead + "<TD>" + "<FONT SIZE=2 FONT COLOR = \"" + colorHexes[0] + "\">" + "&nbsp&nbsp" + noteTexts[i].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD>" + "</TR>";
                        } else if (noteAuthors[i].equals("N")) {
                            htmlNoteHead = htmlNoteHead + "<TD>" + "<FONT SIZE=2 FONT COLOR = \"" + colorHexes[1] + "\">" + "&nbsp&nbsp" + noteTexts[i].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD>" + "</TR>";
                        } else {
                            htmlNoteHead = htmlNoteHead + "<TD>" + "<FONT SIZE=2>" + "&nbsp&nbsp" + noteTexts[i].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD>" + "</TR>";
                        }
                    } else {
                        htmlNoteHead = htmlNoteHead + "<TD>" + "<FONT SIZE=2>" + "&nbsp&nbsp" + noteTexts[i].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD>" + "</TR>";
                    }
                    rowCount++;
                }
            }
            htmlNoteHead = htmlNoteHead + "</TABLE>";
            htmlBuilder.append(htmlNoteHead);
        }

        // Convert StringBuilder to String
        htmlContent = htmlBuilder.toString();
    }

}
