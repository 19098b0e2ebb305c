/*
 * Computes student grade averages, per-assignment class statistics, letter grades, colors and
 * display text from comma-separated lists stored in Android SharedPreferences. Each public entry
 * point opens the preferences and stores the class and student ids in fields. It then calls
 * loadSettings, and loadEntries and loadEntryValues as needed, which fill parallel arrays indexed
 * by entry position for the computing methods to read. Averages go into the shared result field,
 * where -1 means nothing could be graded, and computeResult returns it after choosing the
 * standards or points path. A stored grade value is a number, a custom grade name, S1 to S5, or
 * one of MISSING, ABSENT and EXEMPT, and an empty value means not yet entered; each call
 * overwrites the shared fields left by the previous one.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.R;

public class GradeCalculator {

    /**
     * Opened again by every public entry point; the load methods read all stored lists through it.
     */
    public SharedPreferences prefs;

    public int prefsMode = Context.MODE_PRIVATE;
    public String prefsName = "UserDB";
    /**
     * Together with classId, this acts as an implicit argument to loadEntryValues, which builds
     * the key "as" + classId + studentId, so it must be set before that call.
     */
    public String studentId;
    public int classId;

    /**
     * Set by loadSettings from the default locale. formatNumber, formatOneDecimal and
     * toStoredValue treat "." as dot-decimal style and anything else as comma-decimal style, so
     * they depend on loadSettings having run.
     */
    public String decimalSeparator;
    public boolean categoryEnabled;
    public boolean weightingEnabled;
    public boolean standardEnabled;

    /**
     * Fixes the length of the per-entry arrays below when the instance is built; loadEntries
     * writes the first entryCount slots of each.
     */
    public int capacity = 200;

    public int customGradeCount;
    public String[] customGradeNames = new String[30];
    /**
     * Percentages of an entry's maximum, parallel to customGradeNames: a custom grade worth 85 on
     * a 20-point entry counts as 17 points.
     */
    public int[] customGradeValues = new int[30];

    /**
     * Reset only by loadSettings, and only when categories are enabled; names and weights are
     * packed so the first categoryCount slots hold the named categories.
     */
    public int categoryCount = 0;
    public String[] categoryNames = new String[50];
    /**
     * Kept as text and parsed while averaging; an unparseable weight counts as 0.
     */
    public String[] categoryWeights = new String[50];

    public String[] standardNames = new String[5];
    /**
     * Values for the standards S1 to S5, in that order, read from the global standards setting.
     */
    public int[] standardValues = new int[5];

    /**
     * Number of assignments loaded; the five arrays below are parallel, and only their first
     * entryCount slots are meaningful.
     */
    public int entryCount;
    public String[] titles = new String[capacity];
    public long[] dates = new long[capacity];
    public float[] maxPoints = new float[capacity];
    public String[] entryCategories = new String[capacity];
    /**
     * Raw stored values for the current student, one per entry.
     */
    public String[] entryValues = new String[capacity];

    /**
     * Percentage written by computeAverage and computeStandardAverage; -1 means no entry in the
     * date range carried any possible points.
     */
    public float result = 0;
    public int ungradedCount = 0;
    public float pendingResult = 0;
    public float pendingTotal = 0;

    /**
     * Per-category earned and possible points, indexed like categoryNames and overwritten by
     * computeAverage and getCategoryTotals.
     */
    public float[] categoryEarned = new float[50];
    public float[] categoryTotal = new float[50];

    // Returns {count, median, average, average percentage, standard deviation} for one assignment across the class.
    public float[] computeStatistics(Context context, int position, int classId) {
        // Settings and entries are loaded once for the class, but entry values are reloaded inside
        // each loop, because loadEntryValues fills only the current studentId.
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        this.classId = classId;
        loadSettings(context);
        loadEntries();

        // Each student takes four comma-separated fields; the last three form the student key.
        String[] nameParts = prefs.getString("classStudentNames" + this.classId, " , ").split(",");
        // The list has a leading and a trailing placeholder around the students, so the default "
        // , " gives 0 students; student i's key joins fields i*4+1 to i*4+3, so student 1 uses
        // fields 5, 6 and 7.
        int studentCount = (nameParts.length - 2) / 4;
        int scoreCount = 0;
        float average = 0, median = 0, stdDev = 0, averagePercent = 0;

        // In standards mode only S1 to S5 values count. averagePercent becomes the mean standard
        // value, or -1 when there are none, and median, average and stdDev stay 0.
        if (standardEnabled) {
            double sum = 0;
            for (int i = 0; i < studentCount; i++) {
                int base = i * 4;
                studentId = nameParts[base + 1] + nameParts[base + 2] + nameParts[base + 3];
                loadEntryValues();
                if (entryValues[position].equals("EXEMPT") || entryValues[position].equals("")
                        || entryValues[position].equals("MISSING") || entryValues[position].equals("ABSENT")) continue;
                for (int j = 0; j < 5; j++) {
                    if (entryValues[position].equals("S" + (j + 1))) {
                        sum += standardValues[j];
                        scoreCount++;
                    }
                }
            }
            averagePercent = scoreCount > 0 ? (float) (sum / scoreCount) : -1;
        } else {
            // Raw values are kept so the second pass can convert them without reloading each
            // student.
            String[] rawScores = new String[studentCount];
            for (int i = 0; i < studentCount; i++) {
                int base = i * 4;
                studentId = nameParts[base + 1] + nameParts[base + 2] + nameParts[base + 3];
                loadEntryValues();
                rawScores[i] = entryValues[position];
                boolean matched = false;
                // This counting pass must use the same matching as the filling pass below.
                // Otherwise index would run past scores, or leave trailing zeros that skew the
                // sort and the mean.
                for (int j = 0; j < customGradeCount; j++) {
                    if (rawScores[i].equals(customGradeNames[j])) {
                        scoreCount++;
                        matched = true;
                    }
                }
                // Only values that match no custom grade are tried as numbers; MISSING, ABSENT,
                // EXEMPT and empty fail to parse and are left out of the statistics.
                if (!matched) {
                    try {
                        Float.parseFloat(rawScores[i]);
                        scoreCount++;
                    } catch (NumberFormatException ignored) {}
                }
            }
            if (scoreCount > 0) {
                float[] scores = new float[scoreCount];
                int index = 0;
                for (int i = 0; i < studentCount; i++) {
                    boolean matched = false;
                    for (int j = 0; j < customGradeCount; j++) {
                        if (rawScores[i].equals(customGradeNames[j])) {
                            // Custom grades are converted from a percentage to points on this
                            // entry: 85 on a 20-point entry gives 17.
                            scores[index] = customGradeValues[j] * maxPoints[position] / 100;
                            index++;
                            matched = true;
                        }
                    }
                    if (!matched) {
                        try {
                            scores[index] = Float.parseFloat(rawScores[i]);
                            index++;
                        } catch (NumberFormatException ignored) {}
                    }
                }
                float sum = 0;
                for (int i = 0; i < scoreCount; i++) sum += scores[i];
                average = sum / scoreCount;
                // Average percentage is the mean points over the entry's maximum; for example, a
                // mean of 16 on 20 gives 80.
                averagePercent = 100 * average / maxPoints[position];
                // Sorting is needed only for the median, since the mean was summed before it. With
                // sorted scores 12, 15, 18 and 20 the count is even, so the median is (15 + 18) /
                // 2 = 16.5.
                Arrays.sort(scores);
                median = scoreCount % 2 == 0 ? (scores[scoreCount / 2 - 1] + scores[scoreCount / 2]) / 2
                        : scores[scoreCount / 2];
                float variance = 0;
                for (int i = 0; i < scoreCount; i++) variance += (scores[i] - average) * (scores[i] - average);
                // Divides by the count rather than count minus one, so this is the population
                // standard deviation.
                stdDev = (float) Math.sqrt(variance / scoreCount);
            }
        }
        // When no student has a countable value, all five slots are 0 except averagePercent, which
        // is -1 in standards mode only.
        return new float[]{scoreCount, median, average, averagePercent, stdDev};
    }

    public String getLetterGrade(Context context, double gradeValue, int classId) {
        // -1 is the no-grade value written by the averaging methods, and it maps to "N/A" without
        // reading preferences.
        if (gradeValue != -1) {
            prefs = context.getSharedPreferences(prefsName, prefsMode);
            String currentLocale = Locale.getDefault().toString();
            // Fallback scale chosen by the default locale when the class has no stored scale; a
            // stored gradeScale value replaces it entirely.
            String defaultScale = currentLocale.equals("es_ES")
                    ? " ,false,Sobresaliente,90,Notable,70,Bien,60,Suficience,50,Insuficiente,0, "
                    : currentLocale.equals("es_MX")
                    ? " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, "
                    : currentLocale.equals("pt_BR")
                    ? " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, "
                    : " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
            String[] scaleParts = prefs.getString("gradeScale" + classId, defaultScale).split(",");
            // The scale has two leading fields and one trailing placeholder around name,threshold
            // pairs. The default English scale of 13 pairs therefore splits into 29 parts and
            // gives (29 - 3) / 2 = 13.
            int gradeCount = (scaleParts.length - 3) / 2;
            String[] gradeLetters = new String[gradeCount];
            double[] gradeThresholds = new double[gradeCount];
            for (int i = 0; i < gradeCount; i++) {
                gradeLetters[i] = scaleParts[i * 2 + 2];
                try {
                    gradeThresholds[i] = Double.parseDouble(scaleParts[i * 2 + 3]);
                } catch (NumberFormatException e) {
                    // An unparseable threshold becomes 0, which any non-negative grade reaches.
                    gradeThresholds[i] = 0;
                }
            }
            // The first threshold reached wins, so the scale is expected in descending order.
            String letterGrade = "";
            boolean found = false;
            for (int i = 0; i < gradeCount; i++) {
                // With the default scale, 84.5 falls short of 97, 93, 90 and 87 and first reaches
                // 83, giving "B"; a value below every threshold returns an empty string.
                if (gradeValue >= gradeThresholds[i] && !found) {
                    letterGrade = gradeLetters[i];
                    found = true;
                }
            }
            return letterGrade;
        }
        return "N/A";
    }

    /**
     * Expects loadSettings, loadEntries and loadEntryValues to have run for the student, as
     * computeResult does. The date range is inclusive at both ends, and the percentage is written
     * to result.
     */
    public void computeAverage(Context context, long startDate, long endDate) {
        if (categoryEnabled) {
            for (int i = 0; i < categoryCount; i++) {
                // Categories named like the general string, blank or "null" are zeroed here, so
                // their entries never count toward the average.
                if (!categoryNames[i].equals(context.getString(R.string.general))
                        && !categoryNames[i].equals("") && !categoryNames[i].equals("null")) {
                    categoryEarned[i] = 0;
                    categoryTotal[i] = 0;
                    for (int j = 0; j < entryCount; j++) {
                        if (dates[j] < startDate || dates[j] > endDate) continue;
                        // Entries whose category matches no listed category are never visited, so
                        // they drop out of the category average.
                        if (entryCategories[j].equals(categoryNames[i]) && !entryValues[j].equals("")
                                && !entryValues[j].equals("EXEMPT")) {
                            boolean matched = false;
                            for (int k = 0; k < customGradeCount; k++) {
                                // Only the first matching custom name counts, so a name listed
                                // twice is not scored twice.
                                if (!matched && entryValues[j].equals(customGradeNames[k])) {
                                    categoryEarned[i] += customGradeValues[k] * maxPoints[j] / 100;
                                    categoryTotal[i] += maxPoints[j];
                                    matched = true;
                                }
                            }
                            if (!matched) {
                                // MISSING and ABSENT add possible points but no earned points,
                                // which lowers the average; other non-numeric text is ignored.
                                if (entryValues[j].equals("MISSING") || entryValues[j].equals("ABSENT")) {
                                    categoryTotal[i] += maxPoints[j];
                                } else if (isNumeric(entryValues[j])) {
                                    categoryEarned[i] += Float.parseFloat(entryValues[j].trim());
                                    categoryTotal[i] += maxPoints[j];
                                }
                            }
                        }
                    }
                } else {
                    categoryEarned[i] = 0;
                    categoryTotal[i] = 0;
                }
            }
            boolean hasCategoryTotal = false;
            for (int i = 0; i < categoryCount; i++) {
                if (categoryTotal[i] != 0) hasCategoryTotal = true;
            }
            // Weights of the categories that have graded entries, rescaled to sum to 100.
            float pendingWeightSum = 0;
            for (int i = 0; i < categoryCount; i++) {
                if (categoryTotal[i] != 0) {
                    try { pendingWeightSum += Float.parseFloat(categoryWeights[i].trim()); }
                    catch (NumberFormatException e) { pendingWeightSum += 0; }
                }
            }
            float[] pendingWeights = new float[categoryCount];
            for (int i = 0; i < categoryCount; i++) {
                if (categoryTotal[i] != 0) {
                    // Weights are rescaled over graded categories only. With weights 40, 20 and 40
                    // and the last category ungraded, the sum is 60, and the first two become 66.7
                    // and 33.3.
                    try { pendingWeights[i] = Float.parseFloat(categoryWeights[i].trim()) * 100 / pendingWeightSum; }
                    catch (NumberFormatException e) { pendingWeights[i] = 0; }
                } else {
                    pendingWeights[i] = 0;
                }
            }
            if (hasCategoryTotal) {
                result = 0;
                if (weightingEnabled) {
                    for (int i = 0; i < categoryCount; i++) {
                        if (categoryTotal[i] != 0) {
                            // Each category contributes its earned fraction times its rescaled
                            // weight: 30 of 40 at 66.7 gives 50, and 18 of 20 at 33.3 gives 30, so
                            // result is 80.
                            result += categoryEarned[i] * pendingWeights[i] / categoryTotal[i];
                        }
                    }
                } else {
                    // Without weighting, categories only filter entries; earned and possible
                    // points are pooled across them.
                    float totalEarned = 0;
                    float totalPossible = 0;
                    for (int i = 0; i < categoryCount; i++) {
                        if (categoryTotal[i] != 0) {
                            totalEarned += categoryEarned[i];
                            totalPossible += categoryTotal[i];
                        }
                    }
                    result = 100 * totalEarned / totalPossible;
                }
            } else {
                // -1 when no category has possible points in the range.
                result = -1;
            }
        } else {
            // Without categories, every entry in the range counts, whatever its category field
            // holds.
            ungradedCount = 0;
            float earned = 0;
            float total = 0;
            for (int i = 0; i < entryCount; i++) {
                if (dates[i] < startDate || dates[i] > endDate) continue;
                if (entryValues[i].equals("EXEMPT") || entryValues[i].equals("")) continue;
                boolean matched = false;
                for (int j = 0; j < customGradeCount; j++) {
                    if (!matched && entryValues[i].equals(customGradeNames[j])) {
                        earned += customGradeValues[j] * maxPoints[i] / 100;
                        total += maxPoints[i];
                        matched = true;
                    }
                }
                if (!matched) {
                    if (entryValues[i].equals("MISSING") || entryValues[i].equals("ABSENT")) {
                        total += maxPoints[i];
                        ungradedCount++;
                    } else {
                        try {
                            // ungradedCount rises before the parse, so besides MISSING and ABSENT
                            // it counts each value reaching this block, numeric or not.
                            ungradedCount++;
                            Float.valueOf(entryValues[i].trim());
                            earned += Float.valueOf(entryValues[i].trim());
                            total += maxPoints[i];
                        } catch (Exception e) {}
                    }
                }
            }
            // total stays 0 when every entry is out of range, exempt, empty or unparseable, and -1
            // then marks no grade.
            if (total == 0) {
                result = -1;
            } else {
                result = earned / total * 100;
            }
        }
    }

    /**
     * Expects the same loading as computeAverage. Averages standard values over entries in the
     * inclusive date range and writes result.
     */
    public void computeStandardAverage(Context context, long startDate, long endDate) {
        int count = 0, sum = 0;
        for (int i = 0; i < entryCount; i++) {
            if (dates[i] < startDate || dates[i] > endDate) continue;
            if (entryValues[i].equals("") || entryValues[i].equals("EXEMPT")) continue;
            // MISSING and ABSENT add to the count with no points, which lowers the average; values
            // other than S1 to S5 are skipped entirely.
            if (entryValues[i].equals("MISSING") || entryValues[i].equals("ABSENT")) {
                count++;
            } else {
                for (int j = 0; j < 5; j++) {
                    if (entryValues[i].equals("S" + (j + 1))) {
                        sum += standardValues[j];
                        count++;
                    }
                }
            }
        }
        // -1 when no entry in the range counted.
        if (count > 0) { result = sum / count; } else { result = -1; }
    }

    /**
     * Sums points over all of the student's entries with no date filter, scoring each value the
     * same way as the non-category average.
     */
    public String getTotalsText(Context context, String studentId, int classId) {
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        this.studentId = studentId;
        this.classId = classId;
        loadSettings(context);
        loadEntries();
        loadEntryValues();
        double earned = 0;
        double total = 0;
        for (int i = 0; i < entryCount; i++) {
            if (entryValues[i].equals("EXEMPT") || entryValues[i].equals("")) continue;
            boolean matched = false;
            for (int j = 0; j < customGradeCount; j++) {
                if (!matched && entryValues[i].equals(customGradeNames[j])) {
                    earned += customGradeValues[j] * maxPoints[i] / 100;
                    total += maxPoints[i];
                    matched = true;
                }
            }
            if (!matched) {
                if (entryValues[i].equals("MISSING") || entryValues[i].equals("ABSENT")) {
                    total += maxPoints[i];
                } else {
                    try {
                        earned += Float.valueOf(entryValues[i].trim());
                        total += maxPoints[i];
                    } catch (Exception e) {}
                }
            }
        }
        // Returns "N/A" when nothing carries possible points. Otherwise 45.25 earned of 50, for
        // example, gives "45.3/50", or "45,3/50" with a comma separator.
        if (total == 0) return "N/A";
        return formatOneDecimal(earned) + "/" + formatOneDecimal(total);
    }

    // Returns earned and possible points per category, interleaved.
    public float[] getCategoryTotals(Context context, int classId, String studentId, long startDate, long endDate) {
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        this.studentId = studentId;
        this.classId = classId;
        loadSettings(context);
        loadEntries();
        loadEntryValues();
        // Unlike computeAverage, no category is skipped and blank or EXEMPT values are not
        // filtered explicitly; they match no branch below and add nothing. categoryCount is
        // refreshed by loadSettings only when categories are enabled.
        for (int i = 0; i < categoryCount; i++) {
            categoryEarned[i] = 0;
            categoryTotal[i] = 0;
            for (int j = 0; j < entryCount; j++) {
                if (dates[j] < startDate || dates[j] > endDate) continue;
                if (!entryCategories[j].equals(categoryNames[i])) continue;
                boolean matched = false;
                for (int k = 0; k < customGradeCount; k++) {
                    if (!matched && entryValues[j].equals(customGradeNames[k])) {
                        categoryEarned[i] += customGradeValues[k] * maxPoints[j] / 100;
                        categoryTotal[i] += maxPoints[j];
                        matched = true;
                    }
                }
                if (!matched) {
                    if (entryValues[j].equals("MISSING") || entryValues[j].equals("ABSENT")) {
                        categoryTotal[i] += maxPoints[j];
                    } else if (isNumeric(entryValues[j])) {
                        categoryEarned[i] += Float.parseFloat(entryValues[j].trim());
                        categoryTotal[i] += maxPoints[j];
                    }
                }
            }
        }
        // Earned then possible points for each category in order, e.g. [12, 20, 30, 40] for two
        // categories.
        float[] totals = new float[categoryCount * 2];
        for (int i = 0; i < categoryCount; i++) {
            totals[i * 2] = categoryEarned[i];
            totals[i * 2 + 1] = categoryTotal[i];
        }
        return totals;
    }

    /**
     * Formats a stored number string for display in the separator style set by loadSettings,
     * grouping every three digits. For example, "1234.5" becomes "1,234.5" in dot style and
     * "1.234,5" in comma style.
     */
    public String formatNumber(String value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        DecimalFormat formatter;
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            formatter = new DecimalFormat("###,###.###", symbols);
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            formatter = new DecimalFormat("###,###.###", symbols);
        }
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        formatter.setMinimumFractionDigits(0);
        // Allows up to eight decimals, overriding the three implied by the pattern.
        formatter.setMaximumFractionDigits(8);
        formatter.setParseBigDecimal(true);
        try {
            return formatter.format(new BigDecimal(value));
        } catch (NumberFormatException e) {
            // Text that BigDecimal cannot parse yields an empty string instead of an exception.
            return "";
        }
    }

    /**
     * Uses the same separator handling as formatNumber, but rounds half up to at most one decimal
     * and drops a trailing zero: 3.0 prints as "3" and 7.25 as "7.3".
     */
    public String formatOneDecimal(Double value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }
        DecimalFormat formatter = new DecimalFormat("###,###.###", symbols);
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(1);
        return formatter.format(value);
    }

    /**
     * Float.parseFloat decides, so surrounding whitespace is accepted; null and every other
     * failure return false, because all exceptions are caught.
     */
    public boolean isNumeric(String value) {
        try {
            Float.parseFloat(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fills the parallel per-entry arrays from four comma lists keyed by classId. Each list has a
     * leading and a trailing placeholder, so entryCount is the title count, and the default " , "
     * gives 0 entries.
     */
    public void loadEntries() {
        String titleData = prefs.getString("title" + classId, " , ");
        String dateData = prefs.getString("Adate" + classId, " , ");
        String maxPointData = prefs.getString("mxp" + classId, " , ");
        String categoryData = prefs.getString("Acat" + classId, " , ");
        String[] titleParts = titleData.split(",");
        String[] dateParts = dateData.split(",");
        String[] maxPointParts = maxPointData.split(",");
        String[] categoryParts = categoryData.split(",");
        entryCount = titleParts.length - 2;
        for (int i = 0; i < entryCount; i++) {
            titles[i] = titleParts[i + 1];
            // Dates with a fractional part are stored in seconds, others in milliseconds.
            if (dateParts[i + 1].contains(".")) {
                try {
                    // For example, "1.5" becomes 1500 ms.
                    dates[i] = (long) (Double.parseDouble(dateParts[i + 1]) * 1000);
                } catch (NumberFormatException e) {
                    // Unparseable dates fall back to the current time.
                    dates[i] = System.currentTimeMillis();
                }
            } else {
                try {
                    dates[i] = Long.parseLong(dateParts[i + 1]);
                } catch (NumberFormatException e) {
                    dates[i] = System.currentTimeMillis();
                }
            }
            try {
                maxPoints[i] = Float.parseFloat(maxPointParts[i + 1].trim());
            } catch (NumberFormatException e) {
                // An unparseable maximum becomes 0, so that entry adds no possible points.
                maxPoints[i] = 0;
            }
            entryCategories[i] = categoryParts[i + 1];
        }
    }

    /**
     * Needs prefs and classId set first; every public entry point calls it before loading entries.
     */
    public void loadSettings(Context context) {
        decimalSeparator = DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator() + "";
        categoryEnabled = prefs.getBoolean("categoryEnabled" + classId, false);
        weightingEnabled = prefs.getBoolean("weightingEnabled" + classId, false);
        standardEnabled = prefs.getBoolean("standardEnabled" + classId,  false);
        // After a leading field, the standards list holds five groups of three, with the name
        // first and the value third. Standard 2 therefore reads name index 4 and value index 6.
        String[] standardParts = prefs.getString("standardValues", context.getString(R.string.standard_categories)).split(",");
        for (int i = 0; i < 5; i++) {
            standardNames[i] = standardParts[i * 3 + 1];
            try {
                standardValues[i] = Integer.parseInt(standardParts[i * 3 + 3]);
            } catch (NumberFormatException e) {
                standardValues[i] = 0;
            }
        }
        if (categoryEnabled) {
            String categorySettingString = prefs.getString("w" + classId, " , ");
            String[] categoryParts = categorySettingString.split(",");
            // Name,weight pairs sit between the two placeholders. Pairs with a blank name are
            // dropped and the rest packed to the front, so index i of names and weights stays
            // aligned.
            int pairCount = (categoryParts.length - 2) / 2;
            categoryCount = 0;
            for (int i = 0; i < pairCount; i++) {
                if (!categoryParts[i * 2 + 1].equals("")) {
                    categoryNames[categoryCount] = categoryParts[i * 2 + 1];
                    categoryWeights[categoryCount] = categoryParts[i * 2 + 2];
                    categoryCount++;
                }
            }
        }
        String customGradeString = prefs.getString("customGrades" + classId, " , ");
        String[] customGradeParts = customGradeString.split(",");
        // Name,percentage pairs sit between the placeholders; an unparseable percentage becomes 0.
        customGradeCount = (customGradeParts.length - 2) / 2;
        for (int i = 0; i < customGradeCount; i++) {
            customGradeNames[i] = customGradeParts[i * 2 + 1];
            try {
                customGradeValues[i] = Integer.parseInt(customGradeParts[i * 2 + 2]);
            } catch (NumberFormatException e) {
                customGradeValues[i] = 0;
            }
        }
    }

    /**
     * entryCount must already be set by loadEntries. Entries past the end of the stored list
     * become empty, which the scoring methods treat as not entered.
     */
    public void loadEntryValues() {
        String valueString = prefs.getString("as" + classId + studentId, " , ");
        String[] valueParts = valueString.split(",");
        for (int i = 0; i < entryCount; i++) {
            if (valueParts.length >= i + 2) {
                entryValues[i] = valueParts[i + 1];
            } else {
                entryValues[i] = "";
            }
        }
    }

    /**
     * Picks one of five colors by percentage band. The four thresholds come from a global setting,
     * 85, 75, 60 and 50 by default, and are checked from highest to lowest.
     */
    public int getGradeColor(Context context, String value, int maximum, int classId) {
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        this.classId = classId;
        loadSettings(context);
        int[] gradeColors = {ContextCompat.getColor(context, R.color.deep_green),
                ContextCompat.getColor(context, R.color.muted_green),
                ContextCompat.getColor(context, R.color.dark_gold),
                ContextCompat.getColor(context, R.color.terra_cotta),
                ContextCompat.getColor(context, R.color.dull_red)};
        int[] gradeThresholds = new int[4];
        String[] thresholdParts = prefs.getString("gradeRangeValues", " ,85,75,60,50, ").split(",");
        for (int i = 0; i < 4; i++) {
            try {
                gradeThresholds[i] = Integer.parseInt(thresholdParts[i + 1]);
            } catch (NumberFormatException e) {
                gradeThresholds[i] = 0;
            }
        }
        int displayColor = 0;
        boolean found = false;
        for (int i = 0; i < customGradeCount; i++) {
            // Custom grades use their stored percentage directly; if several names match, the last
            // one sets the color.
            if (value.equals(customGradeNames[i])) {
                double percentage = customGradeValues[i];
                displayColor = percentage >= gradeThresholds[0] ? gradeColors[0]
                         : percentage >= gradeThresholds[1] ? gradeColors[1]
                         : percentage >= gradeThresholds[2] ? gradeColors[2]
                         : percentage >= gradeThresholds[3] ? gradeColors[3]
                         : gradeColors[4];
                found = true;
            }
        }
        if (!found) {
            if (value.equals("MISSING")) {
                displayColor = ContextCompat.getColor(context, R.color.text_dark);
            } else if (value.equals("ABSENT")) {
                displayColor = ContextCompat.getColor(context, R.color.text_mid_amber);
            } else if (value.equals("EXEMPT")) {
                displayColor = ContextCompat.getColor(context, R.color.text_mid_teal);
            } else if (value.equals("")) {
                displayColor = ContextCompat.getColor(context, R.color.text_faint);
            } else if (standardEnabled) {
                boolean matched = false;
                for (int i = 0; i < 5; i++) {
                    if (!matched && value.equals("S" + (i + 1))) {
                        displayColor = gradeColors[i];
                        matched = true;
                    }
                }
                if (!matched) {
                    displayColor = ContextCompat.getColor(context,R.color.text_faint);
                }
            } else {
                Double percentage;
                try {
                    // A value of 17 on a 20-point maximum gives 85, which meets the default first
                    // threshold. Text that is not a number becomes -1 and takes the last color
                    // with the default thresholds.
                    percentage = Double.parseDouble(value) * 100 / maximum;
                } catch (NumberFormatException e) {
                    percentage = -1.0;
                }
                displayColor = percentage >= gradeThresholds[0] ? gradeColors[0]
                        : percentage >= gradeThresholds[1] ? gradeColors[1]
                        : percentage >= gradeThresholds[2] ? gradeColors[2]
                        : percentage >= gradeThresholds[3] ? gradeColors[3]
                        : gradeColors[4];
            }
        }
        return displayColor;
    }

    /**
     * Converts one stored value to a percentage. Custom grades give their stored percentage,
     * MISSING and ABSENT give 0, and EXEMPT, empty and unrecognised values give -1. Standards give
     * their standard value, and numbers are scaled by maximum, so 17 of 20 gives 85.
     */
    public double getNumericGrade(Context context, String value, int maximum, int classId) {
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        this.classId = classId;
        loadSettings(context);
        double percentage = 0;
        boolean found = false;
        for (int i = 0; i < customGradeCount; i++) {
            if (value.equals(customGradeNames[i])) {
                percentage = customGradeValues[i];
                found = true;
            }
        }
        if (!found) {
            if (value.equals("MISSING")) return 0;
            if (value.equals("ABSENT")) return 0;
            if (value.equals("EXEMPT")) return -1;
            if (value.equals("")) return -1;
            if (standardEnabled) {
                boolean matched = false;
                for (int i = 0; i < 5; i++) {
                    if (!matched && value.equals("S" + (i + 1))) {
                        percentage = standardValues[i];
                        matched = true;
                    }
                }
                if (!matched) {
                    return -1;
                }
            } else {
                float parsed;
                try {
                    parsed = Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    return -1;
                }
                percentage = parsed * 100 / maximum;
            }
        }
        return percentage;
    }

    /**
     * Turns a stored value into the text shown to the user; toStoredValue maps the localized
     * labels and numbers back.
     */
    public String getGradeDisplay(Context context, String value, int classId) {
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        this.classId = classId;
        loadSettings(context);
        String displayValue = "";
        boolean found = false;
        for (int i = 0; i < customGradeCount; i++) {
            if (value.equals(customGradeNames[i])) {
                displayValue = customGradeNames[i];
                found = true;
            }
        }
        if (!found) {
            if (value.equals("MISSING")) {
                displayValue = context.getString(R.string.missing_text);
            } else if (value.equals("ABSENT")) {
                displayValue = context.getString(R.string.absent_text);
            } else if (value.equals("EXEMPT")) {
                displayValue = context.getString(R.string.exempt_text);
            } else if (value.equals("")) {
                displayValue = "";
            } else if (standardEnabled) {
                boolean matched = false;
                for (int i = 0; i < 5; i++) {
                    if (!matched && value.equals("S" + (i + 1))) {
                        displayValue = standardNames[i];
                        matched = true;
                    }
                }
                if (!matched) displayValue = "";
            } else {
                try {
                    // formatNumber already turns unparseable text into an empty string.
                    displayValue = formatNumber(value);
                } catch (NumberFormatException e) {
                    displayValue = "";
                }
            }
        }
        return displayValue;
    }

    // Converts a displayed grade back to the locale-independent form kept in preferences.
    public String toStoredValue(Context context, String value, int classId) {
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        this.classId = classId;
        loadSettings(context);
        String storedValue = "";
        boolean found = false;
        for (int i = 0; i < customGradeCount; i++) {
            if (value.equals(customGradeNames[i])) {
                storedValue = customGradeNames[i];
                found = true;
            }
        }
        if (!found) {
            // Localized labels are compared against the same string resources getGradeDisplay
            // uses, so the two methods stay inverse for these tokens.
            if (value.equals(context.getString(R.string.missing_text))) {
                storedValue = "MISSING";
            } else if (value.equals(context.getString(R.string.absent_text))) {
                storedValue = "ABSENT";
            } else if (value.equals(context.getString(R.string.exempt_text))) {
                storedValue = "EXEMPT";
            } else if (value.equals("")) {
                storedValue = "";
            } else if (decimalSeparator.equals(",")) {
                storedValue = value.replace(",", ".");
            } else {
                storedValue = value.replace(",", "");
            }
        }
        return storedValue;
    }

    /**
     * Main entry point for a student's average. Load order matters: loadEntryValues needs
     * entryCount from loadEntries, and both read the ids set here. Returns result, which is -1
     * when nothing in the inclusive date range could be graded.
     */
    public float computeResult(Context context, String studentId, int classId, long startDate, long endDate) {
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        this.studentId = studentId;
        this.classId = classId;
        loadSettings(context);
        loadEntries();
        loadEntryValues();
        if (standardEnabled) {
            computeStandardAverage(context, startDate, endDate);
        } else {
            computeAverage(context, startDate, endDate);
        }
        return result;
    }

}
