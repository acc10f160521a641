package cn.zenbebex.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text helpers. The backend sends times as "yyyy-MM-ddTHH:mm:ss", sometimes with a
 * fraction of a second; the screens show "yyyy-MM-dd HH:mm".
 */
public class TimeUtil {

    private static final String SHOW_PATTERN = "yyyy-MM-dd HH:mm";

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtil() {
    }

    /**
     * Parses the text with the pattern. Text that does not parse gives the current time, so the
     * callers can set it on a Calendar straight away.
     */
    public static Date getTimeFromString(String time, String pattern) {
        if (time == null) {
            return new Date();
        }
        try {
            return new SimpleDateFormat(pattern).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * Turns a backend time ("2015-03-01T12:30:45.123", or the same with a space) into
     * "2015-03-01 12:30". Text that is not such a time is returned as it is; null gives "".
     */
    public static String getStringToCal(String serverTime) {
        if (serverTime == null) {
            return "";
        }
        String time = serverTime.trim().replace('T', ' ');
        int dot = time.lastIndexOf('.');
        if (dot > 0) {
            time = time.substring(0, dot);
        }
        String[] patterns = { DEFAULT_PATTERN, SHOW_PATTERN };
        for (String pattern : patterns) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            sdf.setLenient(false);
            try {
                Date date = sdf.parse(time);
                return new SimpleDateFormat(SHOW_PATTERN).format(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return serverTime;
    }

    /**
     * A backend time as display text, "yyyy-MM-dd HH:mm".
     */
    public static String str2Time(String serverTime) {
        return getStringToCal(serverTime);
    }

    /**
     * Epoch seconds as "yyyy-MM-dd HH:mm" in the device's time zone.
     */
    public static String secondToDatetime(long seconds) {
        return new SimpleDateFormat(SHOW_PATTERN).format(new Date(seconds * 1000L));
    }

    /**
     * The current time in the pattern; null means "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime(String pattern) {
        if (pattern == null) {
            pattern = DEFAULT_PATTERN;
        }
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
