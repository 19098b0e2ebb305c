package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import base.BackupBase;
import compat.ContextColors;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import app.backup.DateTextHelper;
import app.backup.GradeCalculator;

/**
 * Student, entry and note data are held in parallel arrays of fixed length 200, with 100 calendar
 * rows. entryCount, studentCount, nextIndex and maxNotes must not exceed those lengths.
 */
public class ProgressReport extends BackupBase {
    public int screenHeightDp;
    public float density;
    public int paddingUnit;
    public String periodName;
    public LinearLayout headerLayout;
    public TextView classLabel;
    public TextView averageLabel;
    public TextView summaryText;
    public LinearLayout headerLayout2;
    public boolean hasRecordedEvents;
    public LinearLayout bodyLayout;
    public LinearLayout calendarLayout;
    public boolean showAll;
    public String classFilter;
    public LinearLayout contentLayout;
    public boolean includeDate;
    public int screenType;
    public SharedPreferences.Editor prefsEditor;
    public int screenWidth;
    public boolean hideNonCategory;
    public boolean colorByStatus;
    public int classId;
    public LinearLayout chartContainer;
    public int entryCount;
    public boolean includeDescription;
    public TypedValue typedValue;
    public int studentCount;
    public int selectedIndex2;
    public int availableHeight;
    public int availableWidth;
    public int maxEntries = 200;
    public int maxNotes = 200;
    /**
     * Index j in categoryCodes pairs with the same index in categoryLabels, categories,
     * categoryActive, categoryEnabled and categoryColors.
     */
    public final String[] categoryCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public String[] categoryLabels = new String[12];
    public String[] categories = new String[12];
    public boolean[] categoryActive = new boolean[12];
    public boolean[] categoryEnabled = new boolean[12];
    public int[] categoryColors = new int[12];
    /**
     * Twelve colours, one for each category code index.
     */
    public String[] colorHexes = {"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4", "#646464",
            "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};
    public String[] eventLabels2 = new String[5];
    public int[] eventStyles = new int[5];
    public int[] gradeCutoffs = new int[4];
    public int pageIndex = 0;
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] entryTitles = new String[200];
    public Long[] entryDates = new Long[200];
    public String[] assignmentNames = new String[200];
    public String[] assignmentDates2 = new String[200];
    public Long[] timestamps2 = new Long[200];
    public int[] maxScores = new int[200];
    public String[] assignmentScores = new String[200];
    public String[] assignmentComments = new String[200];
    public int[] gradeCounts = new int[10];
    public TextView[] codeViews = new TextView[200];
    public TextView[] dateViews = new TextView[200];
    public LinearLayout[] dayLayouts = new LinearLayout[200];
    public RelativeLayout[] cellLayouts = new RelativeLayout[100];
    public LinearLayout[] rowLayouts = new LinearLayout[200];
    public TextView[] countViews = new TextView[200];
    public TextView[] gradeViews2 = new TextView[200];
    public LinearLayout[] rowLayouts2 = new LinearLayout[200];
    public LinearLayout[] noteLayouts = new LinearLayout[200];
    public int nextIndex = 0;
    public long[] timestamps = new long[200];
    public String[] noteTexts2 = new String[200];
    public String[] commentStatuses = new String[200];
    public String[] extraLabels = new String[10];
    public String exportName = "";
    public long rangeStart = 0L;
    public long rangeEnd = 0L;
    public String currentPeriod = "";
    public int[] entryOrder = new int[200];

    public interface OnChoiceListener {
        void onChoice(int one, int two, int three);
    }

    // Lays out the entries as month calendars, one row per week.
    public void buildCalendarView() {
        DateTextHelper dateHelper = new DateTextHelper();
        bodyLayout.removeAllViews();
        calendarLayout.removeAllViews();
        // Cells and day views are reused between calls. A view that still has a parent cannot be
        // added to another, so old children are detached first.
        for (int i = 0; i < 100; i++) {
            cellLayouts[i].removeAllViews();
        }
        int count = 0;
        for (int i = 0; i < entryCount; i++) {
            // "All" shows every entry. Any other filter keeps only dates in the inclusive range
            // rangeStart..rangeEnd. The same test is repeated in each pass below.
            if (classFilter.equals("All") || (entryDates[i] >= rangeStart && entryDates[i] <= rangeEnd)) {
                count++;
            }
        }
        if (count > 0) {
            // At density 2 a cell is 80 x 40 px. Screens wider than 450 scale it by 1.3 to 104 x
            // 52.
            int cellHeight = (int) (20 * density);
            int cellWidth = (int) (density * 40);
            int textSize;
            if (screenWidth > 450) {
                cellHeight = (int) (cellHeight * 1.3);
                cellWidth = (int) (cellWidth * 1.3);
                textSize = 15;
            } else {
                textSize = 14;
            }
            calendarLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth * 7, LinearLayout.LayoutParams.WRAP_CONTENT));
            String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
            Calendar calendar = new GregorianCalendar();
            boolean hasSunday = false;
            boolean hasSaturday = false;
            for (int i = 0; i < entryCount; i++) {
                if (classFilter.equals("All") || (entryDates[i] >= rangeStart && entryDates[i] <= rangeEnd)) {
                    calendar.setTimeInMillis(entryDates[i]);
                    int weekday = calendar.get(Calendar.DAY_OF_WEEK);
                    if (weekday == Calendar.SUNDAY) hasSunday = true;
                    if (weekday == Calendar.SATURDAY) hasSaturday = true;
                }
            }
            int week = 0;
            int month = -1;
            int row = 0;
            for (int i = 0; i < entryCount; i++) {
                if (!classFilter.equals("All") && (entryDates[i] < rangeStart || entryDates[i] > rangeEnd)) {
                    continue;
                }
                calendar.setTimeInMillis(entryDates[i]);
                int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
                int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                int entryMonth = dateHelper.getMonthIndex(this, entryDates[i]);
                // Month starts at -1, so the first shown entry always opens a month section.
                // Entries are expected in date order: a month seen again after another one opens a
                // new section.
                if (i == 0 || entryMonth != month) {
                    if (month != -1) {
                        LinearLayout line = new LinearLayout(this);
                        line.setOrientation(LinearLayout.HORIZONTAL);
                        line.setBackgroundColor(Color.rgb(180, 180, 180));
                        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                        LinearLayout lineHolder = new LinearLayout(this);
                        lineHolder.setOrientation(LinearLayout.VERTICAL);
                        lineHolder.setPadding(paddingUnit, paddingUnit * 4, paddingUnit, 0);
                        lineHolder.addView(line);
                        calendarLayout.addView(lineHolder);
                    }
                    month = entryMonth;
                    TextView monthView = new TextView(this);
                    monthView.setGravity(Gravity.CENTER);
                    monthView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 5);
                    monthView.setTextColor(ContextColors.getColor(this, R.color.sectionDivider));
                    monthView.setPadding(0, paddingUnit * 3, 0, paddingUnit);
                    monthView.setText(dateHelper.formatDate(this, entryDates[i].longValue()));
                    calendarLayout.addView(monthView);
                    LinearLayout weekdayRow = new LinearLayout(this);
                    weekdayRow.setGravity(Gravity.CENTER_HORIZONTAL);
                    TextView[] weekdayViews = new TextView[7];
                    for (int d = 0; d < 7; d++) {
                        weekdayViews[d] = new TextView(this);
                        weekdayViews[d].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        weekdayViews[d].setTextColor(ContextColors.getColor(this, R.color.sectionDivider));
                        weekdayViews[d].setGravity(Gravity.CENTER);
                        weekdayViews[d].setWidth(cellWidth);
                        weekdayViews[d].setHeight(cellHeight);
                        // Sunday and Saturday headers are left blank when no shown entry falls on
                        // that day.
                        if (d == 0 && !hasSunday) {
                            weekdayViews[d].setText("");
                        } else if (d == 6 && !hasSaturday) {
                            weekdayViews[d].setText("");
                        } else {
                            // getShortWeekdays is indexed by Calendar day constants starting at 1
                            // (SUNDAY), so column d uses d + 1.
                            weekdayViews[d].setText(weekdays[d + 1]);
                        }
                        weekdayRow.addView(weekdayViews[d]);
                    }
                    calendarLayout.addView(weekdayRow);
                    // The first month reuses cellLayouts[0]. Each later month moves to a fresh row
                    // index. That row index, and every one added per week, must stay below the 100
                    // cell layouts.
                    if (i != 0) {
                        row++;
                    }
                    calendarLayout.addView(cellLayouts[row]);
                    week = weekOfYear;
                }
                // A change in WEEK_OF_YEAR starts a new row, so one row holds one week.
                if (weekOfYear != week) {
                    row++;
                    cellLayouts[row] = new RelativeLayout(this);
                    calendarLayout.addView(cellLayouts[row]);
                    week = weekOfYear;
                }
                dateViews[i].setText(" " + dateHelper.formatDay(this, entryDates[i].longValue()));
                if (assignmentNames[i].equals("")) {
                    codeViews[i].setText("");
                } else {
                    for (int j = 0; j < 12; j++) {
                        if (assignmentNames[i].equals(categoryCodes[j])) {
                            codeViews[i].setText(categoryLabels[j]);
                            if (colorByStatus)
                                codeViews[i].setTextColor(categoryColors[j]);
                            else
                                codeViews[i].setTextColor(ContextColors.getColor(this, R.color.sectionDivider));
                        }
                    }
                }
                // Four pixels are taken off each side so neighbouring day cells keep a gap. Each
                // cell is two header rows tall.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth - 4, cellHeight * 2 - 4);
                // dayIndex runs 0 (Sunday) to 6 (Saturday) and matches the header columns. With
                // cellWidth 80, a Wednesday entry sits 240 px from the left.
                params.leftMargin = dayIndex * cellWidth;
                params.topMargin = 4;
                cellLayouts[row].addView(dayLayouts[i], params);
            }
        }
        bodyLayout.addView(calendarLayout);
    }

    public void saveAssignments() {
        // The saved string wraps the comma-separated scores in " ," and " ", so scores "90" and ""
        // save as " ,90,, ". Values containing a comma would shift every later field.
        String tempString = " ,";
        for (int i = 0; i < studentCount; i++)
            tempString += assignmentScores[i] + ",";
        tempString += " ";
        prefsEditor.putString("as" + classId + exportName, tempString);
        // commit() writes synchronously, so the value is stored before this method returns.
        prefsEditor.commit();
    }

    public void buildEntryList() {
        int counter = 0;
        DateTextHelper dateHelper = new DateTextHelper();
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(paddingUnit, paddingUnit * 3, paddingUnit, paddingUnit);
        LinearLayout[] row = new LinearLayout[entryCount];
        TextView[] date = new TextView[entryCount];
        TextView[] comment = new TextView[entryCount];
        int i = 0;
        while (i < entryCount) {
            if ((classFilter.equals("All")) || ((entryDates[i] >= rangeStart) && (entryDates[i] <= rangeEnd))) {
                // Only entries with non-blank text get a row, so counter never exceeds entryCount
                // and the arrays are large enough.
                if (!assignmentDates2[i].equals("")) {
                    counter++;
                    row[counter - 1] = new LinearLayout(this);
                    date[counter - 1] = new TextView(this);
                    date[counter - 1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    date[counter - 1].setPadding(paddingUnit, paddingUnit, paddingUnit * 2, paddingUnit);
                    date[counter - 1].setText(dateHelper.formatDate(this, entryDates[i].longValue()) + " " + dateHelper.formatDay(this, entryDates[i].longValue()));
                    comment[counter - 1] = new TextView(this);
                    comment[counter - 1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    comment[counter - 1].setPadding(paddingUnit * 2, paddingUnit, paddingUnit, paddingUnit);
                    // "*!" stands for a comma in stored text, because commas separate saved
                    // fields.
                    comment[counter - 1].setText(assignmentDates2[i].replace("*!", ","));
                    date[counter - 1].setTextColor(ContextColors.getColor(this, R.color.date));
                    comment[counter - 1].setTextColor(ContextColors.getColor(this, R.color.sectionDivider));
                    row[counter - 1].addView(date[counter - 1]);
                    row[counter - 1].addView(comment[counter - 1]);
                    ll.addView(row[counter - 1]);
                }
            }
            i++;
        }
        bodyLayout.addView(ll);
    }

    public void saveAssignmentsAndComments() {
        int i = 0;
        // Scores and comments are saved under separate keys. Both use the same " ," ... " "
        // framing and one field per student.
        String tempString = " ,";
        String commentString = " ,";
        while (i < studentCount) {
            tempString += assignmentScores[i] + ",";
            commentString += assignmentComments[i] + ",";
            i++;
        }
        tempString += " ";
        commentString += " ";
        prefsEditor.putString("as" + classId + exportName, tempString);
        prefsEditor.putString("assignmentCom" + classId + exportName, commentString);
        prefsEditor.commit();
    }

    // Creates a bar chart where each entry is a bar; the height of a bar is the
    // running average of the entries up to and including it.
    public void buildBarChart() {
        int barWidth = (int) (30 * density);
        int height = (int) (density * 120);
        headerLayout2.removeAllViews();
        int count = 0;
        for (int i = 0; i < entryCount; i++)
            if ((classFilter.equals("All")) || (entryDates[i] >= rangeStart && entryDates[i] <= rangeEnd)) {
                count++;
            }
        if (count > 0) {
            headerLayout2.setVisibility(View.VISIBLE);
            this.bodyLayout.setVisibility(View.VISIBLE);
        } else {
            summaryText.setText(getString(R.string.noDataTimePeriod));
            headerLayout2.setVisibility(View.GONE);
            this.bodyLayout.setVisibility(View.GONE);
            return;
        }
        int total = 0;
        count = 0;
        int matchCount = 0;
        int[] gradeEntry = new int[entryCount];
        for (int i = 0; i < entryCount; i++) {
            if ((classFilter.equals("All")) || (entryDates[i] >= rangeStart && entryDates[i] <= rangeEnd)) {
                for (int j = 0; j < 12; j++) {
                    if (assignmentNames[i].equals(categoryCodes[j]) && !categoryEnabled[j]) {
                        if (!categoryActive[j])
                            total += 100;
                        count++;
                    }
                }
                if (count > 0) {
                    // Total and count are not reset per entry, so each bar is the running average
                    // up to that entry: inactive categories add 100, enabled ones are skipped. A
                    // zero average is stored as 1 so the bar is still drawn and the summary can
                    // read it as "0%".
                    gradeEntry[matchCount] = total / count;
                    if (gradeEntry[matchCount] == 0) gradeEntry[matchCount] = 1;
                } else
                    gradeEntry[matchCount] = 1;
                matchCount++;
            }
        }
        int padding = (int) (density * 5);
        int newSpace, space, width;
        if (screenWidth > 900) {
            // On wide screens the chart gets half the available height. A taller screen gets a
            // fixed 350 dp bar height.
            if (screenHeightDp > 650) height = (int) (350 * density);
            else height = availableWidth - (int) (370 * density);
            space = (int) ((availableHeight / 2) * 0.80 - paddingUnit * 4);
            // Bars share space; each bar has padding on both sides, and one extra pair is
            // reserved. For example, space 360, padding 10 and 5 bars give (360 - 120) / 5 = 48 px
            // per bar. matchCount is above zero here because the count > 0 check returned early
            // otherwise.
            newSpace = (space - (padding * (matchCount + 1) * 2)) / matchCount;
            // When bars would be narrower than 5 dp, side padding shrinks to 2 dp and the width is
            // recomputed.
            if (newSpace < (int) (5 * density)) {
                padding = (int) (2 * density);
                newSpace = (space - ((matchCount + 1) * padding * 2)) / matchCount;
            }
        } else {
            space = (int) ((availableHeight) * 0.80 - paddingUnit * 4);
            newSpace = (space - (padding * (matchCount + 1) * 2)) / matchCount;
            if (newSpace < (int) (5 * density)) {
                padding = (int) (2 * density);
                newSpace = (space - ((matchCount + 1) * padding * 2)) / matchCount;
            }
        }
        // Bars never exceed 30 dp but shrink to fit.
        if (newSpace <= barWidth) width = newSpace;
        else width = barWidth;
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.START | Gravity.BOTTOM);
        ll.setPadding(0, paddingUnit, 0, paddingUnit);
        ll.setLayoutParams(new LinearLayout.LayoutParams(space, paddingUnit * 3 + height));
        LinearLayout[] barLayout = new LinearLayout[matchCount];
        TextView[] bar = new TextView[matchCount];
        matchCount = 0;
        for (int i = 0; i < entryCount; i++) if ((classFilter.equals("All")) || (entryDates[i] >= rangeStart && entryDates[i] <= rangeEnd)) {
            barLayout[matchCount] = new LinearLayout(this);
            barLayout[matchCount].setPadding(padding, 0, padding, paddingUnit);
            barLayout[matchCount].setClipToPadding(false);
            bar[matchCount] = new TextView(this);
            // Bar height is a percentage of the chart height. At density 2 the default height is
            // 240 px, so an average of 50 gives a 120 px bar.
            bar[matchCount].setHeight((gradeEntry[matchCount] * height) / 100);
            bar[matchCount].setWidth(width);
            bar[matchCount].setText(" ");
            bar[matchCount].setElevation(5.0f);
            for (int j = 0; j < 12; j++)
                if (assignmentNames[i].equals(categoryCodes[j])) {
                    bar[matchCount].setBackgroundColor(categoryColors[j]);
                }
            barLayout[matchCount].addView(bar[matchCount]);
            ll.addView(barLayout[matchCount]);
            matchCount++;
        }
        headerLayout2.addView(ll);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setBackgroundColor(ContextColors.getColor(this, R.color.barDivider));
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        headerLayout2.addView(container);
        // chartContainer holds the grade legend built by updateGradeLegend. It is re-attached
        // under the chart each time.
        headerLayout2.addView(chartContainer);
        matchCount--;
        // After the decrement this is the last bar, which averages every filtered entry. The value
        // 1 is the zero-average marker set above.
        if (gradeEntry[matchCount] == 1) summaryText.setText("0%");
        else summaryText.setText(getString(R.string.avg) + ": " + gradeEntry[matchCount] + "%");
    }

    public void saveAssignmentComments() {
        int i = 0;
        String tempString = " ,";
        while (i < studentCount) {
            tempString += assignmentComments[i] + ",";
            i++;
        }
        tempString += " ";
        prefsEditor.putString("assignmentCom" + classId + exportName, tempString);
        prefsEditor.commit();
    }

    public void updateNotesView() {
        headerLayout2.removeAllViews();
        if (nextIndex > 0) {
            headerLayout2.setVisibility(View.VISIBLE);
            headerLayout2.addView(contentLayout);
            // Wide screens get ten padding units above and below the notes.
            if (screenWidth > 900)
                contentLayout.setPadding(paddingUnit, paddingUnit * 10, paddingUnit, paddingUnit * 10);
            else contentLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        } else headerLayout2.setVisibility(View.GONE);
        summaryText.setText("");
    }

    public void saveNotes() {
        String tempString = " ,";
        for (int i = 0; i < nextIndex; i++) {
            // Each note saves three fields in order: timestamp, text, status. One note saves as "
            // ,123,Hi,P, ".
            tempString += timestamps[i] + ",";
            tempString += noteTexts2[i] + ",";
            tempString += commentStatuses[i] + ",";
        }
        tempString += " ";
        prefsEditor.putString("sNotes" + classId + exportName, tempString);
        prefsEditor.commit();
    }

    public void buildNoteList() {
        int counter = 0;
        int year = 0, day = 0;
        DateTextHelper dateHelper = new DateTextHelper();
        bodyLayout.removeAllViews();
        // The day-group rows are reused, so their old children are removed before notes are
        // re-added.
        for (int i = 0; i < maxNotes; i++) {
            rowLayouts2[i].removeAllViews();
        }
        if (nextIndex > 0) bodyLayout.setVisibility(View.VISIBLE);
        else bodyLayout.setVisibility(View.GONE);
        int p = 0, c = 0;
        Calendar calendar = null;
        for (int i = p; i < nextIndex; i++)
            if (classFilter.equals("All") || (timestamps[i] >= rangeStart && timestamps[i] <= rangeEnd)) {
                // Stored note text uses "*!" for commas, since commas separate saved fields, and
                // "|" for line breaks. Both are turned back for display.
                gradeViews2[i].setText(noteTexts2[i].replace("*!", ",").replace("|", "\n"));
                if (colorByStatus)
                    if (commentStatuses[i].equals("N"))
                        gradeViews2[i].setTextColor(ContextColors.getColor(this, R.color.progReportNegativeComment));
                    else if (commentStatuses[i].equals("P"))
                        gradeViews2[i].setTextColor(Color.rgb(100, 178, 100));
                    else gradeViews2[i].setTextColor(ContextColors.getColor(this, R.color.sectionDivider));
                else
                    gradeViews2[i].setTextColor(ContextColors.getColor(this, R.color.sectionDivider));
                // The first shown note always opens the first day group, with no spacer above it.
                if (c == 0) {
                    c++;
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timestamps[i]);
                    year = calendar.get(Calendar.YEAR);
                    day = calendar.get(Calendar.DAY_OF_YEAR);
                    countViews[i].setText(dateHelper.formatDate(this, timestamps[i]) + " " + dateHelper.formatDay(this, timestamps[i]));
                    rowLayouts2[counter].addView(countViews[i]);
                    rowLayouts2[counter].addView(rowLayouts[i]);
                    bodyLayout.addView(rowLayouts2[counter]);
                } else {
                    Calendar calendar_ = Calendar.getInstance();
                    calendar_.setTimeInMillis(timestamps[i]);
                    int year_ = calendar_.get(Calendar.YEAR);
                    int day_ = calendar_.get(Calendar.DAY_OF_YEAR);
                    // Both year and day-of-year are compared, because day-of-year alone repeats
                    // across years. Notes are expected in date order, so same-day notes are
                    // adjacent and share one row group.
                    if (!((year_ == year) && (day_ == day))) {
                        day = day_;
                        year = year_;
                        TextView gap = new TextView(this);
                        gap.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        gap.setText(" ");
                        bodyLayout.addView(gap);
                        countViews[i].setText(dateHelper.formatDate(this, timestamps[i]) + " " + dateHelper.formatDay(this, timestamps[i]));
                        counter++;
                        rowLayouts2[counter].addView(countViews[i]);
                        rowLayouts2[counter].addView(rowLayouts[i]);
                        bodyLayout.addView(rowLayouts2[counter]);
                    } else {
                        rowLayouts2[counter].addView(rowLayouts[i]);
                    }
                }
            }
        TextView gap = new TextView(this);
        // A 50 dp blank space follows the last note group.
        gap.setHeight((int) (density * 50));
        bodyLayout.addView(gap);
        refreshView();
    }

    public void showEditDialog(final String type) {
        String[] select = {getString(R.string.entirePage), getString(R.string.visibleArea)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.shareProgReport) + firstNames[selectedIndex2] + " " + lastNames[selectedIndex2]);
        builder.setItems(select, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Option 0 exports the entire page and option 1 only the visible area.
                switch (which) {
                    case 0:
                        exportPdf(type);
                        break;
                    case 1:
                        generatePdf(type);
                        break;
                }
            }
        });
        builder.create().show();
    }

    public void updateGradeLegend() {
        // Only the five legend buckets are cleared and used. Bucket 0 is the lowest band and
        // bucket 4 the highest.
        for (int i = 0; i < 5; i++) gradeCounts[i] = 0;
        double d;
        for (int i = 0; i < studentCount; i++) {
            if ((classFilter.equals("All")) || (timestamps2[i] >= rangeStart && timestamps2[i] <= rangeEnd)) {
                // Blank and EXEMPT scores are left out of every bucket.
                if ((assignmentScores[i].equals("")) || (assignmentScores[i].equals("EXEMPT"))) {
                    continue;
                }
                if ((assignmentScores[i].equals("MISSING")) || (assignmentScores[i].equals("ABSENT"))) {
                    // MISSING and ABSENT count as lowest-band only for percentage grading. With
                    // recorded events they are not counted.
                    if (!hasRecordedEvents) gradeCounts[0]++;
                } else {
                    if (hasRecordedEvents) {
                        for (int j = 0; j < 5; j++)
                            if (assignmentScores[i].equals("S" + (j + 1))) gradeCounts[4 - j]++;
                    } else {
                        GradeCalculator gc = new GradeCalculator();
                        d = gc.getPercentage(this, assignmentScores[i], maxScores[i], classId);
                        // The gradeCutoffs are read as descending, with [0] the highest. With
                        // cutoffs {90, 80, 70, 60}, a 65% score lands in bucket 1.
                        if (d < gradeCutoffs[3]) gradeCounts[0]++;
                        else if (d < gradeCutoffs[2]) gradeCounts[1]++;
                        else if (d < gradeCutoffs[1]) gradeCounts[2]++;
                        else if (d < gradeCutoffs[0]) gradeCounts[3]++;
                        else gradeCounts[4]++;
                    }
                }
            }
        }
        chartContainer.removeAllViews();
        TextView[] gradeLabels = new TextView[12];
        int height = (int) (45 * density);
        for (int i = 0; i < 5; i++) {
            gradeLabels[i] = new TextView(this);
            gradeLabels[i].setPadding(paddingUnit, 0, paddingUnit, 0);
            gradeLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            gradeLabels[i].setGravity(Gravity.CENTER);
            gradeLabels[i].setHeight(height);
            gradeLabels[i].setBackgroundResource(R.drawable.box);
            gradeLabels[i].setTextColor(Color.WHITE);
            // The mask drops the alpha byte, so parseColor yields an opaque colour. MULTIPLY then
            // tints the box drawable with it.
            String colorString = String.format("#%06X", (0xFFFFFF & this.eventStyles[4 - i]));
            gradeLabels[i].getBackground().setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.MULTIPLY);
            if (hasRecordedEvents) {
                gradeLabels[i].setText("     " + eventLabels2[4 - i] + "     \n" + gradeCounts[i]);
                // Event buckets whose label is blank are not shown in the legend.
                if (!eventLabels2[4 - i].equals("")) chartContainer.addView(gradeLabels[i]);
            } else {
                if (i == 0) gradeLabels[i].setText("   <" + gradeCutoffs[3] + "%   \n" + gradeCounts[i]);
                else if (i == 4)
                    gradeLabels[i].setText("  >=" + gradeCutoffs[0] + "%  \n" + gradeCounts[i]);
                else
                    gradeLabels[i].setText("  " + gradeCutoffs[4 - i] + "-" + gradeCutoffs[3 - i] + "%  \n" + gradeCounts[i]);
                chartContainer.addView(gradeLabels[i]);
            }
        }
    }
}
