package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.backup.GradeCalculator;

/**
 * Activity that turns the parallel per-class arrays into progress-report charts. Only the first
 * assignmentCount, dateCount or entryCount slots of each 200-slot array hold data. A classFilter
 * of "All" disables the date-range filter everywhere.
 */
public class ProgressReport extends AppCompatActivity {
    public float density;
    public int screenWidth;
    public LinearLayout actionPanel;
    public String classFilter;
    public int screenHeight;
    public SharedPreferences.Editor prefsEditor;
    public boolean workingDaysOnly;
    public int classId;
    public int entryCount;
    public boolean includeDescription;
    public TypedValue typedValue;
    public boolean hidePercent;
    public int maxDates = 200;
    public int maxEntries = 200;
    public final String[] categoryCodes = { "P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4" };
    public String[] categoryLabels = new String[12];
    public boolean[] categoryAbsent = new boolean[12];
    public boolean[] categoryExcluded = new boolean[12];
    public int[] categoryColors = new int[12];
    public String[] standardLabels = new String[5];
    public int[] standardScores = new int[5];
    public int[] standardColors = new int[5];
    public int[] gradeCutoffs = new int[4];
    public String[] advisorNames = new String[200];
    public String[] attendanceEntries = new String[200];
    public TextView[] commentButtons = new TextView[200];
    public String[] courseNames = new String[20];
    public long[] timestamps = new long[200];
    public int dateCount = 0;
    public Long[] entryDates = new Long[200];
    public String[] attendanceStatuses = new String[200];
    public int assignmentCount = 0;
    public Long[] assignmentDates = new Long[200];
    public int[] assignmentPoints = new int[200];
    public String[] assignmentGrades = new String[200];
    public String exportName = "";
    public boolean needsRefresh = false;
    public long rangeStart = 0L;
    public long rangeEnd = 0L;
    public String reportName = "";

    /**
     * Draws one bar per in-range assignment, plus a legend counting grades per band, offscreen
     * into a 900x370 px bitmap. Returns null when no assignment is in range, so callers must
     * handle null.
     */
    public Bitmap renderBarChart(int maxScore) {
        int matchedCount = 0;
        for (int i = 0; i < assignmentCount; i++) {
            // The range check is inclusive at both ends. With classFilter "All", every assignment
            // counts regardless of its date.
            if (classFilter.equals("All") || assignmentDates[i] >= rangeStart && assignmentDates[i] <= rangeEnd) {
                matchedCount++;
            }
        }
        // This early return guarantees validCount is at least 1 further down, which keeps the
        // width division from dividing by zero.
        if (matchedCount <= 0) {
            return null;
        }
        LinearLayout chartWrapper = new LinearLayout(this);
        chartWrapper.setOrientation(LinearLayout.VERTICAL);
        chartWrapper.setBackgroundResource(R.drawable.border_rounded);
        // Masking off the alpha byte makes the hex string six digits, e.g. rgb(240,240,240) gives
        // "#F0F0F0". The parsed color is therefore opaque before it tints the rounded border with
        // MULTIPLY.
        int overlayColor = Color.rgb(240, 240, 240) & 0xFF_FF_FF;
        String overlayHex = String.format("#%06X", overlayColor);
        Drawable chartBackground = chartWrapper.getBackground();
        chartBackground.setColorFilter(Color.parseColor(overlayHex), PorterDuff.Mode.MULTIPLY);
        TextView chartTitle = new TextView(this);
        String titleLabel = "                    " + getString(R.string.score_chart_title);
        chartTitle.setText(titleLabel);
        chartTitle.setTextColor(Color.rgb(30, 30, 30));
        chartTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        chartTitle.setHeight(50);
        chartWrapper.addView(chartTitle);
        LinearLayout scrollRow = new LinearLayout(this);
        scrollRow.setOrientation(LinearLayout.HORIZONTAL);
        scrollRow.setGravity(Gravity.BOTTOM | Gravity.START);
        scrollRow.setPadding(0, 10, 0, 10);
        // Sized for every assignment, but filled compactly from index 0 in the same order as the
        // bar loop below. Entry barIndex therefore belongs to the barIndex-th in-range assignment.
        int[] scoreBuckets = new int[assignmentCount];
        int validCount = 0;
        for (int i = 0; i < assignmentCount; i++) {
            boolean isValid = true;
            if (!classFilter.equals("All")) {
                if (assignmentDates[i] < rangeStart || assignmentDates[i] > rangeEnd) {
                    isValid = false;
                }
            }
            if (!isValid) {
                continue;
            }
            // Blank and EXEMPT grades get a zero-height bar. MISSING and ABSENT get 5, so they
            // still show as a 10 px stub.
            if (assignmentGrades[i].equals("") || assignmentGrades[i].equals("EXEMPT")) {
                scoreBuckets[validCount] = 0;
            } else if (assignmentGrades[i].equals("MISSING") || assignmentGrades[i].equals("ABSENT")) {
                scoreBuckets[validCount] = 5;
            } else {
                if (hidePercent) {
                    // Standards-based grades are stored as "S1".."S5"
                    for (int g = 0; g < 5; g++) {
                        if (assignmentGrades[i].equals("S" + (g + 1))) {
                            scoreBuckets[validCount] = standardScores[g];
                        }
                    }
                } else {
                    // The numeric grade is truncated to an int here, so 89.9 becomes 89 for bar
                    // height and color.
                    scoreBuckets[validCount] = (int) (new GradeCalculator()).getNumericGrade(this, assignmentGrades[i], assignmentPoints[i], maxScore);
                }
            }
            validCount++;
        }
        // 900 px is shared among the bars, with 10 px per bar reserved for the 5 px margins on
        // each side. For example, 20 bars give (900-200)/20 = 35, which is then capped at 30.
        int chartWidth = 900 - validCount * 10;
        chartWidth = chartWidth / validCount;
        int barMargin = 5;
        // When bars get too thin, margins shrink to 2 px each. For example, 90 bars give
        // (900-900)/90 = 0, which falls back to (900-360)/90 = 6 px.
        if (chartWidth < 5) {
            int redistributed = 900;
            redistributed = redistributed - validCount * 4;
            chartWidth = redistributed / validCount;
            barMargin = 2;
        }
        // The cap keeps a handful of bars from turning into wide blocks.
        if (chartWidth > 30) {
            chartWidth = 30;
        }
        LinearLayout axisColumn = new LinearLayout(this);
        axisColumn.setOrientation(LinearLayout.VERTICAL);
        axisColumn.setPadding(5, 0, 5, 0);
        TextView label0 = new TextView(this);
        label0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label0.setTextColor(Color.rgb(30, 30, 30));
        label0.setGravity(Gravity.BOTTOM);
        label0.setText("  0%");
        // The three label heights add up to 203 px, so the axis spans about the same height as a
        // full 200 px bar.
        label0.setHeight(66);
        TextView label50 = new TextView(this);
        label50.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label50.setTextColor(Color.rgb(30, 30, 30));
        label50.setGravity(Gravity.CENTER);
        label50.setText("50%");
        label50.setHeight(66);
        TextView label100 = new TextView(this);
        label100.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label100.setTextColor(Color.rgb(30, 30, 30));
        label100.setGravity(Gravity.TOP);
        label100.setText("100%");
        label100.setHeight(71);
        // Labels are added top-down, so 100% must come first.
        axisColumn.addView(label100);
        axisColumn.addView(label50);
        axisColumn.addView(label0);
        scrollRow.addView(axisColumn);
        LinearLayout[] barWrappers = new LinearLayout[validCount];
        TextView[] bars = new TextView[validCount];
        int barIndex = 0;
        for (int i = 0; i < assignmentCount; i++) {
            boolean isValid = true;
            if (!classFilter.equals("All")) {
                if (assignmentDates[i] < rangeStart || assignmentDates[i] > rangeEnd) {
                    isValid = false;
                }
            }
            if (!isValid) {
                continue;
            }
            barWrappers[barIndex] = new LinearLayout(this);
            barWrappers[barIndex].setPadding(barMargin, 0, barMargin, 5);
            barWrappers[barIndex].setClipToPadding(false);
            bars[barIndex] = new TextView(this);
            // 100% maps to 200 px. For example, a score of 85 gives a 170 px bar.
            int barHeight = 200 * scoreBuckets[barIndex] / 100;
            bars[barIndex].setHeight(barHeight);
            bars[barIndex].setWidth(chartWidth);
            bars[barIndex].setText(" ");
            bars[barIndex].setElevation(5);
            int barBg;
            // Standards bars are colored by which standardScores entry equals the bucket value,
            // green for S1 through red for S5. If two standards share a score, the later one wins.
            // If none match, the bar has no background color.
            if (hidePercent) {
                for (int g = 0; g < 5; g++) {
                    if (scoreBuckets[barIndex] == standardScores[g]) {
                        if (g == 0) {
                            barBg = ContextCompat.getColor(this, R.color.green);
                            bars[barIndex].setBackgroundColor(barBg);
                        }
                        if (g == 1) {
                            barBg = ContextCompat.getColor(this, R.color.lightgreen);
                            bars[barIndex].setBackgroundColor(barBg);
                        }
                        if (g == 2) {
                            barBg = ContextCompat.getColor(this, R.color.mustard);
                            bars[barIndex].setBackgroundColor(barBg);
                        }
                        if (g == 3) {
                            barBg = ContextCompat.getColor(this, R.color.lightred);
                            bars[barIndex].setBackgroundColor(barBg);
                        }
                        if (g == 4) {
                            barBg = ContextCompat.getColor(this, R.color.red);
                            bars[barIndex].setBackgroundColor(barBg);
                        }
                    }
                }
            } else {
                // gradeCutoffs must be descending, [0] highest. With cutoffs 90,80,70,60, a score
                // of 85 is light green and a score of 59 is red.
                if (scoreBuckets[barIndex] >= gradeCutoffs[0]) {
                    barBg = ContextCompat.getColor(this, R.color.green);
                    bars[barIndex].setBackgroundColor(barBg);
                } else if (scoreBuckets[barIndex] >= gradeCutoffs[1]) {
                    barBg = ContextCompat.getColor(this, R.color.lightgreen);
                    bars[barIndex].setBackgroundColor(barBg);
                } else if (scoreBuckets[barIndex] >= gradeCutoffs[2]) {
                    barBg = ContextCompat.getColor(this, R.color.mustard);
                    bars[barIndex].setBackgroundColor(barBg);
                } else if (scoreBuckets[barIndex] >= gradeCutoffs[3]) {
                    barBg = ContextCompat.getColor(this, R.color.lightred);
                    bars[barIndex].setBackgroundColor(barBg);
                } else {
                    barBg = ContextCompat.getColor(this, R.color.red);
                    bars[barIndex].setBackgroundColor(barBg);
                }
            }
            barWrappers[barIndex].addView(bars[barIndex]);
            scrollRow.addView(barWrappers[barIndex]);
            barIndex++;
            Log.e("TAPRO33", "add bar" + barIndex + " " + chartWidth);
        }
        LinearLayout baseline = new LinearLayout(this);
        baseline.setOrientation(LinearLayout.HORIZONTAL);
        int lineColor = Color.rgb(30, 30, 30);
        baseline.setBackgroundColor(lineColor);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        baseline.setLayoutParams(lineParams);
        // Tallies per grade band, index 0 is the lowest band
        int[] gradeBuckets = new int[5];
        for (int b = 0; b < 5; b++) {
            gradeBuckets[b] = 0;
        }
        for (int c = 0; c < assignmentCount; c++) {
            boolean inRange = classFilter.equals("All") || assignmentDates[c] >= rangeStart && assignmentDates[c] <= rangeEnd;
            // Blank and EXEMPT grades still get a bar above, but they are left out of the legend
            // counts.
            if (!inRange || assignmentGrades[c].equals("") || assignmentGrades[c].equals("EXEMPT")) {
                continue;
            }
            if (assignmentGrades[c].equals("MISSING") || assignmentGrades[c].equals("ABSENT")) {
                gradeBuckets[0]++;
            } else if (hidePercent) {
                for (int g = 0; g < 5; g++) {
                    if (assignmentGrades[c].equals("S" + (g + 1))) {
                        // S1 is the best standard, so it lands in the highest band, index 4.
                        gradeBuckets[4 - g]++;
                    }
                }
            } else {
                double rawScore = new GradeCalculator().getNumericGrade(this, assignmentGrades[c], assignmentPoints[c], maxScore);
                // These bands use the same cutoffs as the bar colors, but compare the untruncated
                // score.
                if (rawScore < gradeCutoffs[3]) {
                    gradeBuckets[0]++;
                } else if (rawScore < gradeCutoffs[2]) {
                    gradeBuckets[1]++;
                } else if (rawScore < gradeCutoffs[1]) {
                    gradeBuckets[2]++;
                } else if (rawScore < gradeCutoffs[0]) {
                    gradeBuckets[3]++;
                } else {
                    gradeBuckets[4]++;
                }
            }
        }
        LinearLayout legendRow = new LinearLayout(this);
        legendRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams legendParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 70);
        legendRow.setLayoutParams(legendParams);
        TextView[] legendLabels = new TextView[12];
        // 50 dp converted to pixels for this screen.
        int labelHeight = (int) (density * 50.0F);
        TextView legendPad = new TextView(this);
        legendPad.setText("");
        legendPad.setWidth(60);
        legendPad.setTextSize(6);
        legendRow.addView(legendPad);
        for (int i = 0; i < 5; i++) {
            if (gradeBuckets[i] > 0) {
                legendLabels[i] = new TextView(this);
                legendLabels[i].setPadding(5, 0, 5, 0);
                legendLabels[i].setTextColor(Color.WHITE);
                legendLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                legendLabels[i].setGravity(Gravity.CENTER);
                legendLabels[i].setHeight(labelHeight);
                legendLabels[i].setBackgroundResource(R.drawable.border_rounded);
                // The swatch is read reversed, so band 4 (best) uses standardColors[0], matching
                // the S1-to-green order of the bars.
                int swatch = standardColors[4 - i] & 0xFF_FF_FF;
                String swatchHex = String.format("#%06X", swatch);
                Drawable legendBg = legendLabels[i].getBackground();
                legendBg.setColorFilter(Color.parseColor(swatchHex), PorterDuff.Mode.MULTIPLY);
                if (hidePercent) {
                    String legendText = " " + standardLabels[4 - i] + " " + gradeBuckets[i] + " ";
                    legendLabels[i].setText(legendText);
                    // A standard with a blank label is counted but gets no legend entry.
                    if (!standardLabels[4 - i].equals("")) {
                        legendRow.addView(legendLabels[i]);
                    }
                } else {
                    if (i == 0) {
                        // With cutoffs 90,80,70,60 the legend reads "<60%", "60-70%", "70-80%",
                        // "80-90%" and ">=90%" for bands 0 through 4.
                        String rangeText = "  <" + gradeCutoffs[3] + "%  " + gradeBuckets[i] + " ";
                        legendLabels[i].setText(rangeText);
                    } else if (i == 4) {
                        String rangeText = "  >=" + gradeCutoffs[0] + "%  " + gradeBuckets[i] + " ";
                        legendLabels[i].setText(rangeText);
                    } else {
                        String rangeText = "  " + gradeCutoffs[4 - i] + "-" + gradeCutoffs[4 - i - 1] + "%  " + gradeBuckets[i];
                        legendLabels[i].setText(rangeText);
                    }
                    legendRow.addView(legendLabels[i]);
                }
            }
        }
        chartWrapper.addView(scrollRow);
        chartWrapper.addView(baseline);
        chartWrapper.addView(legendRow);
        // The view is never attached to a window, so it must be measured and laid out by hand at
        // exactly 900x370 px before it can be drawn.
        chartWrapper.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(370, View.MeasureSpec.EXACTLY));
        chartWrapper.layout(0, 0, chartWrapper.getMeasuredWidth(), chartWrapper.getMeasuredHeight());
        Bitmap chartBitmap = Bitmap.createBitmap(chartWrapper.getMeasuredWidth(), chartWrapper.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Filling with white first keeps the corners outside the rounded border from staying
        // transparent.
        chartBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(chartBitmap);
        chartWrapper.draw(canvas);
        return chartBitmap;
    }

    /**
     * Clears the pending-refresh flag and disables the action panel before redrawing.
     */
    public void resetReportView() {
        needsRefresh = false;
        actionPanel.setClickable(false);
        actionPanel.setBackgroundColor(Color.TRANSPARENT);
        refreshDisplay();
    }

    /**
     * Draws one bar per in-range attendance entry, colored by its status code, into a 900x370 px
     * bitmap. Returns null when no entry is in range.
     */
    public Bitmap renderCategoryChart() {
        int matchedCount = 0;
        for (int i = 0; i < dateCount; i++) {
            if (classFilter.equals("All") || entryDates[i] >= rangeStart && entryDates[i] <= rangeEnd) {
                matchedCount++;
            }
        }
        if (matchedCount <= 0) {
            return null;
        }
        LinearLayout chartWrapper = new LinearLayout(this);
        chartWrapper.setOrientation(LinearLayout.VERTICAL);
        chartWrapper.setBackgroundResource(R.drawable.border_rounded);
        int overlayColor = Color.rgb(240, 240, 240) & 0xFF_FF_FF;
        String overlayHex = String.format("#%06X", overlayColor);
        Drawable chartBackground = chartWrapper.getBackground();
        chartBackground.setColorFilter(Color.parseColor(overlayHex), PorterDuff.Mode.MULTIPLY);
        // This is sized by maxDates, so it only holds as many bars as maxDates allows.
        int[] barValues = new int[maxDates];
        int scoreCount = 0;
        int scoreSum = 0;
        int entryIndex = 0;
        // Each bar shows the running attendance percentage up to that entry
        for (int i = 0; i < dateCount; i++) {
            boolean isValid = true;
            if (!classFilter.equals("All")) {
                if (entryDates[i] < rangeStart || entryDates[i] > rangeEnd) {
                    isValid = false;
                }
            }
            if (!isValid) {
                continue;
            }
            // Only non-excluded codes count. A non-absent code adds 100 and an absent one adds 0.
            // For example, P, then an absent code, then P gives bars of 100, 50 and 66.
            for (int s = 0; s < 12; s++) {
                if (!categoryExcluded[s] && attendanceStatuses[i].equals(categoryCodes[s])) {
                    if (!categoryAbsent[s]) {
                        scoreSum += 100;
                    }
                    scoreCount++;
                }
            }
            // An entry with an excluded or unknown code leaves the sums unchanged, so its bar
            // repeats the previous running value.
            if (scoreCount > 0) {
                barValues[entryIndex] = scoreSum / scoreCount;
                // A 0% value is raised to 1 so the bar keeps a 2 px sliver and stays visible.
                if (barValues[entryIndex] == 0) {
                    barValues[entryIndex] = 1;
                }
            } else {
                barValues[entryIndex] = 1;
            }
            entryIndex++;
        }
        TextView chartTitle = new TextView(this);
        // The average equals the last running value, since scoreSum and scoreCount are never reset
        // between entries.
        if (scoreCount > 0) {
            int avgScore = scoreSum / scoreCount;
            String titleLabel = "     " + getString(R.string.category_chart_title) + ": " + getString(R.string.average_word) + " " + avgScore + "%";
            chartTitle.setText(titleLabel);
        } else {
            String titleLabel = "                    " + getString(R.string.category_chart_title);
            chartTitle.setText(titleLabel);
        }
        chartTitle.setTextColor(Color.rgb(30, 30, 30));
        chartTitle.setHeight(40);
        chartTitle.setAutoSizeTextTypeUniformWithConfiguration(12, 20, 1, TypedValue.COMPLEX_UNIT_SP);
        chartWrapper.addView(chartTitle);
        LinearLayout axisRow = new LinearLayout(this);
        axisRow.setOrientation(LinearLayout.HORIZONTAL);
        axisRow.setGravity(Gravity.BOTTOM | Gravity.START);
        axisRow.setPadding(0, 10, 0, 10);
        // entryIndex equals matchedCount here, which is at least 1, so the division is safe. The
        // widths follow the same scheme as renderBarChart.
        int chartWidth = 900 - entryIndex * 10;
        chartWidth = chartWidth / entryIndex;
        int barMargin = 5;
        if (chartWidth < 5) {
            int redistributed = 900;
            redistributed = redistributed - entryIndex * 4;
            chartWidth = redistributed / entryIndex;
            barMargin = 2;
        }
        if (chartWidth > 30) {
            chartWidth = 30;
        }
        LinearLayout axisColumn = new LinearLayout(this);
        axisColumn.setOrientation(LinearLayout.VERTICAL);
        axisColumn.setPadding(5, 0, 5, 0);
        TextView label0 = new TextView(this);
        label0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label0.setTextColor(Color.rgb(30, 30, 30));
        label0.setGravity(Gravity.BOTTOM);
        label0.setText("  0%");
        label0.setHeight(70);
        TextView label50 = new TextView(this);
        label50.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label50.setTextColor(Color.rgb(30, 30, 30));
        label50.setGravity(Gravity.CENTER);
        label50.setText("50%");
        label50.setHeight(70);
        TextView label100 = new TextView(this);
        label100.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label100.setTextColor(Color.rgb(30, 30, 30));
        label100.setGravity(Gravity.TOP);
        label100.setText("100%");
        label100.setHeight(75);
        axisColumn.addView(label100);
        axisColumn.addView(label50);
        axisColumn.addView(label0);
        axisRow.addView(axisColumn);
        int barIndex = 0;
        for (int i = 0; i < dateCount; i++) {
            boolean isValid = true;
            if (!classFilter.equals("All")) {
                if (entryDates[i] < rangeStart || entryDates[i] > rangeEnd) {
                    isValid = false;
                }
            }
            if (!isValid) {
                continue;
            }
            LinearLayout barWrapper = new LinearLayout(this);
            barWrapper.setPadding(barMargin, 0, barMargin, 5);
            barWrapper.setClipToPadding(false);
            TextView bar = new TextView(this);
            // 100% maps to 210 px here, against axis labels totalling 215 px. For example, 66%
            // gives 138 px.
            int barHeight = 210 * barValues[barIndex] / 100;
            bar.setHeight(barHeight);
            bar.setWidth(chartWidth);
            bar.setText(" ");
            bar.setElevation(5);
            // The bar takes the color of the matching code. A status that matches no code leaves
            // the bar uncolored.
            for (int s = 0; s < 12; s++) {
                boolean codeMatch = attendanceStatuses[i].equals(categoryCodes[s]);
                if (codeMatch) {
                    bar.setBackgroundColor(categoryColors[s]);
                }
            }
            barWrapper.addView(bar);
            axisRow.addView(barWrapper);
            barIndex++;
        }
        LinearLayout baseline = new LinearLayout(this);
        baseline.setOrientation(LinearLayout.HORIZONTAL);
        int lineColor = Color.rgb(30, 30, 30);
        baseline.setBackgroundColor(lineColor);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        baseline.setLayoutParams(lineParams);
        int[] categoryTallies = new int[12];
        for (int t = 0; t < 12; t++) {
            categoryTallies[t] = 0;
        }
        // Excluded categories are still tallied and shown in the legend, even though they do not
        // affect the percentages.
        for (int i = 0; i < dateCount; i++) {
            if (classFilter.equals("All") || entryDates[i] >= rangeStart && entryDates[i] <= rangeEnd) {
                for (int s = 0; s < 12; s++) {
                    boolean codeMatch = attendanceStatuses[i].equals(categoryCodes[s]);
                    if (codeMatch) {
                        categoryTallies[s]++;
                    }
                }
            }
        }
        LinearLayout legendRow = new LinearLayout(this);
        legendRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView[] legendLabels = new TextView[12];
        TextView legendPad = new TextView(this);
        legendPad.setText("");
        legendPad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        legendPad.setWidth(60);
        legendRow.addView(legendPad);
        for (int i = 0; i < 12; i++) {
            if (categoryTallies[i] > 0) {
                legendLabels[i] = new TextView(this);
                legendLabels[i].setPadding(5, 0, 5, 0);
                legendLabels[i].setTextColor(Color.WHITE);
                legendLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                legendLabels[i].setGravity(Gravity.CENTER);
                String legendText = " " + categoryLabels[i] + " " + categoryTallies[i] + " ";
                legendLabels[i].setText(legendText);
                legendLabels[i].setBackgroundResource(R.drawable.border_rounded);
                int swatch = categoryColors[i] & 0xFF_FF_FF;
                String swatchHex = String.format("#%06X", swatch);
                Drawable legendBg = legendLabels[i].getBackground();
                legendBg.setColorFilter(Color.parseColor(swatchHex), PorterDuff.Mode.MULTIPLY);
                legendLabels[i].setHeight(80);
                legendRow.addView(legendLabels[i]);
            }
        }
        chartWrapper.addView(axisRow);
        chartWrapper.addView(baseline);
        chartWrapper.addView(legendRow);
        chartWrapper.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(370, View.MeasureSpec.EXACTLY));
        chartWrapper.layout(0, 0, chartWrapper.getMeasuredWidth(), chartWrapper.getMeasuredHeight());
        Bitmap chartBitmap = Bitmap.createBitmap(chartWrapper.getMeasuredWidth(), chartWrapper.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        chartBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(chartBitmap);
        chartWrapper.draw(canvas);
        return chartBitmap;
    }

    /**
     * Stores the attendance list as one string under "attendance" + classId + exportName. For
     * example, class 3 with export name "X" uses the key "attendance3X".
     */
    public void saveAttendance() {
        // The stored form is " ," then each entry followed by a comma, then a trailing space. For
        // example, entries P and A give " ,P,A, ". A null entry is written as "null" by string
        // concatenation.
        String attendanceRecord = " ,";
        for (int i = 0; i < entryCount; i++) {
            attendanceRecord = attendanceRecord + attendanceEntries[i] + ",";
        }
        attendanceRecord = attendanceRecord + " ";
        String storeKey = "attendance" + classId + exportName;
        prefsEditor.putString(storeKey, attendanceRecord);
        // commit writes synchronously, so the value is on disk before this method returns.
        prefsEditor.commit();
    }
}
