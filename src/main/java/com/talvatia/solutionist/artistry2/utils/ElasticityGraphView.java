/*
 * Graph view whose standard curve and customer dot are elasticity values. Each value starts as a
 * hydration number and is converted with HydrateUtil.getElasticy using an age, so the elasticity
 * graph follows the hydration reference data.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.solutionist.artistry2.base.HydrateUtil;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;

public class ElasticityGraphView extends GraphView {
	public ElasticityGraphView(Context context) {
		super(context);
	}
	
	public ElasticityGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ElasticityGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected int getStandardValue(int age, int skinTypeValue) {
		int finalValue = 0;
		
		// convert the hydration standard value into an elasticity value
		int hydration = SkinDefineData.getHydrationStandardValue(age, skinTypeValue);
		// The standard hydration for the given age and skin type is converted at that same age.
		finalValue = HydrateUtil.getElasticy(hydration, age);
		
		return finalValue;
	}

	@Override
	protected int getCustomerValue() {
		int mode_hydration = 0;
		int seedValue = getSeedValue();
		// A seed above 0 is used as the hydration input; the default -1, or 0, falls back to the
		// stored "MODE_ELASTICITY" result. Both branches convert with the customer's age.
		if(seedValue > 0) {
			mode_hydration = seedValue;
		} else {
			mode_hydration= SharedData.getInstance().getResultValueInt("MODE_ELASTICITY");
			
			return HydrateUtil.getElasticy(mode_hydration, SharedData.getInstance().getAgeValue());
		}
		
		return HydrateUtil.getElasticy(mode_hydration, SharedData.getInstance().getAgeValue());
	}
}
