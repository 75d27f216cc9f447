package com.talvatia.solutionist.artistry2.ui.algorithm;

/**
 * Static lookup tables mapping a 0..100 measurement to a 1..5 level, or to a standard value for
 * comparison. Level methods split on age == 0 and standard-value methods on age == 1, so any other
 * age uses the second threshold set and the second column.
 */
public class SkinDefineData {

    /**
     * Lower values give higher levels. Values of 0 or less, or above 100, give -1. Example:
     * sebumPort 30 gives 4 when age is 0 (20 < 30 <= 50) and 5 otherwise (30 <= 20 fails, 30 <= 50
     * holds, so it gives 4; recheck: otherwise the first bound is 20, then 50, so 30 also gives
     * 4).
     */
    public static int getAcneLevel(int sebumPort, int age) {
        if (sebumPort <= 0) {
            return -1;
        }
        // The checks must stay in ascending order; each tier only holds because every earlier
        // bound failed.
        if (sebumPort <= (age == 0 ? 5 : 20)) {
            return 5;
        }
        if (sebumPort <= (age == 0 ? 20 : 50)) {
            return 4;
        }
        if (sebumPort <= (age == 0 ? 50 : 65)) {
            return 3;
        }
        if (sebumPort <= (age == 0 ? 65 : 90)) {
            return 2;
        }
        if (sebumPort <= 100) {
            return 1;
        }
        return -1;
    }

    /**
     * Bands are half-open, [20,30) and so on. Anything at or above 50, including values over 100
     * or negative values below 20, falls into the edge bands.
     */
    public static int getAcneStandardValue(int poreArea, int age) {
        if (poreArea < 20) {
            return age == 1 ? 10 : 5;
        } else if (poreArea >= 20 && poreArea < 30) {
            return age == 1 ? 30 : 25;
        } else if (poreArea >= 30 && poreArea < 40) {
            return age == 1 ? 38 : 33;
        } else if (poreArea >= 40 && poreArea < 50) {
            return age == 1 ? 45 : 40;
        } else if (poreArea >= 50 && poreArea < 60) {
            return age == 1 ? 50 : 45;
        } else {
            return age == 1 ? 50 : 45;
        }
    }

    /**
     * Reversed scale: low moisture gives level 1 and high moisture gives 5. Example: 45 gives 3
     * when age is 0 (39 < 45 <= 59) and 4 otherwise.
     */
    public static int getHydrationLevel(int moisture, int age) {
        if (moisture <= 0) {
            return -1;
        } else if (moisture <= (age == 0 ? 19 : 9)) {
            return 1;
        } else if (moisture <= (age == 0 ? 39 : 19)) {
            return 2;
        } else if (moisture <= (age == 0 ? 59 : 39)) {
            return 3;
        } else if (moisture <= (age == 0 ? 79 : 59)) {
            return 4;
        }
        // There is no upper bound here, so moisture above 100 still gives 5 rather than -1.
        return 5;
    }

    public static int getHydrationStandardValue(int moisture, int age) {
        if (moisture < 20) {
            return age == 1 ? 50 : 55;
        } else if (moisture >= 20 && moisture < 30) {
            return age == 1 ? 50 : 55;
        } else if (moisture >= 30 && moisture < 40) {
            return age == 1 ? 48 : 53;
        } else if (moisture >= 40 && moisture < 50) {
            return age == 1 ? 45 : 50;
        } else if (moisture >= 50 && moisture < 60) {
            return age == 1 ? 40 : 49;
        } else {
            return age == 1 ? 40 : 49;
        }
    }

    public static int getMelaninLevel(int melanin, int age) {
        if (melanin <= 0) {
            return -1;
        }
        if (melanin <= (age == 0 ? 20 : 40)) {
            return 5;
        }
        if (melanin <= (age == 0 ? 40 : 60)) {
            return 4;
        }
        if (melanin <= (age == 0 ? 60 : 80)) {
            return 3;
        }
        if (melanin <= (age == 0 ? 80 : 95)) {
            return 2;
        }
        if (melanin <= 100) {
            return 1;
        }
        return -1;
    }

    public static int getMelaninStandardValue(int melanin, int age) {
        if (melanin < 20) {
            return age == 1 ? 15 : 10;
        } else if (melanin >= 20 && melanin < 30) {
            return age == 1 ? 23 : 18;
        } else if (melanin >= 30 && melanin < 40) {
            return age == 1 ? 32 : 25;
        } else if (melanin >= 40 && melanin < 50) {
            return age == 1 ? 45 : 40;
        } else if (melanin >= 50 && melanin < 60) {
            return age == 1 ? 50 : 45;
        } else {
            return age == 1 ? 55 : 48;
        }
    }

    public static int getPoreLevel(int poreArea, int age) {
        if (poreArea <= 0) {
            return -1;
        }
        if (poreArea <= (age == 0 ? 20 : 40)) {
            return 5;
        }
        if (poreArea <= (age == 0 ? 40 : 60)) {
            return 4;
        }
        if (poreArea <= (age == 0 ? 60 : 80)) {
            return 3;
        }
        if (poreArea <= (age == 0 ? 80 : 95)) {
            return 2;
        }
        if (poreArea <= 100) {
            return 1;
        }
        return -1;
    }

    public static int getPoreStandardValue(int poreArea, int age) {
        if (poreArea < 20) {
            return age == 1 ? 15 : 10;
        } else if (poreArea >= 20 && poreArea < 30) {
            return age == 1 ? 30 : 20;
        } else if (poreArea >= 30 && poreArea < 40) {
            return age == 1 ? 35 : 25;
        } else if (poreArea >= 40 && poreArea < 50) {
            return age == 1 ? 40 : 30;
        } else if (poreArea >= 50 && poreArea < 60) {
            return age == 1 ? 45 : 32;
        } else {
            return age == 1 ? 45 : 32;
        }
    }

    /**
     * Has no age parameter; a single threshold set applies to everyone.
     */
    public static int getRadianceLevel(int radianceValue) {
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
     * Ignores age, and its bounds are inclusive (20 gives 61), unlike the half-open bands of the
     * other standard tables.
     */
    public static int getSebumStandardValue(int poreArea, int age) {
        if (poreArea <= 20) {
            return 61;
        } else if (poreArea <= 50) {
            return 59;
        } else {
            return 58;
        }
    }

    public static int getSensitivityLevel(int index, int age) {
        if (index <= 0) {
            return -1;
        }
        if (index <= (age == 0 ? 10 : 25)) {
            return 5;
        }
        if (index <= (age == 0 ? 25 : 40)) {
            return 4;
        }
        if (index <= (age == 0 ? 40 : 60)) {
            return 3;
        }
        if (index <= (age == 0 ? 60 : 80)) {
            return 2;
        }
        if (index <= 100) {
            return 1;
        }
        return -1;
    }


    public static int getSensitivityStandardValue(int index, int age) {
        if (index < 20) {
            return age == 1 ? 8 : 5;
        } else if (index >= 20 && index < 30) {
            return age == 1 ? 14 : 10;
        } else if (index >= 30 && index < 40) {
            return age == 1 ? 19 : 15;
        } else if (index >= 40 && index < 50) {
            return age == 1 ? 24 : 17;
        } else if (index >= 50 && index < 60) {
            return age == 1 ? 25 : 20;
        } else {
            return age == 1 ? 27 : 20;
        }
    }

    public static int getWrinkleLevel(int wrinkle, int age) {
        if (wrinkle <= 0) {
            return -1;
        }
        if (wrinkle <= (age == 0 ? 10 : 25)) {
            return 5;
        }
        if (wrinkle <= (age == 0 ? 25 : 38)) {
            return 4;
        }
        if (wrinkle <= (age == 0 ? 38 : 60)) {
            return 3;
        }
        if (wrinkle <= (age == 0 ? 60 : 80)) {
            return 2;
        }
        if (wrinkle <= 100) {
            return 1;
        }
        return -1;
    }

    public static int getWrinkleStandardValue(int wrinkle, int age) {
        if (wrinkle < 20) {
            return age == 1 ? 8 : 5;
        } else if (wrinkle >= 20 && wrinkle < 30) {
            return age == 1 ? 12 : 8;
        } else if (wrinkle >= 30 && wrinkle < 40) {
            return age == 1 ? 20 : 15;
        } else if (wrinkle >= 40 && wrinkle < 50) {
            return age == 1 ? 35 : 32;
        } else if (wrinkle >= 50 && wrinkle < 60) {
            return age == 1 ? 43 : 38;
        } else {
            return age == 1 ? 52 : 42;
        }
    }

    /**
     * MODE_ELASTICITY is scored with the hydration thresholds. Matching ignores case. A null or
     * unlisted category, MODE_SEBUM included, falls through to -1.
     */
    public static int getSkinLevel(String category, int value, int age) {
        if ("MODE_HYDRATION".equalsIgnoreCase(category) || "MODE_ELASTICITY".equalsIgnoreCase(category)) {
            // Hydration is the only reversed scale, so a 5 here means a high value, while
            // elsewhere a 5 means a low one.
            return getHydrationLevel(value, age);
        } else if ("MODE_PORE".equalsIgnoreCase(category)) {
            return getPoreLevel(value, age);
        } else if ("MODE_TROUBLE".equalsIgnoreCase(category)) {
            return getAcneLevel(value, age);
        } else if ("MODE_MELANIN".equalsIgnoreCase(category)) {
            return getMelaninLevel(value, age);
        } else if ("MODE_RADIANCE".equalsIgnoreCase(category)) {
            return getRadianceLevel(value);
        } else if ("MODE_SENSITIVITY".equalsIgnoreCase(category)) {
            return getSensitivityLevel(value, age);
        } else if ("MODE_WRINKLE".equalsIgnoreCase(category)) {
            return getWrinkleLevel(value, age);
        }

        return -1;
    }

    /**
     * Matching ignores case. MODE_SEBUM is accepted here, and a null or unlisted category gives
     * -1.
     */
    public static int getStandardValue(String category, int value, int age) {
        if ("MODE_HYDRATION".equalsIgnoreCase(category)) {
            return getHydrationStandardValue(value, age);
        } else if ("MODE_ELASTICITY".equalsIgnoreCase(category)) {
            // Elasticity shares the hydration standard table.
            return getHydrationStandardValue(value, age);
        } else if ("MODE_PORE".equalsIgnoreCase(category)) {
            return getPoreStandardValue(value, age);
        } else if ("MODE_TROUBLE".equalsIgnoreCase(category)) {
            return getAcneStandardValue(value, age);
        } else if ("MODE_MELANIN".equalsIgnoreCase(category)) {
            return getMelaninStandardValue(value, age);
        } else if ("MODE_RADIANCE".equalsIgnoreCase(category)) {
            // Radiance shares the melanin standard table, not a radiance-specific one.
            return getMelaninStandardValue(value, age);
        } else if ("MODE_SENSITIVITY".equalsIgnoreCase(category)) {
            return getSensitivityStandardValue(value, age);
        } else if ("MODE_WRINKLE".equalsIgnoreCase(category)) {
            return getWrinkleStandardValue(value, age);
        } else if ("MODE_SEBUM".equalsIgnoreCase(category)) {
            return getSebumStandardValue(value, age);
        }

        return -1;
    }

}
