/*
 * Defines string constants only, in three shapes: markers of the form <$name$>, bare lowercase
 * words joined by underscores, and one ready-made HTML fragment. The markers are grouped by
 * section: titles, customer details, skin results, hair results, graph legends, layout areas and
 * diagnosis rating. All are public static final compile-time constants, so the compiler copies
 * their values into every class that reads them, and a changed value only reaches classes that are
 * recompiled.
 */
package com.talvatia.solutionist.artistry2.html;

public class HtmlReplaceId {

    /**
     * Each marker's value, not its constant name, is the exact text that is matched, so the <$ and
     * $> delimiters and the hyphen spelling must be kept character for character.
     */
    public final static String HTML_TITLE = "<$html-title$>";
    public final static String SUMMARY_TITLE = "<$summary-title$>";
    public final static String RATING_TITLE = "<$rating-title$>";

    public final static String CUSTOMER_NAME = "<$customer-name$>";
    public final static String CUSTOMER_GENDER = "<$customer-gender$>";
    public final static String CUSTOMER_AGE = "<$customer-age$>";
    /**
     * Unlike its neighbours this value has no <$ $> delimiters; it is a bare underscore word, the
     * same shape as the *_TEXT constants further down.
     */
    public final static String TAKEN_IMAGE_TEXT = "taken_image_text";

    public final static String PROFILE_IMAGE = "<$profile-image$>";
    public final static String TZONE_LABEL = "<$tzone-label$>";
    public final static String UZONE_LABEL = "<$uzone-label$>";
    public final static String TZONE_RESULT_VALUE = "<$tzone-result-value$>";
    public final static String UZONE_RESULT_VALUE = "<$uzone-result-value$>";

    public final static String SKIN_SOLUTIONIST = "<$skin-solutionist$>";
    public final static String TROUBLE_LABEL = "<$trouble-label$>";
    /**
     * Progress markers come in DEGREE1 and DEGREE2 pairs per measure; the same pairing recurs for
     * sebum, sensitivity, pore, hair loss and density.
     */
    public final static String TROUBLE_PROGRESS_DEGREE1 = "<$trouble-progress-degree1$>";
    public final static String TROUBLE_PROGRESS_DEGREE2 = "<$trouble-progress-degree2$>";
    public final static String TROUBLE_RESULT_LABEL = "<$trouble-result-label$>";
    public final static String TROUBLE_CIRCLE_LABEL = "<$trouble-circle-label$>";
    public final static String TROUBLE_DESC = "<$trouble-desc$>";
    public final static String USEBUM_PROGRESS_DEGREE1 = "<$usebum-progress-degree1$>";
    public final static String USEBUM_PROGRESS_DEGREE2 = "<$usebum-progress-degree2$>";
    public final static String TSEBUM_PROGRESS_DEGREE1 = "<$tsebum-progress-degree1$>";
    public final static String TSEBUM_PROGRESS_DEGREE2 = "<$tsebum-progress-degree2$>";
    /**
     * Direction and value markers exist for each of the usebum and tsebum measures, each split
     * into a diag side and an avg side, giving four combinations per kind.
     */
    public final static String USEBUM_DIAG_PROGRESS_DIRECTION = "<$usebum-diag-progress-direction$>";
    public final static String USEBUM_AVG_PROGRESS_DIRECTION = "<$usebum-avg-progress-direction$>";
    public final static String TSEBUM_DIAG_PROGRESS_DIRECTION = "<$tsebum-diag-progress-direction$>";
    public final static String TSEBUM_AVG_PROGRESS_DIRECTION = "<$tsebum-avg-progress-direction$>";
    public final static String USEBUM_DIAG_PROGRESS_VALUE = "<$usebum-diag-progress-value$>";
    public final static String USEBUM_AVG_PROGRESS_VALUE = "<$usebum-avg-progress-value$>";
    public final static String TSEBUM_DIAG_PROGRESS_VALUE = "<$tsebum-diag-progress-value$>";
    public final static String TSEBUM_AVG_PROGRESS_VALUE = "<$tsebum-avg-progress-value$>";
    /**
     * The MAIN_ bar markers carry a main- prefix in their text as well, so they are distinct from
     * the unprefixed bar markers that follow and do not match them.
     */
    public final static String MAIN_USEBUM_BAR_PROGRESS_DIAG_VALUE = "<$main-usebum-bar-progress-diag-value$>";
    public final static String MAIN_USEBUM_BAR_PROGRESS_AVG_VALUE = "<$main-usebum-bar-progress-avg-value$>";
    public final static String MAIN_TSEBUM_BAR_PROGRESS_DIAG_VALUE = "<$main-tsebum-bar-progress-diag-value$>";
    public final static String MAIN_TSEBUM_BAR_PROGRESS_AVG_VALUE = "<$main-tsebum-bar-progress-avg-value$>";
    public final static String USEBUM_BAR_PROGRESS_DIAG_VALUE = "<$usebum-bar-progress-diag-value$>";
    public final static String USEBUM_BAR_PROGRESS_AVG_VALUE = "<$usebum-bar-progress-avg-value$>";
    public final static String TSEBUM_BAR_PROGRESS_DIAG_VALUE = "<$tsebum-bar-progress-diag-value$>";
    public final static String TSEBUM_BAR_PROGRESS_AVG_VALUE = "<$tsebum-bar-progress-avg-value$>";

    public final static String SKIN_TYPE_LABEL = "<$skin-type-label$>";
    public final static String SKIN_TYPE_RESULT_LABEL = "<$skin-type-result-label$>";
    public final static String SEBUM_CIRCLE_LABEL = "<$sebum-circle-label$>";
    public final static String SEBUM_DESC = "<$sebum-desc$>";
    public final static String SENSITIVITY_LABEL = "<$sensitivity-label$>";
    public final static String SENSITIVITY_RESULT_LABEL = "<$sensitivity-result-label$>";
    public final static String SENSITIVITY_CIRCLE_LABEL = "<$sensitivity-circle-label$>";
    public final static String SENSITIVITY_DESC = "<$sensitivity-desc$>";
    public final static String SENSITIVITY_PROGRESS_DEGREE1 = "<$sensitivity-progress-degree1$>";
    public final static String SENSITIVITY_PROGRESS_DEGREE2 = "<$sensitivity-progress-degree2$>";
    public final static String PORE_LABEL = "<$pore-label$>";
    public final static String PORE_RESULT_LABEL = "<$pore-result-label$>";
    public final static String PORE_CIRCLE_LABEL = "<$pore-circle-label$>";
    public final static String PORE_DESC = "<$pore-desc$>";
    public final static String PORE_PROGRESS_DEGREE1 = "<$pore-progress-degree1$>";
    public final static String PORE_PROGRESS_DEGREE2 = "<$pore-progress-degree2$>";

    /**
     * These bare words use the underscore shape with no delimiters, so they differ in form from
     * the <$ $> markers.
     */
    public final static String TROUBLE_TEXT = "trouble_text";
    public final static String UZONE_TEXT = "uzone_text";
    public final static String TZONE_TEXT = "tzone_text";
    public final static String SEBUM_TEXT = "sebum_text";
    public final static String SENSITIVITY_TEXT = "sensitivity_text";
    public final static String PORE_TEXT = "pore_text";
    public final static String HYDRATION_TEXT = "hydration_text";
    public final static String ELASTICITY_TEXT = "elasticity_text";

    /**
     * STAR_TAG is not a marker but literal HTML: an outer span of class star-off wrapping an empty
     * inner span of class star-on.
     */
    public final static String STAR_TAG = "<span class=\"star-off\"><span class=\"star-on\" ></span></span>";
    public final static String GRAPH_LEGEND_GOOD = "<$graph-legend-good$>";
    /**
     * The text reads care-needed with a hyphen, which the constant name CARENEEDED does not show.
     */
    public final static String GRAPH_LEGEND_CARENEEDED = "<$graph-legend-care-needed$>";
    public final static String GRAPH_LEGEND_INTENSIVE = "<$graph-legend-intensive$>";

    public final static String HAIR_SOLUTIONIST = "<$hair-solutionist$>";
    public final static String HAIR_LOSS_TYPE = "<$hair-loss-type$>";
    public final static String HAIR_LOSS_LABEL = "<$hair-loss-label$>";
    public final static String HAIR_LOSS_PROGRESS_DEGREE1 = "<$hair-loss-progress-degree1$>";
    public final static String HAIR_LOSS_PROGRESS_DEGREE2 = "<$hair-loss-progress-degree2$>";
    public final static String HAIR_LOSS_PROGRESS_VALUE = "<$hair-loss-progress-value$>";
    public final static String HAIR_LOSS_CIRCLE_LABEL = "<$hair-loss-circle-label$>";
    public final static String HAIR_LOSS_DESC = "<$hair-loss-desc$>";
    /**
     * The text reads hair-loss-pointing-label, longer than the constant name suggests.
     */
    public final static String HAIR_LOSS_POINT_LABEL = "<$hair-loss-pointing-label$>";
    public final static String DENSITY_LABEL = "<$density-label$>";
    public final static String DENSITY_EXT_VALUE = "<$density-ext-value$>";
    public final static String DENSITY_UNIT = "<$density-unit$>";
    public final static String DENSITY_DESC = "<$density-desc$>";
    public final static String DENSITY_PROGRESS_DEGREE1 = "<$density-progress-degree1$>";
    public final static String DENSITY_PROGRESS_DEGREE2 = "<$density-progress-degree2$>";
    public final static String HYDRATION_LABEL = "<$hydration-label$>";
    public final static String HYDRATION_RESULT_LABEL = "<$hydration-result-label$>";
    public final static String HYDRATION_CIRCLE_LABEL = "<$hydration-circle-label$>";
    public final static String ELASTICITY_LABEL = "<$elasticity-label$>";
    public final static String ELASTICITY_RESULT_LABEL = "<$elasticity-result-label$>";

    public final static String HAIR_LOSS_TYPE_IMAGE = "<$hair-loss-type-image$>";
    public final static String GRAPH_IMG = "<$graph-img$>";

    public final static String DENSITY_AVG_PROGRESS_VALUE = "<$density-avg-progress-value$>";
    /**
     * DENSITY_BAR_PROGRESS_DIAG and DENSITY_BAR_PROGRESS_AVG end in -diag-value and -avg-value in
     * their text, while their names drop the word value.
     */
    public final static String DENSITY_BAR_PROGRESS_DIAG = "<$density-bar-progress-diag-value$>";
    public final static String DENSITY_BAR_PROGRESS_AVG = "<$density-bar-progress-avg-value$>";

    /**
     * A bare underscore word placed among delimited markers; unlike the HAIR_LOSS_BAR markers next
     * to it, it has no <$ $> wrapping.
     */
    public final static String HAIR_LOSS_CLASS_TEXT = "hair_loss_class";
    public final static String HAIR_LOSS_BAR_PROGRESS_DIAG = "<$hair-loss-bar-progress-diag-value$>";
    public final static String HAIR_LOSS_BAR_PROGRESS_AVG = "<$hair-loss-bar-progress-avg-value$>";
    public final static String DENSITY_DIAG_PROGRESS_VALUE = "<$density-diag-progress-value$>";

    public final static String DIAG_IMAGE_TEXT = "diagnosis_image_text";
    public final static String COMPARE_IMAGE_TEXT = "compare_image_text";

    /**
     * NONE is the plain word none, with neither delimiters nor underscores.
     */
    public final static String NONE = "none";
    /**
     * Two separate area markers, one prefixed vertical-; the leading <$ keeps the shorter text
     * from occurring inside the longer one.
     */
    public final static String RECOMMENDED_IMAGE_AREA = "<$recommended-image-area$>";
    public final static String VERTICAL_RECOMMENDED_IMAGE_AREA = "<$vertical-recommended-image-area$>";
    public final static String PAGE_NUMBER = "<$page-number$>";

    /**
     * Because each text starts with <$, <$avg-progress-direction$> does not occur inside
     * <$usebum-avg-progress-direction$>, so these shorter markers stay distinct from the prefixed
     * ones above.
     */
    public final static String AVG_PROGRESS_DIRECTION = "<$avg-progress-direction$>";
    public final static String DIAG_PROGRESS_DIRECTION = "<$diag-progress-direction$>";

    public final static String ELASTICITY_ONLY_DESC = "elasticity_only_desc";
    public final static String HYDRATION_ONLY_DESC = "hydration_only_desc";
    public final static String TROUBLE_ONLY_DESC = "trouble_only_desc";

    /**
     * BAR_PROGRESS and BAR_PROGRESS_STYLE are delimited markers, and the closing $> keeps
     * <$bar-progress$> from occurring inside <$bar-progress-style$>; the three
     * BAR_PROGRESS_*_LABEL values after them are bare words.
     */
    public final static String BAR_PROGRESS = "<$bar-progress$>";
    public final static String BAR_PROGRESS_STYLE = "<$bar-progress-style$>";
    public final static String BAR_PROGRESS_AVG_LABEL = "bar_progress_avg_label";
    public final static String BAR_PROGRESS_DIAG_LABEL_1 = "bar_progress_diag_label_1";
    public final static String BAR_PROGRESS_DIAG_LABEL_2 = "bar_progress_diag_label_2";

    /**
     * Header label markers, separate from the CUSTOMER_* markers above, which share the name,
     * gender and age wording but have different text.
     */
    public final static String GENDER_LABEL = "<$gender-label$>";
    public final static String NAME_LABEL = "<$name-label$>";
    public final static String AGE_LABEL = "<$age-label$>";
    public final static String DATE_LABEL = "<$date-label$>";
    public final static String IMAGE_LIST = "<$image-list$>";

    public final static String FRONT_IMAGE_TEXT = "front_image_text";
    public final static String TEMPORAL_IMAGE_TEXT = "temporal_image_text";

    public final static String DIAG_TITLE = "<$diag-title$>";
    public final static String DIAG_RESULT_LABEL = "<$diag-result-label$>";
    public final static String DIAG_EXT_VALUE = "<$diag-ext-value$>";
    /**
     * DIAG_DATE's text spells out diagnosis-date, unlike the diag- prefix of the other markers in
     * this group.
     */
    public final static String DIAG_DATE = "<$diagnosis-date$>";
    public final static String FRONT_DIAG_IMAGE_TEXT = "front_diag_image_text";
    public final static String TEMPORAL_DIAG_IMAGE_TEXT = "temporal_diag_image_text";

    public final static String DIAG_IMAGES = "<$diag-images$>";

    /**
     * DIAG_RATING_IDS is plural in name, but its text is the singular diag-rating-id.
     */
    public final static String DIAG_RATING_IDS = "<$diag-rating-id$>";
    public final static String DIAG_RATING_STYLE = "<$diag-rating-style$>";
    public final static String DIAG_RATING_LEVEL_LABEL = "<$diag-rating-level-label$>";
    public final static String DIAG_RATING_DESC = "<$diag-rating-desc$>";
}
