package app.backup;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date labels of the report screens, in the device's language: the month label that heads a
 * month block, and the day label shown in day cells and after the month in entry dates.
 */
public class DateTextHelper {

    /** Month label, e.g. "Sep", of the month that getMonthIndex numbers. */
    public String formatDate(Context context, long time) {
        return new SimpleDateFormat("MMM", Locale.getDefault()).format(new Date(time));
    }

    /** Day of the month, e.g. "7". */
    public String formatDay(Context context, long time) {
        return new SimpleDateFormat("d", Locale.getDefault()).format(new Date(time));
    }

    /** Short label of one entry's day, shown after the month label, e.g. "7". */
    public String formatTime(Context context, long time) {
        return new SimpleDateFormat("d", Locale.getDefault()).format(new Date(time));
    }

    /** A number that is the same for all times of one month and differs between months. */
    public int getMonthIndex(Context context, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    /** The period that formatDate names: the month. */
    public int getPeriodIndex(Context context, long time) {
        return getMonthIndex(context, time);
    }
}
