/*
 * Shows a finished skin diagnosis: it reads per-mode scores from SharedData and fills circle
 * progress views, verdict texts, a sebum skin-type label, the recommend button state and a user
 * profile block. On phones the views live in three page layouts that init inflates detached, and
 * they are paged through a three-page ViewPager built the first time the layout turns VISIBLE. On
 * other devices every view is found inside this layout itself, and each helper picks its parent
 * view by that same phone check. setUserData is meant to run before setVisibility(VISIBLE), which
 * reads the stored user and date to fill the profile block.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SkinResultLayout is a result layout that shows the skin diagnosis results.
 */
public class SkinResultLayout extends ResultLayout {
	private static final String TAG = "SkinResultLayout";


	/**
	 * User record from setUserData; null means no registered user, so setVisibility falls back to
	 * gender and age from SharedData.
	 */
	private JSONObject mCurrentUser = null;
	private JSONArray mDiagnosisData = null;
	/**
	 * Diagnosis date string; setVisibility shows only the text before its first space.
	 */
	private String mDiagnosisDate = null;
	/**
	 * Phone-only graph page holding the result view and recommend button; it stays null on other
	 * devices and in edit mode.
	 */
	private LinearLayout mResultView = null;
	/**
	 * Phone-only first circle page with the acne and T/U-zone sebum circles and texts.
	 */
	private LinearLayout mCircleView1 = null;
	/**
	 * Phone-only second circle page with the sensitivity and pore circles and texts.
	 */
	private LinearLayout mCircleView2 = null;
	/**
	 * Stays null until the first VISIBLE call on a phone; the null test there makes the pager and
	 * listener setup run once.
	 */
	private ViewPager mViewPager = null;

	/**
	 * Constructor, this constructor is call by Android Framework.
	 *
	 * @param context current ResultLayout's context instance.
	 * @param attrs {@link android.util.AttributeSet AttributeSet} passed to the parent layout.
	 */
	public SkinResultLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SkinResultLayout(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		Log.v("RRR","call init");
		// The editor preview has no SharedData or device state, so nothing is inflated and the
		// fields stay null.
		if(isInEditMode()) return;
		
		if (WakeLockActivity.isPhone(getContext())) {
			// Inflated with a null parent because the pager adapter attaches these views itself
			// when it creates each page.
			mResultView  = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.skin_result_graph_layout,null);
			mCircleView1 = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.skin_result_circle_layout_1,null);
			mCircleView2 = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.skin_result_circle_layout_2,null);
		}
		// ViewGroups skip onDraw by default; this turns drawing back on so the onDraw override
		// runs.
		setWillNotDraw(false);
	}

	/**
	 * Set user diagnosis data.
	 *
	 * @param currentUser JSONObject Instance of current user data.
	 * @param diagnoseData JSONArray Instance of current user's diagnosis data.
	 */
	@Override
	public void setUserData(JSONObject currentUser, JSONArray diagnoseData, String diagnoseDate) {
		mCurrentUser = currentUser;
		mDiagnosisData = diagnoseData;
		mDiagnosisDate = diagnoseDate;

		// Fills a missing date with today as yyyy-MM-dd so getCurrentDate and the date label
		// always have a value.
		if (TextUtils.isEmpty(mDiagnosisDate)) {
			// If diagnosis date is empty then set current date.
			Calendar cal = Calendar.getInstance();

			// Calendar.MONTH starts at zero, so January gives 0 + 1 and prints as "01"; %02d pads
			// single-digit days the same way.
			mDiagnosisDate = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * Get ResultView instance.
	 *
	 * @return ResultView instance of current user.
	 */
	@Override
	public ResultView getResultView() {

		// On phones the result view sits on the detached graph page, so searching this layout's
		// own children would not find it.
		if(WakeLockActivity.isPhone(getContext())) return (ResultView)mResultView.findViewById(R.id.result_view);
		return (ResultView)findViewById(R.id.result_view);
	}

	/**
	 * Set visibility of ResultLayout.
	 *
	 * @param visibility	If visibility set to "View.VISIBLE" then display result data.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		/* Even if setVisibility() is called multiple times, only execute for 'VISIBLE' */
		if (visibility != View.VISIBLE) {
			return;
		}

		boolean bIsPhone = WakeLockActivity.isPhone(getContext());
		// A phone with no inflated pages, as in edit mode, has nothing to fill, so it returns
		// before any view lookups.
		if (bIsPhone && mResultView == null) {
			return;
		}

		if(bIsPhone)
		{
			ResultView resultView = 
					(ResultView) mResultView.findViewById(R.id.result_view);
			// capture() runs on every VISIBLE call on a phone, before the pager check.
			resultView.capture();


			if (mViewPager == null) {
				/* View pager setting */
				mViewPager = (ViewPager) findViewById(R.id.result_view_pager);
				PagerAdapter adapter = new PagerAdapter() {

					@Override
					public int getCount() {
						// Fixed at three pages: circle page 1, circle page 2, then the graph page.
						return 3;
					}

					@Override
					public Object instantiateItem(ViewGroup container, int position) {
						View view;
						// The same three view instances are reused whenever a page is created
						// again, so each must be removed in destroyItem before it can be added
						// back.
						if (position == 0)
							view = mCircleView1;
						else if (position == 1)
							view = mCircleView2;
						else
							view = mResultView;

						// The page order is 0 circle 1, 1 circle 2, 2 graph. The pager places each
						// page by position, not by child index. getCount() must stay 3 to match
						// these views and the page_control indicators.
						mViewPager.addView(view);
						return view;
					}

					public void destroyItem(ViewGroup container, int position, Object object) {
						// Forwards to the View overload, which detaches the page view from the
						// pager.
						destroyItem((View) container, position, object);
					}

					public void destroyItem(View container, int position, Object object) {
						((ViewPager) container).removeView((View) object);
					}

					@Override
					public boolean isViewFromObject(View view, Object object) {
						// instantiateItem returns the page view itself as its key, so identity
						// comparison is enough.
						return view == object;
					}
				};
				mViewPager.setAdapter(adapter);
				ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
					public void onPageScrolled(int arg0, float arg1, int arg2) {}

					public void onPageSelected(int i) {
						// All indicator dots are first reset to page_control_skin, then the dot at
						// index i gets page_control_normal; this needs at least as many dots as
						// pages.
						LinearLayout pageControl = (LinearLayout) findViewById(R.id.page_control);
						for (int c = 0; c < pageControl.getChildCount(); c++) {
							((ImageView) (pageControl.getChildAt(c))).setImageResource(R.drawable.page_control_skin);
						}

						((ImageView) (pageControl.getChildAt(i))).setImageResource(R.drawable.page_control_normal);

						// Entering a circle page redraws its circles from current scores; the
						// graph page (index 2) needs no refresh here.
						if (i == 0) {
							refreshProgress1();
						} else if (i == 1) {
							refreshProgress2();
						}
					}

					public void onPageScrollStateChanged(int arg0) {}
				};
				mViewPager.setOnPageChangeListener(listener);
			}
		}



		
    	// Texts and circles are refreshed on each VISIBLE call, so new scores in SharedData show
    	// up when the layout is shown again.
    	getAcneResultText();
		getSebumResultText();
    	getSensitivityResultText();
    	getPoreResultText();

		refreshRecommendBtn();
		refreshProgress1();
		refreshProgress2();
		Locale locale = getContext().getResources().getConfiguration().locale;
			
			
		// Set User Information
		String gender = "1";    // 0:Male, 1: Female

		ImageView userPictureView = (ImageView)findViewById(R.id.result_layout_user_info_picture);

		String profileImagePath = "";
		if (mCurrentUser == null) {
			// Without a user record, only the exact value "gender_male" selects male; any other
			// value falls to female.
			if (SharedData.getInstance().getUserGender().equals("gender_male")) {
				gender = "0";
				if (userPictureView != null) userPictureView.setImageResource(R.drawable.user_info_male);
			} else {
				gender = "1";
				if (userPictureView != null) userPictureView.setImageResource(R.drawable.user_info_female);
			}
		} else {
			// Profile picture
			try {
				// If this read fails, gender keeps its default "1" and the profile-picture step
				// below still runs.
				gender = mCurrentUser.getString("gender");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				profileImagePath = mCurrentUser.getString("profile_image_path");

				// An empty path gives the built-in male or female drawable; a set path is decoded
				// from the file.
				if (TextUtils.isEmpty(profileImagePath)) {
					if (gender.equals("0")) {
						if (userPictureView != null) userPictureView.setImageResource(R.drawable.user_info_male);
					} else {
						if (userPictureView != null) userPictureView.setImageResource(R.drawable.user_info_female);
					}
				} else {
					Bitmap userAvatarBitmap = Utils.decodeFile(profileImagePath);
					if (userPictureView != null) userPictureView.setImageBitmap(userAvatarBitmap);
				}
			} catch (Exception e) {
				// Any failure reading the path or decoding the file falls back to the gender
				// drawable.
				e.printStackTrace();

				if (gender.equals("0")) {
					if (userPictureView != null) userPictureView.setImageResource(R.drawable.user_info_male);
				} else {
					if (userPictureView != null) userPictureView.setImageResource(R.drawable.user_info_female);
				}
			}
		}

		Log.v("USER","userGender : "+ gender + ", mCurrentUser : "+mCurrentUser);
		String age = "";
		String name = "";

		if(mCurrentUser==null){
			// The age value picks a string resource by name; for example a value of 3 looks up the
			// string named "Age3".
			String value = ""+SharedData.getInstance().getAgeValue();
			age = getContext().getString(
					getResources().getIdentifier("Age"+value, "string", getContext().getPackageName()));
			name = getContext().getString(R.string.UnregisteredUser);
		}else{
			try {
				String value = ""+mCurrentUser.getString("age");
				age = getContext().getString(
						getResources().getIdentifier("Age"+value, "string", getContext().getPackageName()));
				name = mCurrentUser.getString("name");
			} catch (Exception e) {
				// If reading age or name fails, both are replaced with the SharedData age and the
				// unregistered-user label, even when age was already read.
				e.printStackTrace();
				String value = ""+SharedData.getInstance().getAgeValue();
				age = getContext().getString(
						getResources().getIdentifier("Age"+value, "string", getContext().getPackageName()));
				name = getContext().getString(R.string.UnregisteredUser);
			}
		}

		TextView ageView = (TextView)findViewById(R.id.result_layout_age_info);
		TextView genderView = (TextView)findViewById(R.id.result_layout_gender_info);
		ageView.setText(age);
		// Only "0" shows as male; any other gender value shows as female.
		genderView.setText(gender.equals("0")?  getContext().getString(R.string.GenderMale) : getContext().getString(R.string.GenderFemale));
		((TextView)findViewById(R.id.result_layout_date)).setText(mDiagnosisDate.split(" ")[0]);

		// On other devices the result view is a child of this layout and is redrawn here; on
		// phones nothing else is done.
		if(bIsPhone)
		{
		}
		else
			findViewById(R.id.result_view).invalidate();
	}
	
	private void refreshRecommendBtn(){
		Context context = getContext();
		View parent=null;
		if (WakeLockActivity.isPhone(context)) parent = mResultView;
		else parent = this;
		
		Button recommend = (Button)parent.findViewById(R.id.show_recommend_product);
		
		DeviceInfo info = LitePreference.getCurrentDevice(getContext());
		// Hidden for the listed sub-vendors; the enabled state below is still set, though the
		// button stays GONE.
		if(SerialUtil.isSEAVendor(info.getSubVendor()) || info.getSubVendor().equals("Thai")){
			recommend.setVisibility(View.GONE);
		}

		int hydration = SharedData.getInstance().getResultValueInt("MODE_HYDRATION");
		int sebum_t = SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");
		int sebum_u = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U");
		int pore = SharedData.getInstance().getResultValueInt("MODE_PORE");
		int melanin = SharedData.getInstance().getResultValueInt("MODE_MELANIN");
		int radiance = SharedData.getInstance().getResultValueInt("MODE_RADIANCE");
		int elasticity = SharedData.getInstance().getResultValueInt("MODE_ELASTICITY");
		int trouble = SharedData.getInstance().getResultValueInt("MODE_TROUBLE");
		int wrinkle = SharedData.getInstance().getResultValueInt("MODE_WRINKLE");
		int sensi = SharedData.getInstance().getResultValueInt("MODE_SENSITIVITY");

		// A score of 0 means that mode has no result, so the button is enabled only when all ten
		// modes have nonzero scores.
		if( (hydration == 0 || sebum_t == 0 || sebum_u == 0 || pore == 0 || melanin == 0 ||  elasticity == 0 || trouble == 0 || wrinkle == 0 || sensi == 0 || radiance == 0) ) {
			recommend.setEnabled(false);
		}else{
			recommend.setEnabled(true);
		}			
	}
	private void refreshProgress1(){
		Context context = getContext();
		
		View parent=null;
		if (WakeLockActivity.isPhone(context)) parent = mCircleView1;
		else parent = this;
		
		// On a phone with no inflated pages there is nothing to refresh.
		if(parent==null)return;
		
		CircleView acne, sebum_t, sebum_u;
		acne = (CircleView)parent.findViewById(R.id.result_progress_acne);
		sebum_t = (CircleView)parent.findViewById(R.id.result_progress_tzone);
		sebum_u = (CircleView)parent.findViewById(R.id.result_progress_uzone);
			

		acne.setProgress(SharedData.getInstance().getResultValueInt("MODE_TROUBLE"));
		acne.invalidate();
		sebum_t.setProgress(SharedData.getInstance().getResultValueInt("MODE_SEBUM_T"));
		sebum_u.setProgress(SharedData.getInstance().getResultValueInt("MODE_SEBUM_U"));
		sebum_t.invalidate();
		sebum_u.invalidate();
		
	}
	private void refreshProgress2(){
		
		View parent=null;
		
		Context context = getContext();
		

		if (WakeLockActivity.isPhone(context)) parent = mCircleView2;
		else parent = this;
		

		if(parent==null)return;
		
		CircleView senstivity = (CircleView)parent.findViewById(R.id.result_progress_sensitivity);
		
		// Each circle is null-checked, so a page layout that lacks one of them is tolerated.
		if(senstivity!=null){
			senstivity.setProgress(SharedData.getInstance().getResultValueInt("MODE_SENSITIVITY"));
			senstivity.invalidate();
		}
		
			
		CircleView pore = (CircleView)parent.findViewById(R.id.result_progress_pore);
		
		if(pore!=null){
			pore.setProgress(SharedData.getInstance().getResultValueInt("MODE_PORE"));
			pore.invalidate();
		}
	}

	private void getAcneResultText(){
		View parent=null;
		
		if (WakeLockActivity.isPhone(getContext())) parent = mCircleView1;
		else parent = this;
    	double result_trouble = SharedData.getInstance().getResultValueInt("MODE_TROUBLE");
    	TextView acne_title = (TextView) parent.findViewById(R.id.result_acne_result_title);
    	TextView acneText = (TextView)parent.findViewById(R.id.result_acne_result_text);

		// A zero trouble score is treated as not measured: the colon and title are hidden and a
		// default body text is shown.
		if(result_trouble==0){
			parent.findViewById(R.id.acne_colon).setVisibility(View.INVISIBLE);
        	acne_title.setVisibility(View.INVISIBLE);
			acneText.setText(R.string.AcneResultDefault);
			return;
		}
		ResultStringUtil resultStrUtil = new ResultStringUtil(getContext());
		
		int fProgress = (int) result_trouble;
		
		
		// Body and title come from ResultStringUtil with the score on a 0–100 scale and the
		// current skin type.
		String acneTextValue = resultStrUtil.getResultBody("MODE_TROUBLE", fProgress, 100, SharedData.getInstance().getSkinTypeValue(getContext()));
		acneText.setText(acneTextValue);
		
		
		String resultString = resultStrUtil.getResultTitle("MODE_TROUBLE", fProgress, 100, SharedData.getInstance().getSkinTypeValue(getContext()));
		
    	acne_title.setText(resultString);
	}
	private void getSebumResultText(){
		View parent=null;
		
		if (WakeLockActivity.isPhone(getContext())) parent = mCircleView1;
		else parent = this;
	
		int result_sebum_t = SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");
		int result_sebum_u = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U");
		
		TextView sebumText_tzone = (TextView)parent.findViewById(R.id.result_tzone_result_text);
		TextView sebumText_uzone = (TextView)parent.findViewById(R.id.result_uzone_result_text);
		TextView sebumText_utzone = (TextView)parent.findViewById(R.id.result_utzone_result_text);
		

		// If either zone is zero, all three sebum values and their colons are hidden, but the
		// texts are still set below.
		if(result_sebum_t==0 || result_sebum_u==0){
			parent.findViewById(R.id.sebum_u_colon).setVisibility(View.INVISIBLE);
			parent.findViewById(R.id.sebum_t_colon).setVisibility(View.INVISIBLE);
			parent.findViewById(R.id.skintype_colon).setVisibility(View.INVISIBLE);
			sebumText_uzone.setVisibility(View.INVISIBLE);
			sebumText_tzone.setVisibility(View.INVISIBLE);
			sebumText_utzone.setVisibility(View.INVISIBLE);
		}
		sebumText_tzone.setText(""+result_sebum_t);
		sebumText_uzone.setText(""+result_sebum_u);
		// The combined T/U skin-type label is computed from both zone scores by getSebumResult.
		sebumText_utzone.setText(""+getSebumResult());
		
		TextView sebumTextValue = (TextView)parent.findViewById(R.id.result_sebum_result_text);
		sebumTextValue.setText(getSebumDescriptionResultText());
	}
	private void getSensitivityResultText(){
		View parent=null;
		
		if (WakeLockActivity.isPhone(getContext())) parent = mCircleView2;
		else parent = this;
		
		double result_sensitivity = SharedData.getInstance().getResultValueInt("MODE_SENSITIVITY");
    	TextView senstivity_title = (TextView) parent.findViewById(R.id.result_sensitivity_result_text);
    	TextView sensitivityText = (TextView) parent.findViewById(R.id.result_sensitivity_text);


		// A zero sensitivity score hides the colon and title and shows the default text.
		if(result_sensitivity==0){
        	parent.findViewById(R.id.sensitivity_colon).setVisibility(View.INVISIBLE);
        	senstivity_title.setVisibility(View.INVISIBLE);
        	sensitivityText.setText(R.string.HemoglobinResultDefault);
        	return;
		}
		
		ResultStringUtil resultStrUtil = new ResultStringUtil(getContext());
		
		int fProgress = (int) result_sensitivity;
		

		String sensitivityTextValue = resultStrUtil.getResultBody("MODE_SENSITIVITY", fProgress, 100, SharedData.getInstance().getSkinTypeValue(getContext()));
		sensitivityText.setText(sensitivityTextValue);


		String resultString = resultStrUtil.getResultTitle("MODE_SENSITIVITY", fProgress, 100, SharedData.getInstance().getSkinTypeValue(getContext()));
		senstivity_title.setText(resultString);
	}
	
	private void getPoreResultText(){
		View parent=null;
		
		if (WakeLockActivity.isPhone(getContext())) parent = mCircleView2;
		else parent = this;
		
		double result_pore = SharedData.getInstance().getResultValueInt("MODE_PORE");

    	TextView pore_title = (TextView) parent.findViewById(R.id.result_pore_result_text);
    	TextView poreText = (TextView) parent.findViewById(R.id.result_pore_text);

		// A zero pore score hides the colon and title and shows the default text.
		if(result_pore==0){
        	parent.findViewById(R.id.pore_colon).setVisibility(View.INVISIBLE);
        	pore_title.setVisibility(View.INVISIBLE);
        	poreText.setText(R.string.ResultPoreDefault);
        	return;
		}

		ResultStringUtil resultStrUtil = new ResultStringUtil(getContext());

		int fProgress = (int) result_pore;


		String poretextValue = resultStrUtil.getResultBody("MODE_PORE", fProgress, 100, SharedData.getInstance().getSkinTypeValue(getContext()));
		Log.i(TAG, "getPoreResultText resultText:" + poretextValue);
		// Unlike the other text helpers, the pore views are null-checked before being set.
		if (poreText != null) {
			poreText.setText(poretextValue);
		}

		String resultString = resultStrUtil.getResultTitle("MODE_PORE", fProgress, 100, SharedData.getInstance().getSkinTypeValue(getContext()));
		if (pore_title != null) {
			pore_title.setText(resultString);
		}
	}

	/**
	 * Classifies skin type from the sum and the absolute difference of the U and T sebum scores;
	 * getSebumDescriptionResultText uses the same thresholds and must match it.
	 */
	private String getSebumResult(){
		int result_sebum_u = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U");
		int result_sebum_t = SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");
		int result_sebum = result_sebum_u + result_sebum_t;
		int disparity = Math.abs(SharedData.getInstance().getResultValueInt("MODE_SEBUM_T") - SharedData.getInstance().getResultValueInt("MODE_SEBUM_U"));

		// A sum of 0 means no sebum result; for example T=20, U=5 gives sum 25 and difference 15,
		// which is Dry.
		if(result_sebum == 0){
			return getContext().getString(R.string.None);
		}
		else if((result_sebum <= 30) && (result_sebum >= 0))
		{
            if(disparity <= 50){
				return getContext().getString(R.string.Dry);
			}
			else{
				return getContext().getString(R.string.Combination);
			}
		}
		else if((result_sebum >= 70) && (result_sebum <= 200))
		{
            if(disparity <= 50){
			return getContext().getString(R.string.Oily);
		}
			else{
				return getContext().getString(R.string.Combination);
			}
		}
		else {
			// Sums from 31 to 69, above 200 or negative all fall here; for example T=50, U=10
			// gives sum 60, which is Combination.
			return getContext().getString(R.string.Combination);
		}
	}
	/**
	 * Same branches as getSebumResult but returns the matching description text; an empty result
	 * gives the summary description.
	 */
	private String getSebumDescriptionResultText(){
		int result_sebum_t = SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");
		int result_sebum_u = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U");
		int result_sebum = result_sebum_t + result_sebum_u;
		int disparity = Math.abs(result_sebum_t - result_sebum_u);

		if(result_sebum == 0){
			return getContext().getString(R.string.SummarySebumDescription);
		}
		else if((result_sebum <= 30) && (result_sebum >= 0))
		{
            if(disparity <= 50){
			return getContext().getString(R.string.SebumDryDescription);
		}
			else{
				return getContext().getString(R.string.SebumCombinationDescription);
			}
		}
		else if((result_sebum >= 70) && (result_sebum <= 200))
		{
            if(disparity <= 50){
			return getContext().getString(R.string.SebumOilyDescription);
		}
			else{
				return getContext().getString(R.string.SebumCombinationDescription);
			}

		}
		else {
			return getContext().getString(R.string.SebumCombinationDescription);
		}
	}
	
	@Override
	public String getCurrentDate() {
		// Null until setUserData runs; after it, it holds the given date or today's date.
		return mDiagnosisDate;
	}

	/**
	 * Show save close button.
	 */
	@Override
	public void showSaveAndCloseBtn() {
		// Only the phone graph page is searched, so on other devices this does nothing.
		if (mResultView == null) {
			return;
		}

		View saveAndCloseBtn = mResultView.findViewById(R.id.save_and_close);
		if (saveAndCloseBtn != null) {
			saveAndCloseBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skips drawing in the layout editor, where init left the views unset.
		if(isInEditMode()) return;
		
		super.onDraw(canvas);
	}
}
