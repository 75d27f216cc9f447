/*
 * Supplies the hair-specific data that the SkinResultView base draws: five clickable result ids,
 * their scores read from the SharedData singleton, the levels HairConverter derives from those
 * scores, and the hair dot colors. The three arrays are parallel, so index 0 is scalp status, 1
 * keratin, 2 scalp exposure, 3 thickness and 4 pore status in each.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;

public class HairResult2View extends SkinResultView {
    public HairResult2View(Context context) {
        super(context);
    }

    public HairResult2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HairResult2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int[] getClickIds() {
        // Keep this order matched with getScores and getLevels, since the same index names the
        // same metric in all three.
        return new int[] {
                R.id.result_hair_scalp_status,
                R.id.result_keratin_of_scalp,
                R.id.result_hair_exposure_of_scalp,
                R.id.result_hair_thickness,
                R.id.result_hair_pore_status
        };
    }

    @Override
    protected int[] getScores() {

        return new int[] {
                SharedData.getInstance().getResultValueInt("MODE_HAIR_SCALP_STATUS"),
                SharedData.getInstance().getResultValueInt("MODE_HAIR_KERATIN_OF_SCALP"),
                SharedData.getInstance().getResultValueInt("MODE_HAIR_EXPOSURE_OF_SCALP"),
                SharedData.getInstance().getResultValueInt("MODE_HAIR_THICKNESS"),
                SharedData.getInstance().getResultValueInt("MODE_HAIR_PORE_STATUS")
        };
    }

    @Override
    protected int[] getLevels() {
        // Sized for the five metrics; for each, the converter mode is set to that metric just
        // before its score is turned into a level.
        int level[] = new int[5];
        new HairConverter().setMode("MODE_HAIR_SCALP_STATUS");
        level[0] = HairConverter.getLevelFromScore(SharedData.getInstance().getResultValueInt("MODE_HAIR_SCALP_STATUS"));

        new HairConverter().setMode("MODE_HAIR_KERATIN_OF_SCALP");
        level[1] = HairConverter.getLevelFromScore(SharedData.getInstance().getResultValueInt("MODE_HAIR_KERATIN_OF_SCALP"));

        new HairConverter().setMode("MODE_HAIR_EXPOSURE_OF_SCALP");
        level[2] = HairConverter.getLevelFromScore(SharedData.getInstance().getResultValueInt("MODE_HAIR_EXPOSURE_OF_SCALP"));

        new HairConverter().setMode("MODE_HAIR_THICKNESS");
        level[3] = HairConverter.getLevelFromScore(SharedData.getInstance().getResultValueInt("MODE_HAIR_THICKNESS"));

        new HairConverter().setMode("MODE_HAIR_PORE_STATUS");
        level[4] = HairConverter.getLevelFromScore(SharedData.getInstance().getResultValueInt("MODE_HAIR_PORE_STATUS"));

        return level;
    }

    @Override
    protected int getDotColor() {
        // The dot color and its translucent variant both come from color resources of the hair
        // theme.
        return getResources().getColor(R.color.color_hair);
    }

    @Override
    protected int getAlphaColor() {
        return getResources().getColor(R.color.color_hair_alpha);
    }


}
