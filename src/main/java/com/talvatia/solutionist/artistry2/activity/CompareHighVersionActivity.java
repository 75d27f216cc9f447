/*
 * Shows the comparison bundles in a vertical pager, one page per CompareBundle in mItems, and
 * keeps the label list, the bundles' pause and resume state and the camera keys in step with
 * paging. A page change highlights the matching label through clearSelection and setSelection. A
 * fully settled page resumes its bundle and pauses every other bundle. Key presses and label
 * clicks only move the pager, which then drives the same listener.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MyPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.bundles.CompareBundle;
import com.talvatia.solutionist.artistry2.utils.FixedSpeedScroller;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;
import com.talvatia.solutionist.artistry2.utils.VerticalViewPager;

import java.lang.reflect.Field;

public class CompareHighVersionActivity extends CompareActivity {

	private VerticalViewPager mPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout and button visibility are set before super.onCreate, so the views already exist
		// when the inherited onCreate runs.
		setContentView(R.layout.diagnosis_compare_activity);
		
		findViewById(R.id.btn_show_result).setVisibility(View.GONE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initSubViews() {
		mPager = (VerticalViewPager)findViewById(R.id.diagnosis_pager);

		// Replace the pager's scroller with a linear one
		try {
			// If the field is missing or inaccessible, the exception is swallowed and the pager
			// keeps its default scroller.
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);

			FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext(), new Interpolator() {
				@Override
				public float getInterpolation(float input) {
					return input;
				}
			});
			mScroller.set(mPager, scroller);
		} catch (NoSuchFieldException
				| IllegalArgumentException
				| IllegalAccessException e) {
		}

		mPager.setAdapter(new DiagnosisAdapter());
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				clearSelection();
				CompareBundle bundle = mItems[position];
				setSelection(bundle.getDiagnosisLabel(), true, false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Zero offset means the page has come fully to rest: every other bundle is paused
				// before the shown one resumes.
				if (positionOffset == 0.0 && positionOffsetPixels == 0) {
					CompareBundle bundle = mItems[position];
					for ( CompareBundle i : mItems ) {
						if (i != bundle) {
							i.onPause();
						}
					}
					bundle.onResume();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.v("PAGE", "arg0 : " + state);
				LiteCamera mLiteCamera = CameraData.getInstance().getCameraInstance();
				// Camera keys are disabled while the pager settles and re-enabled once it is idle,
				// so key input is ignored until the page stops.
				if( state == ViewPager.SCROLL_STATE_SETTLING ) {
					if( mLiteCamera != null )  mLiteCamera.setKeyEnable(false);
				} else if( state == ViewPager.SCROLL_STATE_IDLE ) {
					if( mLiteCamera != null ) mLiteCamera.setKeyEnable(true);
				}
			}
		});
	}

	@Override
	protected int clearSelection() {
		// Deselects every label and returns the index of the last one whose selection marker was
		// visible, or -1 if none was.
		int hidePosition = -1;
		for ( int i = 0; i < mItems.length; i++ ) {
			if(setSelection(mItems[i].getDiagnosisLabel(), false, false)) {
				hidePosition = i;
			}
		}
		return hidePosition;
	}

	@Override
	protected boolean setSelection(View v, boolean selected, Boolean direction) {
		CompareBundle bundle = (CompareBundle) v.getTag();
		
		View selection = v.findViewById(R.id.selection);
		TextView title = (TextView) v.findViewById(R.id.name);
		// The return value tells whether the marker was visible before this call, which
		// clearSelection uses to find the previous page.
		boolean hide = selection.getVisibility() == View.VISIBLE;
		
		selection.setVisibility( selected ? View.VISIBLE : View.INVISIBLE );
		
		int color;
		
		int runningType = ConnectActivity.getRunningType(this);
		
		// Running types 1 and 2 use the hair color
		if (runningType == 1 || runningType == 2) {
			color = getResources().getColor(R.color.color_hair);
		} else {
			color = getResources().getColor(R.color.color_skin);
		}

		// Selected labels get the running-type color at 24sp; others revert to dark gray at 14sp.
		title.setTextColor( selected ? color : Color.rgb(51, 51, 51) );
		if( selected ) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
		} else {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
		}
		
		View view = v.findViewById(R.id.ic_complete);
		view.setVisibility(View.GONE);
		
		return hide;
	}

	@Override
	protected void setSelectionDirect(int position) {
		mPager.setCurrentItem(position);
	}

	@Override
	protected void onKeyDown() {
		// Wraps from the last page to the first; with 5 pages, index 4 advances to 0.
		int position = mPager.getCurrentItem() + 1;
		if( position > (mPager.getAdapter().getCount() - 1)) {
			position = 0;
		}
		mPager.setCurrentItem(position);
	}

	@Override
	protected void onKeyUp() {
		// Wraps from the first page to the last.
		int position = mPager.getCurrentItem() - 1;
		if( position < 0 ) {
			position = mPager.getAdapter().getCount() - 1;
		}
		mPager.setCurrentItem(position);
	}

	@Override
	protected View.OnClickListener getDiagnosisItemClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraData.getInstance().isPreviewVisible();
				CompareBundle bundle = (CompareBundle)v.getTag();
				mPager.setCurrentItem(bundle.getIndex());
			}
		};
	}

	@Override
	protected CompareBundle getCurrentBundle() {
		return mItems[mPager.getCurrentItem()];
	}

	class DiagnosisAdapter extends MyPagerAdapter {
		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Adds the bundle's own view to the container; destroyItem removes it again and pauses
			// that bundle.
			View view = mItems[position].getView();
			((ViewGroup)container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
			mItems[position].onPause();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Any open progress dialog is dismissed once the pager has a primary page.
			Utils.dismissProgressDialog();
		}

		@Override
		public void finishUpdate(View container) {
		}

		// Always treat items as changed (POSITION_NONE)
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
