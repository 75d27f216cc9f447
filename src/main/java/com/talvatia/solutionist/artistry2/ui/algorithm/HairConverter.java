package com.talvatia.solutionist.artistry2.ui.algorithm;

/**
 * Turns hair diagnosis scores into the classes and levels shown for them.
 */
public class HairConverter {
    /**
     * Number of hair loss classes, I to VII.
     */
    private static final int HAIR_LOSS_CLASS_COUNT = 7;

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
}
