/*
 * A process-wide singleton that holds one captured moment and formats it with patterns set
 * beforehand. Only update() moves the moment forward; otherwise every getter formats the
 * construction time or the last update. Each getter builds a new SimpleDateFormat in the context's
 * configured locale once setContext has run, and in the JVM default locale before that.
 */
package util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The time of the last update(), in the patterns that were set. */
public class DateTimeHelper {

    private static DateTimeHelper instance;

    private Context context;
    /**
     * Starts at construction time, so the getters work before the first update().
     */
    private Date now = new Date();
    private String hourFormat, minuteFormat, monthFormat, dayFormat, yearFormat, dayOfWeekFormat;

    public static synchronized DateTimeHelper getInstance() {
        if (instance == null) {
            instance = new DateTimeHelper();
        }
        return instance;
    }

    public void setTimeFormat(String hour, String minute) {
        hourFormat = hour;
        minuteFormat = minute;
    }

    public void setDateFormat(String month, String day, String year) {
        monthFormat = month;
        dayFormat = day;
        yearFormat = year;
    }

    public void setDayFormat(String dayOfWeek) {
        dayOfWeekFormat = dayOfWeek;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void update() {
        now = new Date(System.currentTimeMillis());
    }

    public String getHour() {
        return format(hourFormat);
    }

    public String getMinute() {
        return format(minuteFormat);
    }

    public String getMonth() {
        return format(monthFormat);
    }

    public String getDay() {
        return format(dayFormat);
    }

    public String getYear() {
        return format(yearFormat);
    }

    public String getDayOfWeek() {
        return format(dayOfWeekFormat);
    }

    private String format(String pattern) {
        Locale locale = context != null
                ? context.getResources().getConfiguration().locale : Locale.getDefault();
        // A getter whose pattern was never set passes null here, and SimpleDateFormat throws
        // NullPointerException for that. The default time zone at the moment of the call applies.
        return new SimpleDateFormat(pattern, locale).format(now);
    }
}
