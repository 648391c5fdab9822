/*
 * Formats a Date with the given SimpleDateFormat pattern in the default time zone; an invalid
 * pattern throws IllegalArgumentException.
 */
package com.dortatia.ren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String ConvertToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
