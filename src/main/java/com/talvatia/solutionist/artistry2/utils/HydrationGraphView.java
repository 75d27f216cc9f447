/*
 * Draws the hydration graph from two values. The standard value comes from SkinDefineData for the
 * given age and skin type. The customer value is the seed when it is positive, and otherwise the
 * stored MODE_HYDRATION result.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;

/**
 * Graph comparing the customer's hydration with the standard for their age and skin type.
 */
public class HydrationGraphView extends GraphView {
	public HydrationGraphView(Context context) {
		super(context);
	}
	
	public HydrationGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HydrationGraphView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	@Override
	protected int getStandardValue(int age, int skinTypeValue) {
		return SkinDefineData.getHydrationStandardValue(age, skinTypeValue);
	}
	
	@Override
	protected int getCustomerValue() {
		// A seed of zero or less counts as unset, so the measured hydration is used instead.
		int seedValue = getSeedValue();
		if(seedValue <= 0)
			return SharedData.getInstance().getResultValueInt("MODE_HYDRATION");
		return seedValue;
	}
}
