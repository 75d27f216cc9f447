/*
 * Shows each CompareBundle in mItems as one page of a ViewPager that scrolls at a linear pace.
 * When a page is selected, every item label in the diagnosis menu is reset, the page's own label
 * is highlighted, and the mode-name title changes to match. When scrolling settles, the visible
 * bundle is resumed and all others are paused. Camera keys are turned off while the pager settles.
 * Hardware up/down keys step through the pages with wrap-around, and tapping a menu item jumps
 * straight to its page and closes the menu. The inner adapter builds each bundle's view on first
 * use.
 */
package com.talvatia.solutionist.artistry2.activity.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MyPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.CompareActivity;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.bundles.CompareBundle;
import com.talvatia.solutionist.artistry2.utils.FixedSpeedScroller;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.lang.reflect.Field;

public class PhoneCompareActivity extends CompareActivity {
	/**
	 * Stays null until initSubViews runs. setSelectionDirect, the key handlers, the item click
	 * listener and getCurrentBundle all dereference it.
	 */
	private ViewPager mPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups in the base onCreate find
		// this layout's views.
		setContentView(R.layout.diagnosis_compare_activity);
		super.onCreate(savedInstanceState);

		usePhoneMenu();

		findViewById(R.id.main_menu_diagnosis).setSelected(true);
		findViewById(R.id.btn_show_result).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initSubViews() {
		mPager = (ViewPager)findViewById(R.id.diagnosis_pager);

        // Swap the pager's private scroller for one with a linear interpolator
        try {
			// Any reflection failure is silently swallowed, and the pager keeps its stock
			// scroller.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(mPager.getContext(),
					new Interpolator() {
	        		@Override
		            public float getInterpolation(float t) {
		            	return t;
		            }
		        });
	        field.set(mPager, scroller);
        } catch (NoSuchFieldException ignore) {
        } catch (IllegalArgumentException ignore) {
        } catch (IllegalAccessException ignore) {
        }		

		TextView tv = (TextView)findViewById(R.id.diagnosis_mode_name);
		// The pager opens at position 0, so the title starts with the first item's mode name. This
		// requires mItems to have at least one entry.
		tv.setText(mItems[0].getDiagnosisModeName(this));

        mPager.setAdapter(new DiagnosisAdapter());

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// All labels are reset first, then only the new page's label is marked selected.
				clearSelection();
				CompareBundle item = mItems[position];
				setSelection(item.getDiagnosisLabel(), true, false);

				TextView tv = (TextView)findViewById(R.id.diagnosis_mode_name);
				String modeName = item.getDiagnosisModeName(PhoneCompareActivity.this);
				tv.setText(modeName);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// This returns early until the pager rests exactly on a page. For example, an
				// offset of 0.4 in the middle of a swipe does nothing.
				if (positionOffset != 0f || positionOffsetPixels != 0) return;
				
				CompareBundle item = mItems[position];

				// Every other bundle is paused before the visible one resumes, so only the shown
				// page's bundle stays active.
				for (CompareBundle each : mItems) {
					if (each == item) continue;
					each.onPause();
				}
				
				item.onResume();
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.v("PAGE", "arg0 : " + arg0);
				LiteCamera liteCamera = CameraData.getInstance().getCameraInstance();
							
				// Camera keys are disabled while settling and re-enabled at idle. Dragging leaves
				// them as they were. With no camera instance, nothing changes.
				switch (arg0) {
				case ViewPager.SCROLL_STATE_IDLE:
					if (liteCamera != null) liteCamera.setKeyEnable(true);
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					if (liteCamera != null) liteCamera.setKeyEnable(false);
					break;
				default:
					break;
				}
			}     	
        });
	}

	@Override
	protected int clearSelection() {
		// Returns the index of the last item whose selection-image flag is true, or -1 when none
		// is.
		int selectedIndex = -1;
		for (int i = 0; i < mItems.length; i++) {
			if (setSelection(mItems[i].getDiagnosisLabel(), false, false)) {
				selectedIndex = i;
			}
		}
		return selectedIndex;
	}

	@Override
	protected boolean setSelection(View v, boolean selected, Boolean hasPdf) {
		// Each label view's tag must hold its CompareBundle.
		CompareBundle item = (CompareBundle)v.getTag();

		ImageView imageView = (ImageView)v.findViewById(R.id.selection);
		Object tag = imageView.getTag();
		// A missing tag counts as false and is written back as a Boolean. The flag itself is never
		// changed here.
		boolean hasImage = (tag == null) ? false : ((Boolean)tag).booleanValue();
		imageView.setTag(hasImage);

		String postfix = (selected) ? "selected" : "normal";

		// Running types 1 and 2 are hair devices, all others skin
		String prefix = "skin";
		switch (ConnectActivity.getRunningType(this)) {
		case 1:
		case 2:
			prefix = "hair";
			break;
		default:
			break;
		}

		// Example: running type 1, mode name "Pore" and selected give "ic_hair_pore_selected".
		String name = "ic_" + prefix + "_" + item.getModeName().toLowerCase() + "_" + postfix;
		// The drawable is resolved by name at runtime, so a drawable with that exact name must
		// exist in the package.
		int id = getResources().getIdentifier(name,
				"drawable", getPackageName());
		imageView.setImageResource(id);

		TextView textView = (TextView)v.findViewById(R.id.name);

		int color;
		switch (ConnectActivity.getRunningType(this)) {
		case 1:
		case 2:
			color = getResources().getColor(R.color.color_hair);
			break;
		default:
			color = getResources().getColor(R.color.color_skin);
			break;
		}

		// Unselected labels use dark gray on both hair and skin devices.
		if (!selected) { 
			color = Color.rgb(0x33, 0x33, 0x33);
		}
		
		textView.setTextColor(color);
		
		// The completion mark is always hidden on this screen.
		v.findViewById(R.id.ic_complete).setVisibility(View.GONE);

		return hasImage;
	}

	@Override
	protected void setSelectionDirect(int index) {
		// Jumps without a scroll animation.
		mPager.setCurrentItem(index, false);
	}

	@Override
	protected void onKeyDown() {		
		// Wraps forward. With 3 pages and current page 2, curr becomes 3, which is more than 2, so
		// the pager jumps to 0 without animation. Otherwise it scrolls to the next page.
		int curr = mPager.getCurrentItem() + 1;
		if (curr > mPager.getAdapter().getCount() - 1) {
			mPager.setCurrentItem(0, false);
		} else {
			mPager.setCurrentItem(curr);
		}
	}

	@Override
	protected void onKeyUp() {
		// Wraps backward. From page 0, curr becomes -1, so the pager jumps to the last page (count
		// - 1) without animation.
		int curr = mPager.getCurrentItem() - 1;
		if (curr < 0) {
			curr = mPager.getAdapter().getCount() - 1;
			mPager.setCurrentItem(curr, false);
		} else {
			mPager.setCurrentItem(curr);
		}
	}

	@Override
	protected View.OnClickListener getDiagnosisItemClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraData.getInstance().isPreviewVisible();

				CompareBundle item = (CompareBundle)v.getTag();
				// The tapped view's tag is its bundle, and its getIndex is used directly as the
				// page position.
				mPager.setCurrentItem(item.getIndex(), false);
				toggleDiagnosisMenu();
			}
		};
	}

	/**
	 * The arrow icon is chosen from the visibility before the toggle (visible shows down).
	 * CameraData then receives the visibility after the toggle.
	 */
	private void toggleDiagnosisMenu() {
		View toggleButton = findViewById(R.id.ic_action_diagnosis_menu_toggle);
		View diagnosisMenus = findViewById(R.id.diagnosis_menus);

		((ImageView)toggleButton).setImageResource(
				(diagnosisMenus.getVisibility() == View.VISIBLE)
				? R.drawable.ic_action_arrow_down : R.drawable.ic_action_arrow_up);

		diagnosisMenus.setVisibility(
				(diagnosisMenus.getVisibility() == View.VISIBLE)
				? View.GONE : View.VISIBLE);
		
		CameraData.getInstance().setResultView(diagnosisMenus.getVisibility() == View.VISIBLE);
	}

	@Override
	protected boolean hideDiagnosisMenu() {
		// Returns true only when a visible menu was closed here, and false when it was already
		// hidden.
		View diagnosisMenus = findViewById(R.id.diagnosis_menus);
		if (diagnosisMenus.getVisibility() == View.VISIBLE) {
			View toggleButton = findViewById(R.id.ic_action_diagnosis_menu_toggle);

			diagnosisMenus.setVisibility(View.GONE);
			((ImageView)toggleButton).setImageResource(R.drawable.ic_action_arrow_down);
			
			CameraData.getInstance().setResultView(false);
			
			return true;
		}
		return false;
	}

	@Override
	protected void setSelectedMainManu(int id) { }

	@Override
	public void onClick(View v) {
		// Only the menu-toggle and results-option ids are handled here. Every other click goes to
		// the base class.
		switch (v.getId()) {
		case R.id.ic_action_diagnosis_menu_toggle:
			toggleDiagnosisMenu();
			break;
		case R.id.ic_action_results_option:
			toggleActionMenu(this, v);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Pages come straight from mItems, and each page object is the bundle's own view.
	 */
	class DiagnosisAdapter extends MyPagerAdapter {
		@Override
		public int getCount() {
			return mItems.length;
		}	

		@Override
		public Object instantiateItem(View container, int position) {
            Utils.setTime(1);
        	Log.v("TIME", "instant, position : " + position);

			// A bundle's view is built once, and later instantiations reuse whatever getView
			// returns.
			View view = mItems[position].getView();
			if (view == null) {
				mItems[position].createView(getLayoutInflater());
				
				Log.v("PR", "call onAnimationEnd, 3");
				// onAnimationEnd runs right after the view is first created.
				mItems[position].onAnimationEnd();
				view = mItems[position].getView();
			}
			((ViewGroup) container).addView(view);

            Utils.setTime(2);
            return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);

			// Besides removing the view, the bundle at that position is paused.
			CompareBundle bundle = mItems[position];
			if (bundle != null) bundle.onPause();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
            // Matches instantiateItem, which returns the view itself as the page key.
            boolean is =  view == object;

            Utils.setTime(8);
            Log.v("TIME", "is : " + is);
            return is;
		}

		@Override
		public void finishUpdate(View arg0) { 
            Utils.setTime(5);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
            Utils.setTime(6);
		}

		@Override
		public Parcelable saveState() { 
            Utils.setTime(4);
			// No adapter state is saved, and restoreState ignores what it receives.
			return null; 
		}

		@Override
		public void startUpdate(View arg0) { 
            Utils.setTime(3);
        }

		@Override
		public int getItemPosition(Object object) {
            Utils.setTime(7);
            // POSITION_NONE makes the pager drop and re-instantiate every page whenever the data
            // set changes.
            return POSITION_NONE;
		}

		@Override
		public void onFinishLoading() {
			// Dismisses both the plain dialog and the progress dialog kept by Utils.
			Utils.dismissDialog();
			Utils.dismissProgressDialog();
		}
	}

	@Override
	protected CompareBundle getCurrentBundle() {
		// Indexes mItems by the pager's current page.
		return mItems[mPager.getCurrentItem()];
	}
}
