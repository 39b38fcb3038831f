/*
 * Computes the percent difference between two currents and applies the fraud thresholds to it.
 */
package net.norlanex.myclamp.utils;

public abstract class MeasureUtils {

    private static final double SURCHARGE_MIN_AMPERE = 5.0;
    private static final double SURCHARGE_MIN_PERCENT = 10.00;
    private static final double HUNDRED_PERCENT = 100.0;

    /**
     * Divides the smaller value by the larger, so positive inputs give 0 to 100: 9 and 10 give 100
     * - 90 = 10.
     */
    public static double calculateDifference(double realCurrent, double currentDraw) {
        return realCurrent < currentDraw ? (HUNDRED_PERCENT - ((realCurrent / currentDraw) * HUNDRED_PERCENT)) :
                (HUNDRED_PERCENT - ((currentDraw / realCurrent) * HUNDRED_PERCENT));
    }

    public static boolean isFraud(double current, double percentDifference) {
        // Both thresholds are inclusive, so 5 A with a 10 % difference counts.
        return current >= SURCHARGE_MIN_AMPERE && percentDifference >= SURCHARGE_MIN_PERCENT;
    }
}
