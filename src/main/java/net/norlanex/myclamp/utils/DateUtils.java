/*
 * Formats the current time as day/month/year with 24-hour time, using one formatter built with the
 * default locale when the class loads.
 */
package net.norlanex.myclamp.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static net.norlanex.myclamp.utils.Constants.DMY_HMS_PATTERN;

public class DateUtils {

    private static final DateFormat dateFormatter = new SimpleDateFormat(DMY_HMS_PATTERN, Locale.getDefault());

    public static String getCurrentDate() {

        return dateFormatter.format(new Date());
    }
}
