package com.talvatia.solutionist.artistry2.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry2.ui.Frag;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.AcneCompareBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.ElasticityCompareBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.MelaninCompareBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.MoistureCompareBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.PoreCompareBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.RadianceCompareBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.SebumCompareBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.SensitivityCompareBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.WrinkleCompareBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens203.Cuticle203CompareBundle;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One mode of a comparison of two past diagnoses: its label in the mode list and a page showing
 * the LEFT and the RIGHT result side by side. Each side is the CompareOneBundle of the entry's
 * "Name". A mode with no compare page keeps its label, named from the entry, over an empty page.
 */
public class CompareBundle extends Frag {
	private static final String TAG = "CompareBundle";

	private CompareOneBundle mLeft = null;
	private CompareOneBundle mRight = null;
	private String mName = null;
	private String mDisplayName = null;
	private View mView = null;
	private LinearLayout mDiagnosisLabel = null;
	private int mIndex = 0;
	private int mAnimId = 0;

	/**
	 * @param customerInfo the customer, whose folder holds the stored images
	 * @param left the saved entry of the left diagnosis
	 * @param right the saved entry of the right diagnosis, same mode
	 * @param leftDate date of the left diagnosis
	 * @param rightDate date of the right diagnosis
	 */
	public CompareBundle(Activity activity, JSONObject customerInfo, JSONObject left, JSONObject right, String leftDate, String rightDate) {
		super(activity);
		mName = left.optString("Name");
		mDisplayName = left.optString("DisplayName", mName);
		mLeft = createCompareOneBundle(activity, customerInfo, left.optString("Name"));
		mRight = createCompareOneBundle(activity, customerInfo, right.optString("Name"));
		if (mLeft != null)
			mLeft.setExtra(left, leftDate);
		if (mRight != null)
			mRight.setExtra(right, rightDate);

		LayoutInflater inflater = activity.getLayoutInflater();
		// On phones the page is built when the pager first shows it.
		if (!WakeLockActivity.isPhone(activity)) {
			createView(inflater);
		}
		mDiagnosisLabel = (LinearLayout) inflater.inflate(R.layout.diagnosis_label, null);
		mDiagnosisLabel.setTag(this);
		((TextView) mDiagnosisLabel.findViewById(R.id.name)).setText(getDiagnosisModeName(activity));
		if (WakeLockActivity.isPhone(activity)) {
			// Phone labels carry the mode icon, e.g. ic_skin_pore_normal, 0 when there is none.
			int runningType = ConnectActivity.getRunningType(activity);
			String prefix = (runningType == 1 || runningType == 2) ? "hair" : "skin";
			String resName = "ic_" + prefix + "_" + getModeName().toLowerCase() + "_normal";
			int resId = activity.getResources().getIdentifier(resName, "drawable", activity.getPackageName());
			((ImageView) mDiagnosisLabel.findViewById(R.id.selection)).setImageResource(resId);
		}
	}

	/**
	 * The compare page of a saved entry name, the names being the pages' getJSONKeyName(); null for
	 * a mode that has none.
	 */
	private static CompareOneBundle createCompareOneBundle(Activity activity, JSONObject customerInfo, String name) {
		switch (name) {
			case "Hydration":
				return new MoistureCompareBundle(activity, customerInfo);
			case "Sebum":
				return new SebumCompareBundle(activity, customerInfo);
			case "Pore":
				return new PoreCompareBundle(activity, customerInfo);
			case "Melanin":
				return new MelaninCompareBundle(activity, customerInfo);
			case "Radiance":
				return new RadianceCompareBundle(activity, customerInfo);
			case "Elasticity":
				return new ElasticityCompareBundle(activity, customerInfo);
			case "Wrinkle":
				return new WrinkleCompareBundle(activity, customerInfo);
			case "Trouble":
				return new AcneCompareBundle(activity, customerInfo);
			case "Sensitivity":
				return new SensitivityCompareBundle(activity, customerInfo);
			case "HairThickness":
				return new ThicknessCompareBundle(activity, customerInfo);
			case "Cuticle":
				return new Cuticle203CompareBundle(activity, customerInfo);
		}
		Log.v(TAG, "no compare page for " + name);
		return null;
	}

	/**
	 * The sides that have a compare page, left first.
	 */
	private ArrayList<CompareOneBundle> getSides() {
		ArrayList<CompareOneBundle> sides = new ArrayList<CompareOneBundle>();
		if (mLeft != null)
			sides.add(mLeft);
		if (mRight != null)
			sides.add(mRight);
		return sides;
	}

	public String getModeName() {
		ArrayList<CompareOneBundle> sides = getSides();
		return sides.isEmpty() ? mName : sides.get(0).getModeName();
	}

	public String getDiagnosisModeName(Context context) {
		ArrayList<CompareOneBundle> sides = getSides();
		return sides.isEmpty() ? mDisplayName : sides.get(0).getDiagnosisModeName(context);
	}

	public LinearLayout getDiagnosisLabel() {
		return mDiagnosisLabel;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public int getIndex() {
		return mIndex;
	}

	public View getView() {
		return mView;
	}

	/**
	 * Inflates the page once and puts the left and right side views into it.
	 */
	public View createView(LayoutInflater inflater) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.compare_bundle, null);
			if (mLeft != null)
				((ViewGroup) mView.findViewById(R.id.compare_left)).addView(mLeft.createView(inflater));
			if (mRight != null)
				((ViewGroup) mView.findViewById(R.id.compare_right)).addView(mRight.createView(inflater));
		}
		return mView;
	}

	public void onAnimationEnd() {
		for (CompareOneBundle side : getSides()) {
			side.onAnimationEnd();
		}
	}

	public void setAnimation(int animRes) {
		mAnimId = animRes;
	}

	/**
	 * Runs the animation set by setAnimation, 0 meaning none; its end calls onAnimationEnd.
	 */
	public void startAnim() {
		if (mAnimId > 0) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), mAnimId);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					CompareBundle.this.onAnimationEnd();
				}
			});
			mView.setAnimation(animation);
			animation.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		for (CompareOneBundle side : getSides()) {
			side.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		for (CompareOneBundle side : getSides()) {
			side.onPause();
		}
	}

	public void refreshAgeSkinType() {
		for (CompareOneBundle side : getSides()) {
			side.refreshAgeSkinType();
		}
	}

	/**
	 * Redraws the bars of both sides after the gender changed.
	 */
	public void refreshGender() {
		for (CompareOneBundle side : getSides()) {
			if (side.getView() != null) {
				side.refreshProgress(true, true);
			}
		}
	}
}
