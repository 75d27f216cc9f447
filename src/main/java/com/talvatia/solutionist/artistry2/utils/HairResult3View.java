/*
 * Supplies SkinResultView with four hair measurements: hair loss, pore status, thickness and
 * cuticle. Index i in the click-id, score and level arrays always refers to the same measurement,
 * so the three overrides must keep one order. It also provides the hair colors, a margin that
 * depends on the device and a fixed divisor of 10.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;

public class HairResult3View extends SkinResultView {
	
	public HairResult3View(Context context) {
		super(context);
	}
	
	public HairResult3View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HairResult3View(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	@Override
	protected int[] getClickIds() {
		return new int[] {R.id.result_hairloss_status, R.id.result_hair_pore_status, 
				R.id.result_hair_thickness, R.id.result_cuticle};
	}
	
	/**
	 * Returns a margin of 80 on phones and 100 otherwise.
	 */
	@Override
	protected int getViewMargin(boolean isPhone) {		
		if(ConnectActivity.isPhone(getContext())) {			
			// The context decides whether this is a phone; the flag is not read.
			return 80;
		}
		return 100;
	}	
	
	@Override
	protected int[] getScores() {		
		// The hair-loss value keeps only its last three digits, e.g. 3045 becomes score 45; the
		// other three values are used as stored.
		int[] scores = new int[] {
				SharedData.getInstance().getResultValueInt("MODE_HAIR_LOSS") % 1000, 
				SharedData.getInstance().getResultValueInt("MODE_HAIR_PORE_STATUS"),
				SharedData.getInstance().getResultValueInt("MODE_HAIR_THICKNESS"), 
				SharedData.getInstance().getResultValueInt("MODE_HAIR_CUTICLE")
				};
		return scores;		
	}
	
	@Override
	protected int[] getLevels() {
		int levels[] = new int[4];
		HairConverter converter = new HairConverter();
		converter.setMode("MODE_HAIR_LOSS");
		// The hair-loss level goes through its class: class c above 0 uses getLevelHairLoss(c -
		// 1), and class 0 gives level 0. The other measurements take their level straight from
		// their score.
		int score = HairConverter.getHairLossClassRevertScore(SharedData.getInstance().getResultValueInt("MODE_HAIR_LOSS") % 1000);
		
		int level = score > 0 ? HairConverter.getLevelHairLoss(score - 1) : 0;
		levels[0] = level;

		converter = new HairConverter();
		converter.setMode("MODE_HAIR_PORE_STATUS");
		level = HairConverter.getLevelFromScore(SharedData.getInstance().getResultValueInt("MODE_HAIR_PORE_STATUS"));
		levels[1] = level;
		
		converter = new HairConverter();
		converter.setMode("MODE_HAIR_THICKNESS");
		level = HairConverter.getLevelFromScore(SharedData.getInstance().getResultValueInt("MODE_HAIR_THICKNESS"));
		levels[2] = level;
		
		converter = new HairConverter();
		converter.setMode("MODE_HAIR_CUTICLE");
		level = HairConverter.getLevelFromScore(SharedData.getInstance().getResultValueInt("MODE_HAIR_CUTICLE"));
		levels[3] = level;
		
		return levels;
	}
	
	@Override
	protected int getDotColor() {
		return getResources().getColor(R.color.color_hair);
	}
	
	@Override
	protected int getAlphaColor() {
		return getResources().getColor(R.color.color_hair_alpha);
	}
	
	/**
	 * A fixed divisor of 10 is handed to the base class.
	 */
	@Override
	protected int getDivide() {
		return 10;
	}
}
