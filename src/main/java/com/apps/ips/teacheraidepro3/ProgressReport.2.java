package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import java.util.Calendar;
import app.backup.DateTextHelper;
import app.backup.GradeCalculator;

public class ProgressReport extends AppCompatActivity {
    /**
     * Field initializers run in textual order, so this must stay above every array sized by it, or
     * those arrays would be created with length 0.
     */
    public int maxEntries = 200;  // capacity of the per-entry arrays
    public int screenWidth;
    public int screenHeightDp;
    public float density;
    public String[] eventLabels = new String[5];
    public int[] eventColors = new int[5];
    public int paddingUnit;
    public int availableHeight;
    public int availableWidth;
    public int classId;
    public int[] gradeCutoffs = new int[4];
    public int[] categoryWeights = new int[20];
    public boolean hasRecordedEvents;
    public boolean showAssignments;
    public boolean isBlank;
    public String classFilter;
    public LinearLayout chartContainer;
    public TextView summaryText;
    public LinearLayout headerLayout2;
    public LinearLayout bodyLayout;
    public String[] firstNames = new String[maxEntries];
    public String[] lastNames = new String[maxEntries];
    public String[] dates = new String[maxEntries];
    public String[] advisorNames = new String[maxEntries];
    public String[] categories = new String[10];
    public int studentCount;
    public boolean[] selectedFlags = new boolean[30];
    /**
     * Maps a display position to a data index. View arrays are indexed by position, data arrays by
     * entryOrder[position].
     */
    public int[] entryOrder = new int[maxEntries];
    public String[] assignmentCategories2 = new String[maxEntries];
    /**
     * Boxed values: a null element throws on unboxing when compared with rangeStart or rangeEnd.
     */
    public Long[] timestamps2 = new Long[maxEntries];
    public int[] maxScores = new int[maxEntries];
    public String[] assignmentDescriptions2 = new String[maxEntries];
    public String[] statusCodes = new String[maxEntries];
    public String[] assignmentComments = new String[maxEntries];
    public int[] gradeCounts = new int[10];
    public TextView[] gradeViews = new TextView[maxEntries];
    public TextView[] commentButtons = new TextView[maxEntries];
    public LinearLayout[] cardLayouts2 = new LinearLayout[maxEntries];
    public TextView[] dateViews2 = new TextView[maxEntries];
    public TextView[] cellTextViews = new TextView[maxEntries];
    public TextView[] descriptionViews = new TextView[maxEntries];
    public LinearLayout[] rowContainers = new LinearLayout[maxEntries];
    public long[] timestamps = new long[maxEntries];
    /**
     * Inclusive bounds for the date filter. They are ignored when classFilter is "All".
     */
    public long rangeStart = 0;
    public long rangeEnd = 0;
    public int assignmentCount = 0;
    /**
     * Per-assignment arrays hold at most 50 entries, independent of maxEntries.
     */
    public String[] assignmentTitles2 = new String[50];
    public String[] scoreTexts = new String[50];
    public double[] pointsEarned = new double[50];
    public String[] assignmentComments3 = new String[50];
    public double[] pointsPossible = new double[50];
    public String activeTab = "";
    public String market;
    public String reportString;
    public int selectedIndex;
    public int pendingPosition;
    public Calendar calendar;
    public SharedPreferences.Editor prefsEditor;
    public boolean emailPrimaryEnabled;
    public boolean includeHeader;
    public boolean includeAttendanceLegend;
    public boolean includeAttendance;
    public boolean includeAssignments;
    public boolean includeDescription;
    public boolean includeCharts;
    public boolean includeStudentNotes;

    /**
     * Moves the header down at half the scroll speed and fades it out over the first
     * maxScrollOffset pixels.
     */
    public class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * Read once, when the listener is constructed, so density must already be set by then.
         */
        public int maxScrollOffset = (int) (150 * density);

        @Override
        public void onScrollChanged() {
            // Clamped to [0, maxScrollOffset] so overscroll cannot push alpha above 1 or below 0.
            int scrollY = scrollView.getScrollY();
            scrollY = Math.max(scrollY, 0);
            scrollY = Math.min(scrollY, maxScrollOffset);
            headerLayout2.setTranslationY(scrollY / 2);
            // Example at density 2: max 300 px, scrollY 150 gives translation 75 and alpha 0.5.
            float progress = (float) scrollY / maxScrollOffset;
            headerLayout2.setAlpha(1.0f - progress);
        }
    }

    /**
     * Rebuilds the bar chart in headerLayout2, one bar per entry inside the date range. The order
     * follows entryOrder.
     */
    public void buildChart() {
        int barWidthUnits = (int) (30 * density);
        int chartHeight = (int) (120 * density);
        // This also detaches chartContainer, so re-adding it at the end does not fail for a view
        // that already has a parent.
        headerLayout2.removeAllViews();
        int count = 0;
        // The first pass only counts, to size dataValues. The second pass must use the same
        // filter, so dataIndex ends equal to count.
        for (int i = 0; i < studentCount; i++) {
            if (!classFilter.equals("All") && (timestamps2[entryOrder[i]] < rangeStart || timestamps2[entryOrder[i]] > rangeEnd)) {
            } else {
                count++;
            }
        }
        if (count > 0) {
            headerLayout2.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.VISIBLE);
            int[] dataValues = new int[count];
            int dataIndex = 0;
            for (int i = 0; i < studentCount; i++) {
                if (!classFilter.equals("All") && (timestamps2[entryOrder[i]] < rangeStart || timestamps2[entryOrder[i]] > rangeEnd)) {
                } else {
                    // An empty or EXEMPT status gives a zero-height bar.
                    if (!statusCodes[entryOrder[i]].equals("") && !statusCodes[entryOrder[i]].equals("EXEMPT")) {
                        if (statusCodes[entryOrder[i]].equals("MISSING") || statusCodes[entryOrder[i]].equals("ABSENT")) {
                            // MISSING and ABSENT get a fixed short bar of 5 percent, so they stay
                            // visible.
                            dataValues[dataIndex] = 5;
                        } else {
                            // In event mode only the codes "S1" to "S5" map to a value. Any other
                            // code leaves the slot at Java's default of 0.
                            if (hasRecordedEvents) {
                                for (int rating = 0; rating < 5; rating++) {
                                    if (statusCodes[entryOrder[i]].equals("S" + (rating + 1))) {
                                        dataValues[dataIndex] = eventColors[rating];
                                    }
                                }
                            } else {
                                GradeCalculator calculator = new GradeCalculator();
                                // The fractional part of the grade is dropped here.
                                dataValues[dataIndex] = (int) calculator.getNumericGrade(this, statusCodes[entryOrder[i]], maxScores[entryOrder[i]], classId);
                            }
                        }
                    } else {
                        dataValues[dataIndex] = 0;
                    }
                    dataIndex++;
                }
            }
            int barSpacing = (int) (5 * density);
            int chartWidth;
            int barWidth;
            // On wide screens the chart gets half of availableHeight. If screenHeightDp is over
            // 650 it is 350dp tall. Otherwise the height is derived from availableWidth.
            if (screenWidth > 900) {
                if (screenHeightDp > 650) {
                    chartHeight = (int) (350 * density);
                } else {
                    chartHeight = availableWidth - (int) (390 * density);
                }
                chartWidth = availableHeight / 2 - paddingUnit * 9;
                // Width left after the 40dp label column and spacing on both sides of each bar,
                // split across bars. dataIndex is at least 1 here because count > 0.
                barWidth = (chartWidth - (int) (40 * density) - barSpacing * dataIndex * 2) / dataIndex;
                // If bars would be narrower than 5dp, spacing shrinks to 2dp and the width is
                // recomputed once.
                if (barWidth < (int) (5 * density)) {
                    barSpacing = (int) (2 * density);
                    barWidth = (chartWidth - (int) (40 * density) - barSpacing * dataIndex * 2) / dataIndex;
                }
            } else {
                chartWidth = availableHeight - paddingUnit * 7;
                barWidth = (chartWidth - (int) (40 * density) - barSpacing * dataIndex * 2) / dataIndex;
                if (barWidth < (int) (5 * density)) {
                    barSpacing = (int) (2 * density);
                    barWidth = (chartWidth - (int) (40 * density) - barSpacing * dataIndex * 2) / dataIndex;
                }
            }
            // Bars are never wider than 30dp. Example: chartWidth 1000 at density 2 with 10 bars
            // gives (1000 - 80 - 200) / 10 = 72, which is capped to 60.
            if (barWidth <= barWidthUnits) {
                barWidthUnits = barWidth;
            }
            LinearLayout chartWrapper = new LinearLayout(this);
            chartWrapper.setOrientation(LinearLayout.HORIZONTAL);
            chartWrapper.setGravity(Gravity.START | Gravity.BOTTOM);
            chartWrapper.setPadding(0, paddingUnit, 0, paddingUnit);
            LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(chartWidth, paddingUnit * 3 + chartHeight);
            chartWrapper.setLayoutParams(wrapperParams);
            int labelWidth = (int) (40 * density);
            LinearLayout labelLayout = new LinearLayout(this);
            labelLayout.setOrientation(LinearLayout.VERTICAL);
            labelLayout.setGravity(Gravity.START);
            labelLayout.setPadding(0, 0, paddingUnit, 0);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            labelLayout.setLayoutParams(labelParams);
            TextView zeroLabel = new TextView(this);
            zeroLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            zeroLabel.setGravity(Gravity.END | Gravity.BOTTOM);
            zeroLabel.setText("0%");
            // The three labels each take a third of the chart height. They are added top to
            // bottom, so 100% comes first.
            int labelHeight = chartHeight / 3;
            zeroLabel.setHeight(labelHeight);
            TextView fiftyLabel = new TextView(this);
            fiftyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            fiftyLabel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            fiftyLabel.setText("50%");
            fiftyLabel.setHeight(labelHeight);
            TextView fullLabel = new TextView(this);
            fullLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            fullLabel.setGravity(Gravity.END | Gravity.TOP);
            fullLabel.setText("100%");
            // The top label gets extra height equal to the wrapper's top padding, so it lines up
            // with the top of the bars.
            fullLabel.setHeight(labelHeight + paddingUnit);
            zeroLabel.setTextColor(ContextCompat.getColor(this, R.color.color_text));
            fiftyLabel.setTextColor(ContextCompat.getColor(this, R.color.color_text));
            fullLabel.setTextColor(ContextCompat.getColor(this, R.color.color_text));
            labelLayout.addView(fullLabel);
            labelLayout.addView(fiftyLabel);
            labelLayout.addView(zeroLabel);
            chartWrapper.addView(labelLayout);
            LinearLayout[] barGroups = new LinearLayout[count];
            TextView[] bars = new TextView[count];
            for (int i = 0; i < count; i++) {
                barGroups[i] = new LinearLayout(this);
                barGroups[i].setPadding(barSpacing, 0, barSpacing, paddingUnit);
                barGroups[i].setClipToPadding(false);
                bars[i] = new TextView(this);
                // Values are treated as percentages. Example: 75 with chartHeight 240 gives 180.
                // Multiplying before dividing keeps integer precision, and values above 100 exceed
                // the chart height.
                int barHeight = dataValues[i] * chartHeight / 100;
                bars[i].setHeight(barHeight);
                bars[i].setWidth(barWidthUnits);
                bars[i].setText(" ");
                bars[i].setElevation(5);
                if (hasRecordedEvents) {
                    // The color is matched by value. If two eventColors entries are equal, the
                    // later rating's color wins.
                    for (int rating = 0; rating < 5; rating++) {
                        if (dataValues[i] == eventColors[rating]) {
                            if (rating == 0) {
                                bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_sideMargin));
                            }
                            if (rating == 1) {
                                bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_paleMargin));
                            }
                            if (rating == 2) {
                                bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_headerBackground));
                            }
                            if (rating == 3) {
                                bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_background));
                            }
                            if (rating == 4) {
                                bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_alert));
                            }
                        }
                    }
                } else {
                    // Cutoffs are checked in index order and the first one met sets the color.
                    // Anything below gradeCutoffs[3] gets the alert color.
                    if (dataValues[i] >= gradeCutoffs[0]) {
                        bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_sideMargin));
                    } else if (dataValues[i] >= gradeCutoffs[1]) {
                        bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_paleMargin));
                    } else if (dataValues[i] >= gradeCutoffs[2]) {
                        bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_headerBackground));
                    } else if (dataValues[i] >= gradeCutoffs[3]) {
                        bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_background));
                    } else {
                        bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_alert));
                    }
                }
                barGroups[i].addView(bars[i]);
                chartWrapper.addView(barGroups[i]);
            }
            headerLayout2.addView(chartWrapper);
            LinearLayout spacer = new LinearLayout(this);
            spacer.setOrientation(LinearLayout.HORIZONTAL);
            spacer.setBackgroundColor(ContextCompat.getColor(this, R.color.color_divider));
            spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
            headerLayout2.addView(spacer);
            // chartContainer always sits below the bars and the divider.
            headerLayout2.addView(chartContainer);
        } else {
            // With no entries in range, both sections are hidden and only the no-data message
            // shows.
            summaryText.setText(getString(R.string.noData));
            headerLayout2.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
        }
    }

    // This method displays a menu for a specific row
    public void showRowMenu(View anchorView, final int rowNumber) {
        PopupMenu popupMenu = new PopupMenu(this, anchorView);

        popupMenu.getMenu().add(0, 0, 0, getString(R.string.changeDate));
        popupMenu.getMenu().add(0, 1, 0, getString(R.string.editOrAdd));
        popupMenu.getMenu().add(0, 2, 0, getString(R.string.delete));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Ids 0, 1 and 2 match the items added above.
                if (item.getItemId() == 0) {
                    activeTab = "notes";
                    // The tab and position are stored in fields so the date picker result can be
                    // applied to this row after the dialog closes.
                    pendingPosition = rowNumber;
                    // A timestamp of 0 means no date has been set. In that case the calendar keeps
                    // whatever value it already has.
                    if (timestamps[pendingPosition] != 0) {
                        calendar.setTimeInMillis(timestamps[pendingPosition]);
                    }
                    showDatePicker();
                }
                if (item.getItemId() == 1) {
                    showCommentDialog(false, rowNumber);
                }
                if (item.getItemId() == 2) {
                    removeNote(rowNumber);
                }
                // The click is always reported as handled, including for unknown ids.
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Rebuilds the body: an optional overview card, then one reused card per entry in range, each
     * followed by a spacer.
     */
    public void refreshReport() {
        DateTextHelper dateText = new DateTextHelper();
        // Detaches the reused cardLayouts2 views, so adding them again below does not fail.
        bodyLayout.removeAllViews();

        int count = 0;
        for (int i = 0; i < studentCount; i++) {
            // This count indexes timestamps2 directly, not through entryOrder.
            if (classFilter.equals("All") || (timestamps2[i] >= rangeStart && timestamps2[i] <= rangeEnd)) {
                count++;
            }
        }
        if (count > 0) {
            headerLayout2.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout2.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
        }
        // The overview card appears only in assignment mode without recorded events.
        if (showAssignments && !hasRecordedEvents) {
            // Both calls run before the loop that reads assignmentCount and the per-assignment
            // arrays.
            clearSelectedFlags();
            computeStatistics();
            LinearLayout cardLayout = new LinearLayout(this);
            cardLayout.setGravity(Gravity.CENTER);
            cardLayout.setOrientation(LinearLayout.VERTICAL);
            cardLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            cardLayout.setBackgroundResource(R.drawable.rounded_rectangle);
            cardLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.color_light_gray), PorterDuff.Mode.MULTIPLY);
            cardLayout.setElevation(5f);
            TextView headerText = new TextView(this);
            headerText.setTextSize(16);
            headerText.setGravity(Gravity.CENTER);
            headerText.setTextColor(ContextCompat.getColor(this, R.color.color_text));
            headerText.setText(getString(R.string.overview));
            headerText.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            cardLayout.addView(headerText);
            int col1Width = (int) (80 * density);
            int col0Width = (int) (160 * density);
            for (int i = 0; i < assignmentCount; i++) {
                int scoreValue;
                // In blank mode, scoreTexts holds the scale an assignment is shown out of.
                // Unparsable text leaves it at 0, which shows as "(0%)".
                if (isBlank) {
                    scoreValue = 0;
                    try {
                        scoreValue = Integer.parseInt(scoreTexts[i]);
                    } catch (java.lang.NumberFormatException ex) {
                    }
                } else {
                    // Outside blank mode, a factor of 1 shows raw earned and possible points.
                    scoreValue = 1;
                }
                LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER);
                TextView labelView = new TextView(this);
                labelView.setTextSize(14);
                labelView.setWidth(col0Width);
                labelView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
                if (isBlank) {
                    labelView.setText(assignmentTitles2[i] + " (" + scoreValue + "%)");
                } else {
                    labelView.setText(assignmentTitles2[i]);
                }
                labelView.setPadding(2 * paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                rowLayout.addView(labelView);
                // -1 marks an assignment with no possible points. It shows "N/A" with an empty
                // comment column, and no division is done.
                if (pointsPossible[i] == -1) {
                    TextView possibleView = new TextView(this);
                    possibleView.setTextSize(14);
                    possibleView.setWidth(col1Width);
                    possibleView.setPadding(2 * paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                    possibleView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
                    possibleView.setText("N/A");
                    TextView dateView = new TextView(this);
                    dateView.setTextSize(14);
                    dateView.setWidth(col1Width);
                    dateView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
                    dateView.setText("");
                    dateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                    rowLayout.addView(possibleView);
                    rowLayout.addView(dateView);
                } else {
                    TextView possibleView = new TextView(this);
                    possibleView.setTextSize(14);
                    possibleView.setWidth(col1Width);
                    possibleView.setPadding(2 * paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                    possibleView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
                    if (isBlank) {
                        // Rescales earned points to scoreValue. Example: 8 of 10 with scoreValue
                        // 20 shows "16/20". A possible value of 0 gives an infinite or NaN double
                        // here, not an exception.
                        possibleView.setText(formatDecimal(pointsEarned[i] * scoreValue / pointsPossible[i]) + "/" + scoreValue);
                    } else {
                        possibleView.setText(formatDecimal(scoreValue * pointsEarned[i]) + "/" + formatScore((float) pointsPossible[i]));
                    }
                    TextView dateView = new TextView(this);
                    dateView.setTextSize(14);
                    dateView.setWidth(col1Width);
                    dateView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
                    dateView.setText(assignmentComments3[i]);
                    dateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                    rowLayout.addView(possibleView);
                    rowLayout.addView(dateView);
                }
                cardLayout.addView(rowLayout);
            }
            bodyLayout.addView(cardLayout);
            TextView spacer = new TextView(this);
            spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            spacer.setText(" ");
            bodyLayout.addView(spacer);
        }
        for (int i = 0; i < studentCount; i++) {
            // Inclusive range test. Data is read through entryOrder[i], while views are indexed by
            // i.
            if (classFilter.equals("All") || (timestamps2[entryOrder[i]] >= rangeStart && timestamps2[entryOrder[i]] <= rangeEnd)) {
                dateViews2[i].setText(dateText.formatDate(this, timestamps2[entryOrder[i]]) + " " + dateText.formatTime(this, timestamps2[entryOrder[i]]));
                // Stored text uses "*!" in place of commas. It is turned back into commas only for
                // display.
                cellTextViews[i].setText(assignmentCategories2[entryOrder[i]].replace("*!", ","));
                if (showAssignments) {
                    // An empty description, or one equal to the grade_gc string, shows the
                    // no-tasks placeholder in the note color.
                    if (!assignmentDescriptions2[entryOrder[i]].equals("") && !assignmentDescriptions2[entryOrder[i]].equals(getString(R.string.grade_gc))) {
                        descriptionViews[i].setText(assignmentDescriptions2[entryOrder[i]]);
                        descriptionViews[i].setTextColor(ContextCompat.getColor(this, R.color.color_title));
                    } else {
                        descriptionViews[i].setText(getString(R.string.no_Tasks));
                        descriptionViews[i].setTextColor(ContextCompat.getColor(this, R.color.color_note));
                    }
                } else {
                    // The text is cleared explicitly because these views are reused between
                    // refreshes.
                    descriptionViews[i].setText("");
                    descriptionViews[i].setTextColor(ContextCompat.getColor(this, R.color.color_title));
                }
                // Receives the display position, not the data index.
                updateScoreCell(i);
                // An empty comment shows an italic prompt in button color. A saved comment shows
                // in the normal title style.
                if (assignmentComments[entryOrder[i]].equals("")) {
                    commentButtons[i].setText(getString(R.string.enter_note));
                    commentButtons[i].setTypeface(null, Typeface.ITALIC);
                    commentButtons[i].setTextColor(ContextCompat.getColor(this, R.color.color_button));
                } else {
                    commentButtons[i].setText(assignmentComments[entryOrder[i]].replace("*!", ","));
                    commentButtons[i].setTypeface(null, Typeface.NORMAL);
                    commentButtons[i].setTextColor(ContextCompat.getColor(this, R.color.color_title));
                }
                // A new spacer is made each time. Only the cards are reused.
                TextView spacer = new TextView(this);
                spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                spacer.setText(" ");
                bodyLayout.addView(cardLayouts2[i]);
                bodyLayout.addView(spacer);
            }
        }
    }

    // Dialog for choosing which sections the report includes
    public void showHeaderOptions() {
        AlertDialog.Builder optionsBuilder = new AlertDialog.Builder(this);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        // The row order is fixed. Indexes 0 to 6 must map to the same flags when filling the boxes
        // and when saving.
        int optionCount = 7;
        LinearLayout[] rowLayouts = new LinearLayout[optionCount];
        TextView[] rowViews = new TextView[optionCount];
        final CheckBox[] checkBoxes = new CheckBox[optionCount];
        for (int i = 0; i < optionCount; i++) {
            rowLayouts[i] = new LinearLayout(this);
            rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            rowLayouts[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            rowViews[i] = new TextView(this);
            rowViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            checkBoxes[i] = new CheckBox(this);
            rowLayouts[i].addView(checkBoxes[i]);
            rowLayouts[i].addView(rowViews[i]);
            layout.addView(rowLayouts[i]);
        }
        TextView headerText = new TextView(this);
        headerText.setText(getString(R.string.header).toUpperCase());
        headerText.setTextSize(16);
        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setTextColor(ContextCompat.getColor(this, R.color.color_menuText));
        headerText.setPadding(3 * paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header label opens header settings and passes the screen density as
                // "scale".
                Intent nextScreen = new Intent(ProgressReport.this, SettingsPDFHeader.class);
                nextScreen.putExtra("scale", density);
                startActivity(nextScreen);
            }
        });
        rowLayouts[0].addView(headerText);
        rowViews[0].setText(getString(R.string.option_headerTitle));
        rowViews[1].setText(getString(R.string.option_attendanceKey));
        rowViews[2].setText(getString(R.string.attendance));
        rowViews[3].setText(getString(R.string.grade_assignments));
        rowViews[4].setText(getString(R.string.option_description));
        // The description row is indented further than the other rows.
        rowLayouts[4].setPadding(3 * paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        rowViews[5].setText(getString(R.string.option_charts));
        rowViews[6].setText(getString(R.string.option_notes));
        if (includeHeader) {
            checkBoxes[0].setChecked(true);
        } else {
            checkBoxes[0].setChecked(false);
        }
        if (includeAttendanceLegend) {
            checkBoxes[1].setChecked(true);
        } else {
            checkBoxes[1].setChecked(false);
        }
        if (includeAttendance) {
            checkBoxes[2].setChecked(true);
        } else {
            checkBoxes[2].setChecked(false);
        }
        if (includeAssignments) {
            checkBoxes[3].setChecked(true);
        } else {
            checkBoxes[3].setChecked(false);
        }
        if (includeDescription) {
            checkBoxes[4].setChecked(true);
        } else {
            checkBoxes[4].setChecked(false);
        }
        if (includeCharts) {
            checkBoxes[5].setChecked(true);
        } else {
            checkBoxes[5].setChecked(false);
        }
        if (includeStudentNotes) {
            checkBoxes[6].setChecked(true);
        } else {
            checkBoxes[6].setChecked(false);
        }
        scrollView.addView(layout);
        optionsBuilder.setTitle(getString(R.string.what_to_include));
        optionsBuilder.setView(scrollView);
        // The flags change only on save, so cancelling leaves both the fields and the stored
        // preferences as they were.
        optionsBuilder.setPositiveButton(getString(R.string.dialogSave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (checkBoxes[0].isChecked()) {
                    includeHeader = true;
                } else {
                    includeHeader = false;
                }
                if (checkBoxes[1].isChecked()) {
                    includeAttendanceLegend = true;
                } else {
                    includeAttendanceLegend = false;
                }
                if (checkBoxes[2].isChecked()) {
                    includeAttendance = true;
                } else {
                    includeAttendance = false;
                }
                if (checkBoxes[3].isChecked()) {
                    includeAssignments = true;
                } else {
                    includeAssignments = false;
                }
                if (checkBoxes[4].isChecked()) {
                    includeDescription = true;
                } else {
                    includeDescription = false;
                }
                if (checkBoxes[5].isChecked()) {
                    includeCharts = true;
                } else {
                    includeCharts = false;
                }
                if (checkBoxes[6].isChecked()) {
                    includeStudentNotes = true;
                } else {
                    includeStudentNotes = false;
                }
                prefsEditor.putBoolean("reportIncludeHeader", includeHeader);
                prefsEditor.putBoolean("reportIncludeAttendanceLegend", includeAttendanceLegend);
                prefsEditor.putBoolean("reportIncludeAttendance", includeAttendance);
                prefsEditor.putBoolean("reportIncludeAssignments", includeAssignments);
                prefsEditor.putBoolean("reportIncludeDescription", includeDescription);
                prefsEditor.putBoolean("reportIncludeStudentNotes", includeStudentNotes);
                prefsEditor.putBoolean("reportIncludeCharts", includeCharts);
                // commit() writes synchronously, so the new values are stored before the dialog
                // finishes closing.
                prefsEditor.commit();
            }
        });
        optionsBuilder.setNegativeButton(getString(R.string.dialogCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        optionsBuilder.show();
    }

}
