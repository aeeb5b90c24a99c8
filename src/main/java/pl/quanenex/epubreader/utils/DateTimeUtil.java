/*
 * Parses and formats dates with SimpleDateFormat, using the default locale and time zone, and
 * picks the later of two date strings. findLatestDate relies on parse, which tries a second
 * pattern before giving up.
 */
package pl.quanenex.epubreader.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    public static final String TAG = DateTimeUtil.class.getSimpleName();

    public static final String API_DATE_TIME_SYNC_PATTERN =
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";

    public static final String API_DATE_TIME_SYNC_IOS_PATTERN =
            "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    private DateTimeUtil() {
    }

    /**
     * Returns null when both the requested pattern and the millisecond-free fallback fail; an
     * invalid pattern string throws IllegalArgumentException, which is not caught.
     */
    public static Date parse(String dateInFormat, String format) {

        SimpleDateFormat sdf = null;
        Date out = null;

        try {
            sdf = new SimpleDateFormat(format);
            out = sdf.parse(dateInFormat);
        } catch (ParseException e) {
            // fall back to the pattern without milliseconds
            try {
                sdf = new SimpleDateFormat(API_DATE_TIME_SYNC_IOS_PATTERN);
                out = sdf.parse(dateInFormat);
            } catch (ParseException e2) {
                Log.e(TAG, "can not parse date " + dateInFormat + " ,with pattern " + format);
            }
        }

        return out;
    }

    /**
     * A null date yields an empty string, not null.
     */
    public static String translateTo(Date inputDate, String format) {
        String out = "";

        if (inputDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            out = sdf.format(inputDate);
        }

        return out;
    }

    public static String findLatestDate(
            String dateString1,
            String dateString2,
            String format) {
        return findLatestDate(dateString1, dateString2, format, format);
    }

    /**
     * A null or empty first string returns the second exactly as given, without parsing it; a null
     * or empty second string returns the first.
     */
    public static String findLatestDate(
            String dateString1,
            String dateString2,
            String format1,
            String format2) {

        String out = "";

        if (dateString1 != null && dateString1.length() != 0) {
            out = dateString1;
            if (dateString2 != null && dateString2.length() != 0) {
                Date dateObject1 = DateTimeUtil.parse(dateString1, format1);
                Date dateObject2 = DateTimeUtil.parse(dateString2, format2);
                // When neither string parses, the result is empty; when only one parses, that one
                // wins.
                if (dateObject1 == null && dateObject2 == null) {
                    out = "";
                } else if (dateObject1 == null || dateObject2 == null) {
                    out = dateObject1 == null ? dateString2 : dateString1;

                } else if (dateObject1.compareTo(dateObject2) >= 0) {
                    out = dateString1;
                } else {
                    out = dateString2;
                }
            } else {
                out = dateString1;
            }
        } else {
            out = dateString2;
        }

        return out;
    }

}
