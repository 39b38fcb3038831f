/*
 * Converts between doubles and the app's display strings.
 */
package net.norlanex.myclamp.utils;

import java.util.Locale;

import static net.norlanex.myclamp.utils.Constants.AMPERE;
import static net.norlanex.myclamp.utils.Constants.STRING_FORMAT_2FPERC;

public abstract class FormatNumberUtils {

    public static String addPercentage(double value) {
        return String.format(Locale.getDefault(), STRING_FORMAT_2FPERC, value);
    }

    /**
     * Example: 12,50 A loses the ampere suffix, becomes 12.50 and parses to 12.5; any other
     * leftover text throws NumberFormatException.
     */
    public static double measureStringToDouble(String value) {
        return Double.parseDouble(value.replace(AMPERE, "").replace(',', '.'));
    }

}
