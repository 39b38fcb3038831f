package net.norlanex.myclamp.utils;

public abstract class MeasureUtils {

    private static final double SURCHARGE_MIN_AMPERE = 5.0;
    private static final double SURCHARGE_MAX_AMPERE = 10.00;
    private static final double  MIN_PERCENT_DIFF = 100.0;

    /**
     * Percent gap relative to the larger value, so argument order does not matter: 8 and 10 give
     * 100 - 80 = 20. Two zeros give NaN.
     */
    public static double calculateDifference(double realCurrent, double currentDraw) {
        return realCurrent < currentDraw ? (MIN_PERCENT_DIFF - ((realCurrent / currentDraw) * 100)) :
                (MIN_PERCENT_DIFF - ((currentDraw / realCurrent) * 100));
    }

    public static boolean isFreud(double maxCurrent, double minAbsCurrent) {
        return maxCurrent >= SURCHARGE_MIN_AMPERE && minAbsCurrent >= SURCHARGE_MAX_AMPERE;
    }
}
