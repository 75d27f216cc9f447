/*
 * Shows each diagnosis item as a page of a vertical pager and keeps a scrolling side menu of item
 * labels in step with the current page. Paging drives everything. Selecting a page clears every
 * label, highlights that page's label and scrolls the menu to it. Settling exactly on a page
 * pauses every other bundle and resumes that one. Key presses and label clicks only move the
 * pager. Scroll state turns the camera's keys off while the pager settles and back on once it is
 * idle. The inherited mItems array backs both the pager adapter and the menu.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MyPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.QuestionBundle;
import com.talvatia.solutionist.artistry2.utils.FixedSpeedScroller;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.VerticalViewPager;

import java.lang.reflect.Field;

public class DiagnosisHighVersionActivity extends DiagnosisActivity {

	private static final String TAG = DiagnosisHighVersionActivity.class
			.getSimpleName();

	ScrollView svMenu;

	private VerticalViewPager mPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.v("AC","call high create");
		
		// The layout and menu view are set up before super.onCreate, so they already exist when
		// the superclass's creation code runs.
		setContentView(R.layout.diagnosis_activity);
		svMenu = (ScrollView) findViewById(R.id.sc_diag_menu);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initSubViews() {

		mPager = (VerticalViewPager) findViewById(R.id.diagnosis_pager);

				// Replace the pager's scroller with a linear, fixed-speed one
				try {
					Field mScroller;
					// Reflection swaps the pager's private scroller field; if the field cannot be
					// found or set, the exception is logged and the default scroller stays in use.
					mScroller = ViewPager.class.getDeclaredField("mScroller");
					mScroller.setAccessible(true);
					FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext(), new Interpolator() {
						
						@Override
						public float getInterpolation(float t) {
							return t;  
						}
					});

					mScroller.set(mPager, scroller);
				} catch (Exception e) {
					Log.e("AC",e.toString(),e);
				}

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				
				Log.e(TAG, "onPageSelected:" + position);

				clearSelection();

				DiagnosisBundle bundle = mItems[position];
				setSelection(bundle.getDiagnosisLabel(), true, false);

				// Posting defers the scroll until the menu's queued work runs, so label heights
				// can reflect layout.
				svMenu.post(new Runnable() {

					@Override
					public void run() {

						int pos = position;

						// The offset assumes every label has the first label's height; for
						// example, a height of 80 and position 3 scroll the menu to y = 240.
						int h = mItems[0].getDiagnosisLabel().getHeight();
						if (h < 0)
							h = 0;
						
						svMenu.smoothScrollTo(0, h * pos);
					}
				});
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

				// A zero fraction and zero pixel offset mean the pager rests exactly on page arg0,
				// so only the visible bundle is left running.
				if (arg1 == 0 && arg2 == 0) {
					
					DiagnosisBundle bundle = mItems[arg0];

					for (DiagnosisBundle item : mItems) {
						if (item != bundle) {
							item.onPause();
						}
					}
					
					bundle.onResume();

				}

			}

			@Override
			public void onPageScrollStateChanged(final int arg0) {

				Log.v("PAGE", "arg0 : " + arg0);

				LiteCamera camera = CameraData.getInstance().getCameraInstance();

				switch (arg0) {
				// Camera keys are blocked only while the pager animates to a page and are restored
				// at idle; dragging leaves them unchanged.
				case ViewPager.SCROLL_STATE_SETTLING:
					if (camera != null) {
						camera.setKeyEnable(false);
					}
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					if (camera != null) {
						camera.setKeyEnable(true);
					}
					break;
				default:
					break;
				}
			}
		});

		// A limit equal to the item count keeps every page attached, so pages are not normally
		// destroyed and re-added while paging.
		mPager.setOffscreenPageLimit(mItems.length);
		mPager.setAdapter(new DiagnosisAdapter());
		mPager.setCurrentItem(0);
	}

	@Override
	protected int clearSelection() {
		// Returns the index of the last label whose marker was visible before clearing, or -1 if
		// none was.
		int selection = -1;
		for (int i = 0; i < mItems.length; i++) {
			DiagnosisBundle item = mItems[i];
			if (setSelection(item.getDiagnosisLabel(), false, false)) {
				selection = i;
			}
		}

		return selection;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected boolean setSelection(View v, boolean selected, Boolean forward) {

		// The label's tag is its bundle. The return value reports whether the marker was visible
		// before this call.
		DiagnosisBundle bundle = (DiagnosisBundle) v.getTag();

		Object result = bundle.getResultValue();
		final boolean hasResult = (result != null);

		final View selection = v.findViewById(R.id.selection);
		final TextView name = (TextView) v.findViewById(R.id.name);

		boolean isSelected = (selection.getVisibility() == View.VISIBLE);
		
		selection.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

		// Any nested result pager inside the label is told to rebuild its pages.
		ViewPager pager = (ViewPager) v.findViewById(R.id.diagnosis_result_pager);
		if (pager != null) {
			PagerAdapter adapter = pager.getAdapter();
			adapter.notifyDataSetChanged();
		}

		int type = ConnectActivity.getRunningType(this);

		int color;

		// Running types 1 and 2 use the hair colour and any other type uses the skin colour;
		// unselected labels override this with gray.
		switch (type) {
		case 1:
		case 2:

			color = getResources().getColor(R.color.color_hair);

			break;

		default:

			color = getResources().getColor(R.color.color_skin);
			break;
		}

		if (!selected) {
			// Unselected labels are light gray (153) once they have a result and dark gray (51)
			// otherwise.
			int gray = hasResult ? 153 : 51;
			color = Color.rgb(gray, gray, gray);
		}

		name.setTextColor(color);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 24 : 14);

		v.findViewById(R.id.ic_complete).setVisibility(
				hasResult ? View.VISIBLE : View.GONE);

		boolean o = LitePreference.getBoolean(getApplicationContext(),
				"SHOW_REMOTE", true);

		// This runs on deselection too, so clearSelection sends one broadcast per item. Question
		// bundles hide the remote controller and reset their scroll. Other bundles turn it on or
		// off from SHOW_REMOTE, which defaults to true.
		if (bundle instanceof QuestionBundle) {
			getActivity().sendBroadcast(
					new Intent("REMOTE_CONTROLLER_HIDE"));
			QuestionBundle question_bundle = (QuestionBundle) bundle;
			question_bundle.resetScroll();
		} else {
			if (o) {
				getActivity().sendBroadcast(
						new Intent("REMOTE_CONTROLLER_ON"));
			} else {
				getActivity().sendBroadcast(
						new Intent("REMOTE_CONTROLLER_OFF"));
			}
		}

		return isSelected;
	}

	@Override
	protected void setSelectionDirect(int index) {
		mPager.setCurrentItem(index);
	}

	@Override
	protected void onKeyDown() {
		// Moves to the next page and wraps; for example, with 5 pages, index 4 becomes 5, which
		// exceeds 4, so it returns to 0.
		int index = mPager.getCurrentItem() + 1;
		if (index > (mPager.getAdapter().getCount() - 1))
			index = 0;

		mPager.setCurrentItem(index);
	}

	@Override
	protected void onKeyUp() {
		// Moves to the previous page and wraps from 0 to the last page.
		int index = mPager.getCurrentItem() - 1;
		if (index < 0)
			index = mPager.getAdapter().getCount() - 1;

		mPager.setCurrentItem(index);
	}

	@Override
	protected View.OnClickListener getDiagnosisItemClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Any running preview on the current bundle is stopped before the pager switches
				// to the clicked item.
				boolean isPreview = CameraData.getInstance()
						.isPreviewVisible();
				if (isPreview) {
					DiagnosisBundle bundle = getCurrentBundle();
					bundle.stopPreview(false);
				}

				DiagnosisBundle bundle = (DiagnosisBundle) v.getTag();
				mPager.setCurrentItem(bundle.getIndex());
			}
		};
	}

	@Override
	protected DiagnosisBundle getCurrentBundle() {
		// The pager's current index maps directly into mItems because the adapter serves the pages
		// in array order.
		return mItems[mPager.getCurrentItem()];
	}

	class DiagnosisAdapter extends MyPagerAdapter {

		@Override
		public int getItemPosition(Object object) {
			// Reporting POSITION_NONE makes the pager discard and re-instantiate every page
			// whenever the adapter is notified of a change.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			// A bundle whose page leaves the pager is paused.
			mItems[position].onPause();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			if (view == object)
				return true;
			return false;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// The bundle's own view is the page key, matching the identity test in
			// isViewFromObject.
			View item = mItems[position].getView();

			((ViewGroup) container).addView(item);

			return item;
		}

		@Override
		public int getCount() {
			return mItems.length;
		}

		/**
		 * These lifecycle hooks are no-ops, and saveState returns null, so no pager state is kept
		 * across restores.
		 */
		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public void startUpdate(View container) {
		}

	}
}
