package com.talvatia.solutionist.artistry2.ui.algorithm;

/**
 * Turns hair diagnosis scores into the classes and levels shown for them.
 *
 * Every hair measurement is kept as a score from 1 to 100 where a low score is the good end, as
 * for the skin values: a thick hair, a dense scalp or a scalp without keratin scores low. The
 * scale is cut into the seven hair loss classes, I to VII, and the five levels (5 good to 1
 * intensive care) follow the classes: class I is level 5, II is 4, III and IV are 3, V and VI
 * are 2 and VII is 1. So a score, its class and its level always agree, whichever method a
 * caller asks, and no answer depends on the mode set on an instance.
 */
public class HairConverter {
    /**
     * Number of hair loss classes, I to VII.
     */
    private static final int HAIR_LOSS_CLASS_COUNT = 7;

    /**
     * Thickness in micrometres at which the score reaches its good end. Callers cap the
     * measured thickness at this value.
     */
    private static final int THICKNESS_FULL_MICROMETRE = 75;

    /**
     * The class, 1 to 7, that an average scalp of each age decade falls in: teens and twenties,
     * thirties and forties, fifties, sixties and over.
     */
    private static final int[] STANDARD_CLASS_BY_DECADE = {2, 2, 3, 3, 4, 4};

    /**
     * The mode set by setMode, read only by getScore of the same instance.
     */
    private String mMode = null;

    /**
     * The hair loss class, 1 (I) to 7 (VII), of a hair loss score from 0 to 100, the part of the
     * stored result below 1000. The seven classes split the scale evenly, class n taking the
     * scores above (n - 1) * 100 / 7 up to n * 100 / 7, the same sevenths the report uses to
     * place each class: 14 gives 1, 15 gives 2, 57 gives 4, 100 gives 7. A score of 0 or less
     * means no result and gives 0; scores above 100 give 7. Callers subtract 1 to get the 0-based
     * class index written in the second place of a hair loss Index ("type,class").
     */
    public static int getHairLossClassRevertScore(int score) {
        if (score <= 0) {
            return 0;
        }
        int hairLossClass = (score * HAIR_LOSS_CLASS_COUNT + 99) / 100;
        return Math.min(hairLossClass, HAIR_LOSS_CLASS_COUNT);
    }

    /**
     * The score stored for a hair loss class, 1 to 7: the top of the class's seventh of the
     * scale, n * 100 / 7 rounded down (14, 28, 42, 57, 71, 85, 100), so that
     * getHairLossClassRevertScore gives the class back. 0 or less gives 0 (no result), above 7
     * gives 100.
     */
    public static int getHairLossClassScore(int hairLossClass) {
        if (hairLossClass <= 0) {
            return 0;
        }
        return Math.min(hairLossClass, HAIR_LOSS_CLASS_COUNT) * 100 / HAIR_LOSS_CLASS_COUNT;
    }

    /**
     * The level, 5 (good) to 1 (intensive care), of a 0-based hair loss class index: 0 gives 5,
     * 1 gives 4, 2 and 3 give 3, 4 and 5 give 2, 6 gives 1. Any other index, such as -1 for no
     * class, gives 0.
     */
    public static int getLevelHairLoss(int classIndex) {
        switch (classIndex) {
            case 0:
                return 5;
            case 1:
                return 4;
            case 2:
            case 3:
                return 3;
            case 4:
            case 5:
                return 2;
            case 6:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * The level, 5 (good) to 1 (intensive care), of a hair score: the level of the class the
     * score falls in. For example 14 gives 5, 28 gives 4, 50 gives 3, 80 gives 2 and 90 gives 1.
     * A score of 0 or less means no result and gives 0.
     */
    public static int getLevelFromScore(int score) {
        return getLevelHairLoss(getHairLossClassRevertScore(score) - 1);
    }

    /**
     * The average result of the given age, for the average bars. age is the customer's age
     * decade as kept in SharedData (10 to 60); ages under 10 count as the teens and ages over 60
     * as the sixties. For MODE_HAIR_LOSS the value is the 0-based class index the report's hair
     * loss bar uses (0 to 6); for every other hair mode it is the score of that class (1 to 100).
     * For example age 30 gives class III: 2 for MODE_HAIR_LOSS and 42 for MODE_HAIR_DENSITY.
     */
    public static int getStandardValue(String mode, int age) {
        int decade = Math.max(1, Math.min(STANDARD_CLASS_BY_DECADE.length, age / 10));
        int standardClass = STANDARD_CLASS_BY_DECADE[decade - 1];

        if ("MODE_HAIR_LOSS".equals(mode)) {
            return standardClass - 1;
        }
        return getHairLossClassScore(standardClass);
    }

    /**
     * Sets the measurement that getScore converts.
     */
    public void setMode(String mode) {
        mMode = mode;
    }

    /**
     * The score of a measured value of the mode set with setMode. For MODE_HAIR_THICKNESS the
     * value is the thickness in whole micrometres: 75 or more gives 0 (the good end, callers
     * raise it to 1) and thinner hair scores higher, one point for each 0.75 micrometre, so 60
     * gives 20 and 30 gives 60; below 0 counts as 0. Every other mode's value already is its
     * score and is returned as it is.
     */
    public int getScore(int value) {
        if ("MODE_HAIR_THICKNESS".equals(mMode)) {
            int micrometre = Math.max(0, Math.min(THICKNESS_FULL_MICROMETRE, value));
            return (THICKNESS_FULL_MICROMETRE - micrometre) * 100 / THICKNESS_FULL_MICROMETRE;
        }
        return value;
    }
}
