package cn.zenbebex.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Input checks, the booking time rules and small conversions shared by the screens.
 */
public class MUtil {

    /** 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern
            .compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** Landline with area code, e.g. 0311-12345678 or 01012345678, optional extension. */
    private static final Pattern FIXED_TEL = Pattern.compile("^0\\d{2,3}-?\\d{7,8}(-\\d{1,6})?$");

    private static final Pattern POSTCODE = Pattern.compile("^\\d{6}$");

    /** Lead time in minutes for a city of type 1. */
    private static final int DELAY_MINUTE_TYPE_1 = 30;

    /**
     * Lead time in minutes for every other city type, 2 being the default. This is the 70 minutes
     * the booking forms added before the city type existed.
     */
    private static final int DELAY_MINUTE_DEFAULT = 70;

    /** On-call orders start 70 minutes after the next 5-minute step. */
    private static final int ON_CALL_DELAY_MINUTE = 70;

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    private MUtil() {
    }

    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isFixedTel(String tel) {
        return tel != null && FIXED_TEL.matcher(tel.trim()).matches();
    }

    public static boolean checkPostcode(String postcode) {
        return postcode != null && POSTCODE.matcher(postcode.trim()).matches();
    }

    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    /**
     * Compresses the bitmap to JPEG bytes (used as a share thumbnail) and recycles it when asked.
     */
    public static byte[] BmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The least number of minutes between now and the departure of a booking in a city of the
     * given type (SharePreferenceUtil.getCityType()).
     */
    public static int getDelayMinute(int cityType) {
        if (cityType == 1) {
            return DELAY_MINUTE_TYPE_1;
        }
        return DELAY_MINUTE_DEFAULT;
    }

    /**
     * Default departure time, "yyyy-MM-dd HH:mm": now moved up to the next 5-minute step, plus
     * the city's lead time. The text stays valid for a few minutes before isTimeout trips.
     */
    public static String getDefTimeByCity(int cityType) {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        calendar.add(Calendar.MINUTE, 5 - minute % 5 + getDelayMinute(cityType));
        return new SimpleDateFormat(TIME_PATTERN).format(calendar.getTime());
    }

    /**
     * True when the chosen departure is earlier than now plus the city's lead time.
     */
    public static boolean isTimeout(Calendar chosen, int cityType) {
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.MINUTE, getDelayMinute(cityType));
        // The chosen time carries no seconds, so the minimum is compared at minute precision.
        earliest.set(Calendar.SECOND, 0);
        earliest.set(Calendar.MILLISECOND, 0);
        return chosen.getTimeInMillis() < earliest.getTimeInMillis();
    }

    /**
     * The fixed departure time of an on-call order, "yyyy-MM-dd HH:mm": now moved up to the next
     * 5-minute step, plus 70 minutes.
     */
    public static String getOnCallTime() {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        calendar.add(Calendar.MINUTE, 5 - minute % 5 + ON_CALL_DELAY_MINUTE);
        return new SimpleDateFormat(TIME_PATTERN).format(calendar.getTime());
    }
}
