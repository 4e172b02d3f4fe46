/*
 * Stand-in for the platform's date helpers that the provision plan code calls.
 */
package kd.taxc.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /** The date cut to what the pattern keeps, e.g. the day for "yyyy-MM-dd". */
    public static Date trunc(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            return format.parse(format.format(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The common range [later start, earlier end], or null when the ranges don't meet. */
    public static Date[] getIntersectionDate(Date start1, Date end1, Date start2, Date end2) {
        Date start = start1.after(start2) ? start1 : start2;
        Date end = end1.before(end2) ? end1 : end2;
        return start.after(end) ? null : new Date[]{start, end};
    }
}
