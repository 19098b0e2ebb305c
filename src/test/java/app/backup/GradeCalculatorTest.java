/*
 * Checks GradeCalculator's averages and letter grades on a one-class store in "UserDB". classWith
 * writes class 1's assignment titles, dates in milliseconds, maximum points and categories, plus
 * the scores for student key S. Each test then adds the switches it needs and calls computeResult
 * with a date range, or calls the letter or numeric helpers.
 */
package app.backup;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The averaging and letter-grade rules the progress report shows. */
@RunWith(RobolectricTestRunner.class)
public class GradeCalculatorTest {

    Context context = RuntimeEnvironment.getApplication();
    GradeCalculator calculator = new GradeCalculator();

    /** Class 1: three assignments on days 100, 200 and 300 (ms), out of 10, 20 and 10. */
    SharedPreferences.Editor classWith(String categories, String scores) {
        // Returns the editor uncommitted, so callers can add keys before committing.
        return context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("title1", " ,a,b,c, ").putString("Adate1", " ,100,200,300, ")
                .putString("mxp1", " ,10,20,10, ").putString("Acat1", categories).putString("as1S", scores);
    }

    @Test
    public void categoryAveragesPoolOrWeighAndRescaleToCategoriesInRange() {
        // Assignment a is a Test scored 8/10, b is Homework scored 10/20, and c is a Test marked
        // MISSING out of 10.
        classWith(" ,Tests,Homework,Tests, ", " ,8,10,MISSING, ").putBoolean("categoryEnabled1", true)
                .putString("w1", " ,Tests,60,Homework,40, ").commit();
        // Pooled without weighting, a missing score counts as zero: (8 + 10 + 0) / (10 + 20 + 10)
        // = 18/40 = 45%.
        assertEquals(45f, calculator.computeResult(context, "S", 1, 0, 1000), 0.01);
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit().putBoolean("weightingEnabled1", true).commit();
        // Weighted: Tests are 8/20 = 0.4 of 60 and Homework is 10/20 = 0.5 of 40, for 44 in total.
        assertEquals(0.4f * 60 + 0.5f * 40, calculator.computeResult(context, "S", 1, 0, 1000), 0.01);
        // The range 0 to 150 holds only assignment a at day 100, so Tests is the only category:
        // 8/10 is 80 once the weights are rescaled.
        assertEquals(80f, calculator.computeResult(context, "S", 1, 0, 150), 0.01);
    }

    @Test
    public void customGradesCountAsPercentOfTheMaximumAndExemptIsLeftOut() {
        // P and H are custom grades worth 100 and 50 percent, and c is exempt.
        classWith(" ,,,, ", " ,P,H,EXEMPT, ").putString("customGrades1", " ,P,100,H,50, ").commit();
        // P on a is 100% of 10, which is 10 points, and H on b is 50% of 20, which is also 10.
        // With c left out, the result is 20/30, about 66.67.
        assertEquals(100f * 20 / 30, calculator.computeResult(context, "S", 1, 0, 1000), 0.01);
        // Returns the custom grade's percent, 50, not the 10 points it is worth out of 20.
        assertEquals(50.0, calculator.getNumericGrade(context, "H", 20, 1), 0.01);
    }

    @Test
    public void standardsAverageTheirValuesWithMissingAsZero() {
        classWith(" ,,,, ", " ,S1,S3,MISSING, ").putBoolean("standardEnabled1", true).commit();
        // S1 is worth 4 and S3 2 by default; the integer mean of 4, 2 and 0 is 2.
        assertEquals(2f, calculator.computeResult(context, "S", 1, 0, 1000), 0.01);
    }

    @Test
    public void dateRangeBoundsAreInclusive() {
        // Scores are 8/10 on day 100, 10/20 on day 200 and 5/10 on day 300.
        classWith(" ,,,, ", " ,8,10,5, ").commit();
        // A range starting and ending at 100 still includes day 100, giving 80.
        assertEquals(80f, calculator.computeResult(context, "S", 1, 100, 100), 0.01);
        // The range 101 to 300 holds b and c: 15/30 is 50.
        assertEquals(50f, calculator.computeResult(context, "S", 1, 101, 300), 0.01);
        // No assignment falls in the range, so the result is -1.
        assertEquals(-1f, calculator.computeResult(context, "S", 1, 301, 1000), 0.01);
    }

    @Test
    public void letterGradesTakeTheFirstThresholdReached() {
        // 93 is the A threshold itself; anything just below it drops to A-.
        assertEquals("A", calculator.getLetterGrade(context, 93, 1));
        assertEquals("A-", calculator.getLetterGrade(context, 92.99, 1));
        // -1, the no-result value, shows as N/A.
        assertEquals("N/A", calculator.getLetterGrade(context, -1, 1));
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        // The Spanish default scale's lowest grade catches everything below the others.
        assertEquals("Insuficiente", calculator.getLetterGrade(context, 40, 1));
        // Restores the default locale so that later tests are unaffected.
        Locale.setDefault(locale);
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit().putString("gradeScale1", " ,true,Pass,50, ").commit();
        // Below every threshold of this one-entry custom scale, the letter grade is an empty
        // string.
        assertEquals("", calculator.getLetterGrade(context, 49, 1));
    }
}
