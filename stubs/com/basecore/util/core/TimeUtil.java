// Small working replacement of the com.basecore base library (not served by any registry).
package com.basecore.util.core;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /**
     * The display text of a time, measured against now: "HH:mm" today, "MM-dd HH:mm" this year,
     * else "yyyy-MM-dd HH:mm".
     */
    public static String compareTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern = "yyyy-MM-dd HH:mm";
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
