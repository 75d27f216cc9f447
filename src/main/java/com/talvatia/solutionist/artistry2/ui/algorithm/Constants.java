/*
 * Holds shared constants for diagnosis modes, launch modes and one key name. The class has only
 * static final fields and no behavior.
 */
package com.talvatia.solutionist.artistry2.ui.algorithm;

public class Constants {

    /**
     * Each mode string's value equals its name, with one exception: MODE_ACNE has the value
     * MODE_TROUBLE, matching the Trouble entries that feed the acne gauge.
     */
    public static final String MODE_QUESTION = "MODE_QUESTION";

    public static final String MODE_HYDRATION = "MODE_HYDRATION";
    public static final String MODE_SEBUM = "MODE_SEBUM";
    public static final String MODE_SEBUM_U = "MODE_SEBUM_U";
    public static final String MODE_SEBUM_T = "MODE_SEBUM_T";
    public static final String MODE_PORE = "MODE_PORE";
    public static final String MODE_MELANIN = "MODE_MELANIN";
    public static final String MODE_RADIANCE = "MODE_RADIANCE";
    public static final String MODE_ACNE = "MODE_TROUBLE";
    public static final String MODE_WRINKLE = "MODE_WRINKLE";
    public static final String MODE_SENSITIVITY = "MODE_SENSITIVITY";

    /**
     * The launch modes are the distinct ints 0, 1 and 2, one for skin and two for hair.
     */
    public static final int LAUNCH_MODE_SKIN = 0;
    public static final int LAUNCH_MODE_HAIR2 = 1;
    public static final int LAUNCH_MODE_HAIR3 = 2;

    public static final String MODE_HAIR_THICKNESS = "MODE_HAIR_THICKNESS";
    public static final String MODE_HAIR_DENSITY = "MODE_HAIR_DENSITY";

    /**
     * Unlike the mode strings, this value drops the INTENT_KEY_ prefix of its name.
     */
    public static final String INTENT_KEY_WV_SOURCE_PATH = "WV_SOURCE_PATH";

    public static final String MODE_HAIR_SCALP_STATUS = "MODE_HAIR_SCALP_STATUS";
    public static final String MODE_HAIR_PORE_STATUS = "MODE_HAIR_PORE_STATUS";

    /**
     * MODE_ELASTICITY sits among the hair modes, but its value follows the same name-equals-value
     * pattern as the skin modes.
     */
    public static final String MODE_ELASTICITY = "MODE_ELASTICITY";
    public static final String MODE_HAIR_CUTICLE = "MODE_HAIR_CUTICLE";
    public static final String MODE_HAIR_KERATIN_OF_SCALP = "MODE_HAIR_KERATIN_OF_SCALP";
    public static final String MODE_HAIR_EXPOSURE_OF_SCALP = "MODE_HAIR_EXPOSURE_OF_SCALP";
    public static final String MODE_HAIR_LOSS = "MODE_HAIR_LOSS";
}
