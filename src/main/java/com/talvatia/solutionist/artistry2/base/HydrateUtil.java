package com.talvatia.solutionist.artistry2.base;

/**
 * Turns a hydration value into an elasticity score.
 */
public final class HydrateUtil {

    private HydrateUtil() {
    }

    /**
     * Elasticity on a 0..100 scale: the hydration value less half a point for every year of age
     * past 20. Any positive hydration gives at least 1, and 0 or less gives 0. For example,
     * hydration 50 at age 40 gives 40.
     */
    public static int getElasticy(int hydration, int age) {
        if (hydration <= 0) {
            return 0;
        }

        int elasticity = hydration - Math.max(age - 20, 0) / 2;
        return Math.min(Math.max(elasticity, 1), 100);
    }
}
