/*
 * Fills a hair diagnosis result screen: a hair-loss class and a hair-density count shown in circle
 * views, plus the user's photo, age, gender and diagnosis date. setUserData only stores the user
 * JSON, diagnosis array and date; the views are filled when setVisibility is called with VISIBLE,
 * which reads scores from the SharedData singleton. On phones the circle and graph layouts are
 * inflated apart from this layout in init and shown as two pages of a ViewPager built on the first
 * visible call; on other devices every view is looked up inside this layout. setUserData has to
 * run before the layout is made visible, because the stored date is split there.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairResult2Layout extends ResultLayout {
	private JSONObject mCurrentUser = null;
	private JSONArray mDiagnosisData = null;
	private String mDiagnosisDate = null;
	private LinearLayout mResultView = null;
	private LinearLayout mCircleView = null;
	private ViewPager mViewPager = null;

	/**
	 * Roman numerals looked up by class minus one, so class 1 gives "I" and class 7 gives "VII";
	 * only classes 1 to 7 have an entry.
	 */
	private String[] mSelectedLatinNumber = new String[]{"I", "II", "III", "IV", "V", "VI", "VII"};

	public HairResult2Layout(Context context) {
		super(context);
		init();
	}

	public HairResult2Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Skipped in the layout editor preview. On phones the two page layouts are inflated without a
	 * parent so they can later be added to the ViewPager; elsewhere both fields stay null.
	 * setWillNotDraw(false) lets this ViewGroup's onDraw run.
	 */
	private void init() {
		if (isInEditMode())
			return;

		if (WakeLockActivity.isPhone(getContext())) {
			mResultView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hair_result2_graph_layout, null);
			mCircleView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hair_result2_circle_layout, null);
		}
		setWillNotDraw(false);
	}

	@Override
	public void setUserData(JSONObject currentUser, JSONArray diagnosisData, String diagnosisDate) {
		mCurrentUser = currentUser;
		mDiagnosisData = diagnosisData;
		mDiagnosisDate = diagnosisDate;
		// A null or empty date falls back to today as yyyy-MM-dd; Calendar.MONTH counts from zero,
		// so month index 2 plus 1 is written as "03".
		if (TextUtils.isEmpty(mDiagnosisDate)) {
			Calendar cal = Calendar.getInstance();
			mDiagnosisDate = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		}
	}

	@Override
	public ResultView getResultView() {
		if (WakeLockActivity.isPhone(getContext())) {
			// On phones the result view sits in the separately inflated graph layout, so it is
			// searched there rather than under this view.
			return (ResultView) mResultView.findViewById(R.id.result_view);
		}
		return (ResultView) findViewById(R.id.result_view);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		Log.v("GGG", "visivility : " + visibility);
		if (visibility == View.VISIBLE) {
			if (WakeLockActivity.isPhone(getContext())) {
				// Null only when init skipped inflation, so the phone path stops before touching
				// the pager.
				if (mResultView == null) {
					return;
				}
				((ResultView) mResultView.findViewById(R.id.result_view)).capture();

				// The adapter and page listener are attached once; later visible calls reuse them.
				if (mViewPager == null) {
					mViewPager = (ViewPager) findViewById(R.id.result_view_pager);
					mViewPager.setAdapter(new PagerAdapter() {
						@Override
						public int getCount() {
							// Page 0 is the circle layout and page 1 the graph layout.
							return 2;
						}

						@Override
						public boolean isViewFromObject(View v, Object o) {
							return v == o;
						}

						@Override
						public Object instantiateItem(ViewGroup container, int position) {
							LinearLayout result = null;
							if (position == 0) {
								result = mCircleView;
							} else {
								result = mResultView;
							}
							// Each page view is added straight to the pager and returned as its
							// own key, which isViewFromObject matches by identity.
							mViewPager.addView(result);
							return result;
						}
					});
					mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int i, float v, int i1) {

						}

						@Override
						public void onPageSelected(int position) {
							// Sets every indicator dot to gray, then highlights the one at the
							// selected position; the page_control layout is expected to hold one
							// ImageView per page.
							LinearLayout layout = (LinearLayout) findViewById(R.id.page_control);
							for (int i=0; i < layout.getChildCount(); i++) {
								((ImageView) layout.getChildAt(i)).setImageResource(R.drawable.page_cotrol_gray);
							}
							((ImageView) layout.getChildAt(position)).setImageResource(R.drawable.page_control_normal);
						}

						@Override
						public void onPageScrollStateChanged(int i) {

						}
					});
				}

			}

			// All four helpers look up their views in mCircleView on phones, so they depend on
			// init having inflated it.
			getHairLossResultText();
			getHairDensityResultText();
			refreshHairLossProgress();
			refreshHairDensityProgress();


			ImageView image = (ImageView) findViewById(R.id.result_layout_user_info_picture);
			// "0" means male and anything else female throughout this method; the default "1"
			// shows the female picture and label.
			String strGender = "1";
			if (mCurrentUser == null) {
				String getUserGender = SharedData.getInstance().getUserGender();
				if (getUserGender.equals("gender_male")) {
					image.setImageResource(R.drawable.user_info_male);
					strGender = "0";
				} else {
					image.setImageResource(R.drawable.user_info_female);
				}

				if (strGender.equals("0")) {
					image.setImageResource(R.drawable.user_info_male);
				} else {
					image.setImageResource(R.drawable.user_info_female);
				}
			} else {
				// If "gender" is missing, strGender keeps "1" and the female defaults are used.
				try {
					strGender = mCurrentUser.getString("gender");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An empty profile path, or any exception while reading or decoding it, falls back
				// to the gender's default picture.
				try {
					String getPhotoName = mCurrentUser.getString("profile_image_path");
					if (TextUtils.isEmpty(getPhotoName)) {
						if (strGender.equals("0")) {
							image.setImageResource(R.drawable.user_info_male);
						} else {
							image.setImageResource(R.drawable.user_info_female);
						}
					} else {
						image.setImageBitmap(Utils.decodeFile(getPhotoName));
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (strGender.equals("0")) {
						image.setImageResource(R.drawable.user_info_male);
					} else {
						image.setImageResource(R.drawable.user_info_female);
					}
				}
			}

			Log.v("USER", "userGender : " + strGender);
			String strAge = null;
			String strName = null;
			String strDate = null;
			if (mCurrentUser == null) {
				strAge = SharedData.getInstance().getAgeValue() + "";
				// The age text is a string resource found by name, so an age value of 3 resolves
				// the string named Age3; a value with no such resource makes getString throw.
				strAge = getContext().getString(getResources().getIdentifier("Age" + strAge, "string", getContext().getPackageName()));
				strName = getContext().getString(R.string.UnregisteredUser);

			} else {

				// A failure reading either age or name replaces both with the SharedData age and
				// the unregistered-user label.
				try {
					strAge = mCurrentUser.getString("age");
					strAge = getContext().getString(getResources().getIdentifier("Age" + strAge, "string", getContext().getPackageName()));
					strName = mCurrentUser.getString("name");
				} catch (Exception e) {
					e.printStackTrace();
					strAge = SharedData.getInstance().getAgeValue() + "";
					strAge = getContext().getString(getResources().getIdentifier("Age" + strAge, "string", getContext().getPackageName()));
					strName = getContext().getString(R.string.UnregisteredUser);
				}
			}
			TextView age = (TextView) findViewById(R.id.result_layout_age_info);
			TextView gender = (TextView) findViewById(R.id.result_layout_gender_info);

			age.setText(strAge);
			gender.setText(strGender.equals("0") ? getContext().getString(R.string.GenderMale) : getContext().getString(R.string.GenderFemale));

			TextView date = (TextView) findViewById(R.id.result_layout_date);
			// Only the text before the first space is shown, so a date followed by a time keeps
			// just the date.
			strDate = mDiagnosisDate.split(" ")[0];
			date.setText(strDate);

			if (WakeLockActivity.isPhone(getContext())) {
				if (mResultView == null) {
					return;
				}

			} else {
				findViewById(R.id.result_view).invalidate();
			}
		}
	}

	/**
	 * The stored hair-loss value keeps a sub type in its thousands digit, so modulo 1000 leaves
	 * the score; for example 2045 gives 45. A class above zero shows its numeral and sets the
	 * progress to the score, otherwise the circle is blanked and "None" is shown without changing
	 * the progress.
	 */
	private void refreshHairLossProgress() {
		int result, level;

		View layout = this;
		if (WakeLockActivity.isPhone(getContext())) {
			layout = mCircleView;
		}


		CircleView cv = (CircleView) layout.findViewById(R.id.result_progress_hair_loss);
		TextView tv = (TextView) layout.findViewById(R.id.result_layout_hair_loss_class);
		result = SharedData.getInstance().getResultValueInt("MODE_HAIR_LOSS") % 1000;
		level = HairConverter.getHairLossClassRevertScore(result);
		if (level > 0) {
			cv.setText(mSelectedLatinNumber[level - 1] + "\n");
			cv.setProgress(result);
			tv.setText("\n" + getContext().getString(R.string.Class));
		} else {
			cv.setText("");
			tv.setText(R.string.None);
		}

		cv.invalidate();
		Log.v("DEB", "hairloss : " + result);
	}

	/**
	 * The progress runs opposite to the score: 101 minus the score, so score 1 draws 100 and score
	 * 100 draws 1. It is only drawn when both the density count and the score are positive,
	 * otherwise it is 0.
	 */
	private void refreshHairDensityProgress() {
		int result;

		View layout = this;
		if (WakeLockActivity.isPhone(getContext())) {
			layout = mCircleView;
		}

		CircleView cv = (CircleView) layout.findViewById(R.id.result_progress_hair_density);
		result = SharedData.getInstance().getResultValueInt("MODE_HAIR_DENSITY");
		if (SharedData.getInstance().getExternResultValue("MODE_HAIR_DENSITY") > 0 && result > 0) {
			cv.setProgress((101 - result));
		} else {
			cv.setProgress(0);
		}

		cv.invalidate();
	}

	private void getHairDensityResultText() {
		View layout = this;
		if (WakeLockActivity.isPhone(getContext())) {
			layout = mCircleView;
		}

		// The density circle view is cast to TextView here to carry the count text, while
		// refreshHairDensityProgress uses it as a CircleView.
		TextView cv = (TextView) layout.findViewById(R.id.result_progress_hair_density);
		TextView bodyText = (TextView) layout.findViewById(R.id.result_hair_density);
		double count = SharedData.getInstance().getExternResultValue("MODE_HAIR_DENSITY");
		int result = SharedData.getInstance().getResultValueInt("MODE_HAIR_DENSITY");
		Log.v("PK", "count : " + count + ", result : " + result);
		// The count is rounded to a whole number with a trailing newline, so 123.6 shows as "124".
		cv.setText(String.format("%.0f\n", count));
		int level;
		HairConverter converter = new HairConverter();
		converter.setMode("MODE_HAIR_DENSITY");
		level = HairConverter.getLevelFromScore(result);
		ResultStringUtil resultStringUtil = new ResultStringUtil(getContext());
		// The body text comes from ResultStringUtil for the level that HairConverter derives from
		// the score, after the converter mode is set to hair density.
		String resultBody = resultStringUtil.getResultBodyByLevel("MODE_HAIR_DENSITY", level);
		bodyText.setText(resultBody);
	}



	/**
	 * A score of 0 after removing the thousands digit hides the result line and shows the default
	 * status. Otherwise the full value is split: for 3045 the score 45 gives the level and class,
	 * and 3045 / 1000 = 3 gives sub type 3, labelled HairTypeU.
	 */
	private void getHairLossResultText() {
		View layout = this;
		if (WakeLockActivity.isPhone(getContext())) {
			layout = mCircleView;
		}

		TextView cvString = (TextView) layout.findViewById(R.id.result_hairloss_result_text);
		TextView cvStatus = (TextView) layout.findViewById(R.id.result_hairloss_status);
		int result = SharedData.getInstance().getResultValueInt("MODE_HAIR_LOSS") % 1000;
		Log.v("GGG", "result : " + result);
		if (result == 0) {
			cvString.setVisibility(View.GONE);
			cvStatus.setText(R.string.HairLossDefault);
			return;
		} else {
			cvString.setVisibility(View.VISIBLE);
		}

		int mainType, subType;

		result = SharedData.getInstance().getResultValueInt("MODE_HAIR_LOSS");
		int level;
		HairConverter converter = new HairConverter();
		converter.setMode("MODE_HAIR_LOSS");
		level = HairConverter.getLevelFromScore(result % 1000);
		mainType = HairConverter.getHairLossClassRevertScore(result % 1000);

		// The thousands digit holds the selected hair loss sub type
		subType = result / 1000;
		Log.v("GGG", "mSelectedMainType : " + mainType + ", mSelectedSubType : " + subType + ", result : " + result + ", level : " + level);
		if (result != 0) {
			ResultStringUtil resultStringUtil = new ResultStringUtil(getContext());

			// The class description is a string resource found by name, so class 2 reads the
			// string named Class2Desc.
			String desc = getContext().getString(
					getContext().getResources().getIdentifier("Class" + mainType + "Desc", "string", getContext().getPackageName()));
			// Sub type 5 uses the woman label directly; mainType indexes the numeral array minus
			// one, so it must be 1 to 7 here.
			String sub = (subType == 5 ? getContext().getString(R.string.HairTypeWoman) : getTypeBySubSelect(subType)) +
					" | " + getContext().getString(R.string.Class) + " " + mSelectedLatinNumber[mainType - 1] + " (" + desc + ")";
			if (WakeLockActivity.isPhone(getContext())) {
				cvString.setText(sub);
			} else {
				// The tablet layout prefixes the text with " : ".
				cvString.setText(" : " + sub);
			}
			cvStatus.setText(resultStringUtil.getResultBodyByLevel("MODE_HAIR_LOSS", level));
		}
	}

	/**
	 * Maps sub types 1 to 5 to their labels; any other index returns null.
	 */
	private String getTypeBySubSelect(int index) {
		switch (index) {
			case 1:
				return getContext().getString(R.string.HairTypeM);
			case 2:
				return getContext().getString(R.string.HairTypeO);
			case 3:
				return getContext().getString(R.string.HairTypeU);
			case 4:
				return getContext().getString(R.string.HairTypeComplex);
			case 5:
				return getContext().getString(R.string.HairTypeWoman);
		}
		return null;
	}

	@Override
	public String getCurrentDate() {
		return mDiagnosisDate;
	}

	@Override
	public void showSaveAndCloseBtn() {

	}

}
