/*
 * Shows each DiagnosisBundle in mItems as one page of a ViewPager with linear scrolling. When a
 * page is selected, every menu label is reset, the chosen one is highlighted, and the mode-name
 * title is updated. Once scrolling settles, the visible bundle resumes and all the others pause.
 * Labels show gray text and a completion mark when a bundle already has a result value. Up/down
 * keys wrap around the pages. Tapping a menu item stops an active preview, jumps to that page and
 * closes the menu. The adapter hides each page's remote-controller toggle.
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
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.activity.DiagnosisActivity;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.utils.FixedSpeedScroller;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.lang.reflect.Field;

public class PhoneDiagnosisActivity extends DiagnosisActivity {
	/**
	 * Stays null until initSubViews. The paging methods and getCurrentBundle dereference it.
	 */
	private ViewPager mPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so view lookups in the base onCreate find this layout.
		setContentView(R.layout.diagnosis_activity);

		super.onCreate(savedInstanceState);

		usePhoneMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initSubViews() {
		mPager = (ViewPager)findViewById(R.id.diagnosis_pager);

        // Swap the pager's private scroller for one with a linear interpolator
        try {
			// If reflection fails, the exception is swallowed and the stock scroller remains.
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
		// The title starts at item 0 to match the pager's first page. mItems must not be empty.
		tv.setText(mItems[0].getDiagnosisModeName(this));

        mPager.setAdapter(new DiagnosisAdapter());

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Resets all labels, then highlights only the newly selected page's label.
				clearSelection();
				DiagnosisBundle item = mItems[position];
				setSelection(item.getDiagnosisLabel(), true, false);

				TextView tv = (TextView)findViewById(R.id.diagnosis_mode_name);
				String modeName = item.getDiagnosisModeName(PhoneDiagnosisActivity.this);
				tv.setText(modeName);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Proceeds only when the pager rests exactly on a page, with both offsets at zero.
				if (positionOffset != 0f || positionOffsetPixels != 0) return;

				DiagnosisBundle item = mItems[position];

				// All other bundles pause before the current one resumes.
				for (DiagnosisBundle each : mItems) {
					if (each == item) continue;
					each.onPause();
				}

				item.onResume();
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.v("PAGE", "arg0 : " + arg0);
				LiteCamera liteCamera = CameraData.getInstance().getCameraInstance();
							
				// Camera keys are off while settling and on again at idle. Dragging changes
				// nothing, and a null camera is skipped.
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
		// Result is the last index whose selection-image flag is true, or -1 if none is.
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
		DiagnosisBundle item = (DiagnosisBundle)v.getTag();
		// A non-null result value marks the item as done, which affects both the text color and
		// the completion mark.
		boolean hasPdfFlag = (item.getResultValue() != null);

		ImageView imageView = (ImageView)v.findViewById(R.id.selection);
		Object tag = imageView.getTag();
		// A missing tag is read as false and stored back as a Boolean. It is not otherwise
		// modified.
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

		// Example: a skin device, mode "Pore" and unselected give "ic_skin_pore_normal".
		String name = "ic_" + prefix + "_" + item.getModeName().toLowerCase() + "_" + postfix;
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

		if (!selected) { 
			// Unselected items with a result use lighter gray (0x99), and those without use darker
			// gray (0x33). Selected items keep the hair or skin color.
			if (hasPdfFlag) {
				color = Color.rgb(0x99, 0x99, 0x99);
			} else {
				color = Color.rgb(0x33, 0x33, 0x33);
			}
		}
		
		textView.setTextColor(color);
		// The completion mark shows only for items that have a result value.
		v.findViewById(R.id.ic_complete).setVisibility((hasPdfFlag) ? View.VISIBLE : View.GONE);
		
		return hasImage;
	}

	@Override
	protected void setSelectionDirect(int index) {
		mPager.setCurrentItem(index, false);
	}

	@Override
	protected void onKeyDown() {		
		// Wraps to page 0 without animation after the last page. For example, with 4 pages, page 3
		// goes to 0.
		int curr = mPager.getCurrentItem() + 1;
		if (curr > mPager.getAdapter().getCount() - 1) {
			mPager.setCurrentItem(0, false);
		} else {
			mPager.setCurrentItem(curr);
		}
	}

	@Override
	protected void onKeyUp() {
		// From page 0 it wraps to the last page without animation. Otherwise it animates one page
		// back.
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
				// An active preview on the current page is stopped before the pager moves to
				// another page.
				if (CameraData.getInstance().isPreviewVisible()) {
					getCurrentBundle().stopPreview(false);
				}

				DiagnosisBundle item = (DiagnosisBundle)v.getTag();
				// The item's tag bundle supplies its page index.
				mPager.setCurrentItem(item.getIndex(), false);
				toggleDiagnosisMenu();
			}
		};
	}

	/**
	 * The icon reflects the state before the toggle, while CameraData gets the visibility after
	 * it.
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
	protected void setSelectedMainManu(int id) {
		// Marks the main-menu view with the given id as selected. That id must exist in this
		// layout.
		findViewById(id).setSelected(true);
	}

	@Override
	public void onClick(View v) {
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
	 * The adapter's pages are the bundles' own views, with one page per mItems entry.
	 */
	class DiagnosisAdapter extends MyPagerAdapter {
		@Override
		public int getCount() {
			return mItems.length;
		}	

		@Override
		public Object instantiateItem(View container, int position) {
			// Each bundle's view is created once and then reused. onAnimationEnd runs right after
			// creation.
			View view = mItems[position].getView();
			if (view == null) {
				mItems[position].createView(getLayoutInflater());
				
				Log.v("PR", "call onAnimationEnd, 3");
				mItems[position].onAnimationEnd();
				view = mItems[position].getView();
			}
			
			// The remote-controller toggle is hidden each time a page is instantiated, if that
			// view contains one.
			View toggle = view.findViewById(R.id.toggle_remote_controller);
			if (toggle != null) {
				toggle.setVisibility(View.GONE);
			}
			((ViewGroup) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);

			// Removing a page also pauses its bundle.
			DiagnosisBundle bundle = mItems[position];
			if (bundle != null) bundle.onPause();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View arg0) { }

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) { }

		/**
		 * No state is kept, and restoreState is a no-op.
		 */
		@Override
		public Parcelable saveState() { return null; }

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) { }

		@Override
		public void startUpdate(View arg0) { }

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE causes every page to be rebuilt after a data-set change.
			return POSITION_NONE;
		}
	}

	@Override
	protected DiagnosisBundle getCurrentBundle() {
		// Returns the bundle for the pager's current position.
		return mItems[mPager.getCurrentItem()];
	}
}
