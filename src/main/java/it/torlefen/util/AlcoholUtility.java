package it.torlefen.util;

public class AlcoholUtility {
  /**
   * Calculates the effect of alcohol on the body
   *
   * @param alcoholConsumed the amount of alcohol consumed
   * @param sex the sex
   * @param slim if the person is slim or not
   * @param weight the weight of the person
   * @param hours the number of hours the alcohol was consumed
   *
   * @return the alcohol total in the body
   */
  public static float calculateAlcohol(float alcoholConsumed, boolean sex, boolean slim, float weight, int hours) {
    // Result is blood alcohol minus 0.015 per hour. Example: 20 consumed, 70 weight, non-slim man
    // (1.2): 1.055*20/84 = 0.2512, minus 2 hours = 0.2212, returned as 0.22. Not floored at zero.
    float burningPerHour = 0.015F;
    float sexQuantity;

    // false selects the woman factors, true the man factors.
    if (!sex) {
      //Woman
      if (slim) {
        sexQuantity = 0.55F;
      } else {
        sexQuantity = 0.95F;
      }
    } else {
      //Man
      if (slim) {
        sexQuantity = 0.73F;
      } else {
        sexQuantity = 1.2F;
      }
    }

    float tmpAlcohol = 1.055F * alcoholConsumed / (weight * sexQuantity);
    tmpAlcohol = tmpAlcohol - (hours * burningPerHour);
    // Rounded to two decimals
    return Math.round(tmpAlcohol * 100F) / 100F;
  }

  /**
   * Calculates the ethanol amount consumed in a cocktail
   *
   * @param milliLiters the amount in milliliters
   * @param alcoholPercentage the alcohol percentage
   * @return the ethanol consumed
   */
  public static float calculateAlcoholConsumed(float milliLiters, int alcoholPercentage) {
    // Float arithmetic throughout, so no integer truncation. Example: 40 ml at 40% gives
    // 40*40/100*0.8 = 12.8.
    return milliLiters * alcoholPercentage / 100 * 0.8F;
  }
}
