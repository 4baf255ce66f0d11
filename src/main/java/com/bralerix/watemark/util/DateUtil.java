/*
 * Turns a date string into Unix seconds, using a SimpleDateFormat pattern the caller supplies.
 */
package com.bralerix.watemark.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

    /**
     * The date, read with the given pattern in the device's time zone, as Unix seconds; 0 when it
     * can't be read.
     */
    public static long commonChangeUnixDate(String format, String date) {
        try {
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between threads. Dividing milliseconds by 1000 truncates, so 1500 ms gives 1.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(date).getTime() / 1000L;
        } catch (ParseException e) {
            return 0;
        }
    }
}
