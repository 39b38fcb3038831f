/*
 * Checks three measure rules without Android: the percent difference between two readings, the
 * fraud threshold, and the parsing of amperes text.
 */
package net.norlanex.myclamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.norlanex.myclamp.utils.FormatNumberUtils;
import net.norlanex.myclamp.utils.MeasureUtils;

public class MeasureRulesTest {

    @Test
    public void differenceIsRelativeToTheLargerValue() {
        // Both orders divide by the larger reading: |8 − 10| / 10 = 20 %.
        assertEquals(20.0, MeasureUtils.calculateDifference(8, 10), 1e-9);
        assertEquals(20.0, MeasureUtils.calculateDifference(10, 8), 1e-9);
        assertEquals(0.0, MeasureUtils.calculateDifference(5, 5), 1e-9);
    }

    @Test
    public void fraudNeedsFiveAmperesAndTenPercent() {
        // Both limits are inclusive: 5.0 A at 10 % counts, 4.99 A fails even at 50 %, and 9.99 %
        // fails even at 12.3 A.
        assertTrue(MeasureUtils.isFraud(5.0, 10.0));
        assertFalse(MeasureUtils.isFraud(4.99, 50.0));
        assertFalse(MeasureUtils.isFraud(12.3, 9.99));
    }

    @Test
    public void amperesTextIsParsedWithCommaOrDot() {
        assertEquals(12.3, FormatNumberUtils.measureStringToDouble("12,30 A"), 1e-9);
        assertEquals(12.3, FormatNumberUtils.measureStringToDouble("12.30"), 1e-9);
    }
}
