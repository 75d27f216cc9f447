/*
 * Converts skin measurements into 1..5 grades and gives age-banded standard values to compare them
 * against, using only static methods with no shared state. The two dispatchers, getSkinLevel and
 * getStandardValue, choose a per-category table from a case-insensitive mode string. Each string
 * literal sits on the left of equalsIgnoreCase, so a null category matches nothing and gets -1
 * instead of throwing. Every level table returns -1 for readings of zero or below, and most also
 * return -1 above 100.
 */
package com.talvatia.solutionist.artistry2.ui.algorithm;

/**
 * Static lookup tables mapping a 0..100 measurement to a 1..5 level, or to a standard value for
 * comparison. Level methods split on skinType == 0 and standard-value methods on skinType == 1, so
 * any other skin type uses the second threshold set and the second column.
 */
public class SkinDefineData {

    /**
     * Lower values give higher levels. Values of 0 or less, or above 100, give -1. Example:
     * trouble 30 gives 3 for skin type 0 (20 < 30 <= 50) and 4 otherwise (20 < 30 <= 50).
     */
    public static int getAcneLevel(int trouble, int skinType) {
        // Zero is treated as no reading, so this check comes before the thresholds; without it a 0
        // would land in the top band and give 5.
        if (trouble <= 0) {
            return -1;
        }
        if (trouble <= (skinType == 0 ? 5 : 20)) {
            return 5;
        }
        if (trouble <= (skinType == 0 ? 20 : 50)) {
            return 4;
        }
        if (trouble <= (skinType == 0 ? 50 : 65)) {
            return 3;
        }
        if (trouble <= (skinType == 0 ? 65 : 90)) {
            return 2;
        }
        // The last band is bounded by 100 for both skin types, so 101 falls through to -1.
        if (trouble <= 100) {
            return 1;
        }
        return -1;
    }

    /**
     * Ages fall into half-open bands: under 20, [20,30), [30,40), [40,50), [50,60) and 60 or more.
     * The last two bands give the same value, and a negative age lands in the first. Example: age
     * 35 gives 38 for skin type 1 and 33 for any other type.
     */
    public static int getAcneStandardValue(int age, int skinType) {
        if (age < 20) {
            return skinType == 1 ? 10 : 5;
        } else if (age >= 20 && age < 30) {
            return skinType == 1 ? 30 : 25;
        } else if (age >= 30 && age < 40) {
            return skinType == 1 ? 38 : 33;
        } else if (age >= 40 && age < 50) {
            return skinType == 1 ? 45 : 40;
        } else if (age >= 50 && age < 60) {
            return skinType == 1 ? 50 : 45;
        } else {
            return skinType == 1 ? 50 : 45;
        }
    }

    /**
     * Reversed scale: low moisture gives level 1 and high moisture gives 5. Example: 45 gives 3
     * for skin type 0 (39 < 45 <= 59) and 4 otherwise.
     */
    public static int getHydrationLevel(int moisture, int skinType) {
        // There is no upper -1 check, so any moisture above the fourth threshold gives 5,
        // including values over 100; for example, 150 gives 5.
        if (moisture <= 0) {
            return -1;
        } else if (moisture <= (skinType == 0 ? 19 : 9)) {
            return 1;
        } else if (moisture <= (skinType == 0 ? 39 : 19)) {
            return 2;
        } else if (moisture <= (skinType == 0 ? 59 : 39)) {
            return 3;
        } else if (moisture <= (skinType == 0 ? 79 : 59)) {
            return 4;
        }
        return 5;
    }

    /**
     * The values fall with age, and skin type 1 sits below the others in every band. Example: age
     * 45 gives 45 for type 1 and 50 otherwise.
     */
    public static int getHydrationStandardValue(int age, int skinType) {
        if (age < 20) {
            return skinType == 1 ? 50 : 55;
        } else if (age >= 20 && age < 30) {
            return skinType == 1 ? 50 : 55;
        } else if (age >= 30 && age < 40) {
            return skinType == 1 ? 48 : 53;
        } else if (age >= 40 && age < 50) {
            return skinType == 1 ? 45 : 50;
        } else if (age >= 50 && age < 60) {
            return skinType == 1 ? 40 : 49;
        } else {
            return skinType == 1 ? 40 : 49;
        }
    }

    /**
     * Example: 50 gives 3 for skin type 0 (40 < 50 <= 60) and 4 otherwise (40 < 50 <= 60).
     */
    public static int getMelaninLevel(int melanin, int skinType) {
        if (melanin <= 0) {
            return -1;
        }
        if (melanin <= (skinType == 0 ? 20 : 40)) {
            return 5;
        }
        if (melanin <= (skinType == 0 ? 40 : 60)) {
            return 4;
        }
        if (melanin <= (skinType == 0 ? 60 : 80)) {
            return 3;
        }
        if (melanin <= (skinType == 0 ? 80 : 95)) {
            return 2;
        }
        if (melanin <= 100) {
            return 1;
        }
        return -1;
    }

    /**
     * In this table the 60-and-over band differs from the 50s band (55/48 against 50/45), so every
     * age band has its own value.
     */
    public static int getMelaninStandardValue(int age, int skinType) {
        if (age < 20) {
            return skinType == 1 ? 15 : 10;
        } else if (age >= 20 && age < 30) {
            return skinType == 1 ? 23 : 18;
        } else if (age >= 30 && age < 40) {
            return skinType == 1 ? 32 : 25;
        } else if (age >= 40 && age < 50) {
            return skinType == 1 ? 45 : 40;
        } else if (age >= 50 && age < 60) {
            return skinType == 1 ? 50 : 45;
        } else {
            return skinType == 1 ? 55 : 48;
        }
    }

    /**
     * The thresholds match the melanin table exactly. Example: 85 gives 1 for skin type 0 (above
     * 80) and 2 otherwise (80 < 85 <= 95).
     */
    public static int getPoreLevel(int poreArea, int skinType) {
        if (poreArea <= 0) {
            return -1;
        }
        if (poreArea <= (skinType == 0 ? 20 : 40)) {
            return 5;
        }
        if (poreArea <= (skinType == 0 ? 40 : 60)) {
            return 4;
        }
        if (poreArea <= (skinType == 0 ? 60 : 80)) {
            return 3;
        }
        if (poreArea <= (skinType == 0 ? 80 : 95)) {
            return 2;
        }
        if (poreArea <= 100) {
            return 1;
        }
        return -1;
    }

    /**
     * Same band layout as the acne table, with type 1 higher in each band; age 25 gives 30 for
     * type 1 and 20 otherwise.
     */
    public static int getPoreStandardValue(int age, int skinType) {
        if (age < 20) {
            return skinType == 1 ? 15 : 10;
        } else if (age >= 20 && age < 30) {
            return skinType == 1 ? 30 : 20;
        } else if (age >= 30 && age < 40) {
            return skinType == 1 ? 35 : 25;
        } else if (age >= 40 && age < 50) {
            return skinType == 1 ? 40 : 30;
        } else if (age >= 50 && age < 60) {
            return skinType == 1 ? 45 : 32;
        } else {
            return skinType == 1 ? 45 : 32;
        }
    }

    /**
     * Has no skin type parameter; a single threshold set applies to everyone.
     */
    public static int getRadianceLevel(int radianceValue) {
        // The bands are uneven, and each bound counts in the better band. Example: 32 gives 4, 33
        // gives 3, and 61 gives 2.
        if (radianceValue <= 0) {
            return -1;
        }
        if (radianceValue <= 15) {
            return 5;
        }
        if (radianceValue <= 32) {
            return 4;
        }
        if (radianceValue <= 60) {
            return 3;
        }
        if (radianceValue <= 80) {
            return 2;
        }
        if (radianceValue <= 100) {
            return 1;
        }
        return -1;
    }

    /**
     * Ignores the skin type, and its bounds are inclusive (20 gives 61), unlike the half-open bands
     * of the other standard tables.
     */
    public static int getSebumStandardValue(int age, int skinType) {
        // The skinType parameter is never read. Example: age 50 still gives 59, while 51 gives 58.
        if (age <= 20) {
            return 61;
        } else if (age <= 50) {
            return 59;
        } else {
            return 58;
        }
    }

    /**
     * Example: index 30 gives 3 for skin type 0 (25 < 30 <= 40) and 4 otherwise (25 < 30 <= 40).
     */
    public static int getSensitivityLevel(int index, int skinType) {
        if (index <= 0) {
            return -1;
        }
        if (index <= (skinType == 0 ? 10 : 25)) {
            return 5;
        }
        if (index <= (skinType == 0 ? 25 : 40)) {
            return 4;
        }
        if (index <= (skinType == 0 ? 40 : 60)) {
            return 3;
        }
        if (index <= (skinType == 0 ? 60 : 80)) {
            return 2;
        }
        if (index <= 100) {
            return 1;
        }
        return -1;
    }


    /**
     * Type 1 is higher than other types in every band. The 50s and 60+ bands share 20 for other
     * types but differ for type 1 (25 against 27).
     */
    public static int getSensitivityStandardValue(int age, int skinType) {
        if (age < 20) {
            return skinType == 1 ? 8 : 5;
        } else if (age >= 20 && age < 30) {
            return skinType == 1 ? 14 : 10;
        } else if (age >= 30 && age < 40) {
            return skinType == 1 ? 19 : 15;
        } else if (age >= 40 && age < 50) {
            return skinType == 1 ? 24 : 17;
        } else if (age >= 50 && age < 60) {
            return skinType == 1 ? 25 : 20;
        } else {
            return skinType == 1 ? 27 : 20;
        }
    }

    /**
     * 38 is the third bound for skin type 0 and the second for the others. So wrinkle 38 gives 3
     * for type 0 (25 < 38 <= 38) and 4 otherwise (25 < 38 <= 38).
     */
    public static int getWrinkleLevel(int wrinkle, int skinType) {
        if (wrinkle <= 0) {
            return -1;
        }
        if (wrinkle <= (skinType == 0 ? 10 : 25)) {
            return 5;
        }
        if (wrinkle <= (skinType == 0 ? 25 : 38)) {
            return 4;
        }
        if (wrinkle <= (skinType == 0 ? 38 : 60)) {
            return 3;
        }
        if (wrinkle <= (skinType == 0 ? 60 : 80)) {
            return 2;
        }
        if (wrinkle <= 100) {
            return 1;
        }
        return -1;
    }

    /**
     * The values rise steeply from the 40s on. For example, age 45 gives 35 for type 1 and 32
     * otherwise.
     */
    public static int getWrinkleStandardValue(int age, int skinType) {
        if (age < 20) {
            return skinType == 1 ? 8 : 5;
        } else if (age >= 20 && age < 30) {
            return skinType == 1 ? 12 : 8;
        } else if (age >= 30 && age < 40) {
            return skinType == 1 ? 20 : 15;
        } else if (age >= 40 && age < 50) {
            return skinType == 1 ? 35 : 32;
        } else if (age >= 50 && age < 60) {
            return skinType == 1 ? 43 : 38;
        } else {
            return skinType == 1 ? 52 : 42;
        }
    }

    /**
     * MODE_HYDRATION and MODE_ELASTICITY share the hydration table, and radiance drops skinType.
     * There is no MODE_SEBUM branch, so sebum returns -1 here even though getStandardValue handles
     * it.
     */
    public static int getSkinLevel(String category, int value, int skinType) {
        if ("MODE_HYDRATION".equalsIgnoreCase(category) || "MODE_ELASTICITY".equalsIgnoreCase(category)) {
            return getHydrationLevel(value, skinType);
        } else if ("MODE_PORE".equalsIgnoreCase(category)) {
            return getPoreLevel(value, skinType);
        } else if ("MODE_TROUBLE".equalsIgnoreCase(category)) {
            return getAcneLevel(value, skinType);
        } else if ("MODE_MELANIN".equalsIgnoreCase(category)) {
            return getMelaninLevel(value, skinType);
        } else if ("MODE_RADIANCE".equalsIgnoreCase(category)) {
            return getRadianceLevel(value);
        } else if ("MODE_SENSITIVITY".equalsIgnoreCase(category)) {
            return getSensitivityLevel(value, skinType);
        } else if ("MODE_WRINKLE".equalsIgnoreCase(category)) {
            return getWrinkleLevel(value, skinType);
        }

        return -1;
    }

    /**
     * MODE_ELASTICITY reuses the hydration standard, and MODE_RADIANCE reuses the melanin
     * standard. MODE_SEBUM is matched only in this dispatcher.
     */
    public static int getStandardValue(String category, int age, int skinType) {
        if ("MODE_HYDRATION".equalsIgnoreCase(category)) {
            return getHydrationStandardValue(age, skinType);
        } else if ("MODE_ELASTICITY".equalsIgnoreCase(category)) {
            return getHydrationStandardValue(age, skinType);
        } else if ("MODE_PORE".equalsIgnoreCase(category)) {
            return getPoreStandardValue(age, skinType);
        } else if ("MODE_TROUBLE".equalsIgnoreCase(category)) {
            return getAcneStandardValue(age, skinType);
        } else if ("MODE_MELANIN".equalsIgnoreCase(category)) {
            return getMelaninStandardValue(age, skinType);
        } else if ("MODE_RADIANCE".equalsIgnoreCase(category)) {
            return getMelaninStandardValue(age, skinType);
        } else if ("MODE_SENSITIVITY".equalsIgnoreCase(category)) {
            return getSensitivityStandardValue(age, skinType);
        } else if ("MODE_WRINKLE".equalsIgnoreCase(category)) {
            return getWrinkleStandardValue(age, skinType);
        } else if ("MODE_SEBUM".equalsIgnoreCase(category)) {
            return getSebumStandardValue(age, skinType);
        }

        // Every table returns a positive number, so -1 tells the caller the category string was
        // unknown or null.
        return -1;
    }

}
