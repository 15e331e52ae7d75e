package it.torlefen.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlcoholUtilityTest {

    private static final float D = 0.0001f;

    @Test
    public void genderAndFastingPickTheirOwnFactor() {
        // 1.055 * 20 g / (70 kg * factor), no hours, rounded to two decimals.
        assertEquals(0.41f, AlcoholUtility.calculateAlcohol(20f, true, true, 70f, 0), D);   // man, empty stomach: 0.73
        assertEquals(0.25f, AlcoholUtility.calculateAlcohol(20f, true, false, 70f, 0), D);  // man, after a meal: 1.2
        assertEquals(0.55f, AlcoholUtility.calculateAlcohol(20f, false, true, 70f, 0), D);  // woman, empty stomach: 0.55
        assertEquals(0.32f, AlcoholUtility.calculateAlcohol(20f, false, false, 70f, 0), D); // woman, after a meal: 0.95
    }

    @Test
    public void everyHourBurnsFifteenThousandthsAndTheResultMayGoBelowZero() {
        assertEquals(0.22f, AlcoholUtility.calculateAlcohol(20f, true, false, 70f, 2), D);
        // The code does not floor the result at zero.
        assertEquals(-0.05f, AlcoholUtility.calculateAlcohol(20f, true, false, 70f, 20), D);
    }

    @Test
    public void ethanolOfADrinkIsVolumeTimesStrengthTimesDensity() {
        assertEquals(12.8f, AlcoholUtility.calculateAlcoholConsumed(40f, 40), D);
    }
}
