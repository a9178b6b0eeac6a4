/*
 * Turns stored "yyyy-MM-dd" dates and "HH:mm" times into the device locale's short style, parsing
 * with Locale.US so the input is read the same way in every locale. Text that does not parse is
 * returned unchanged, so bad data is shown as stored and never raises an error.
 */
package com.jallevo.educatednumbers;

import java.text.*;
import java.util.Locale;

public class DateUtils {
    public static String formatDate(String date) {
        return format(date, "yyyy-MM-dd", DateFormat.getDateInstance(DateFormat.SHORT));
    }

    public static String formatTime(String time) {
        return format(time, "HH:mm", DateFormat.getTimeInstance(DateFormat.SHORT));
    }

    private static String format(String text, String pattern, DateFormat output) {
        try {
            return output.format(new SimpleDateFormat(pattern, Locale.US).parse(text));
        } catch (ParseException e) {
            return text;
        }
    }
}
