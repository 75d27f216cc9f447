/*
 * Lifecycle helper bound to an Activity, extended by subclasses. onResume registers a receiver for
 * the actions from registBroadcastList, which forwards each intent to onReceive, and attaches the
 * key listener to the CameraData singleton; onPause undoes both. The notify methods send
 * broadcasts and run refreshTitle on the UI thread.
 */
package com.talvatia.solutionist.artistry2.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class Frag {
	private BroadcastReceiver mBroadcastReceiver = null;
	private Activity mActivity = null;
	private boolean mIsResumed = false;

	public Frag(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public String getString(int resId) {
		return getActivity().getString(resId);
	}

	public void onResume() {
		mIsResumed = true;

		IntentFilter intentFilter = new IntentFilter();

		// registBroadcastList() is called twice here, so an override should return the same
		// actions each time; an empty list registers no receiver.
		String[] registerActions = registBroadcastList();
		for (String action : registerActions) {
			intentFilter.addAction(action);
		}

		if (registBroadcastList().length > 0) {
			// Drops a receiver left over from an earlier onResume that had no onPause, so a Frag
			// never holds two registrations.
			if (mBroadcastReceiver != null) {
				getActivity().unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
			
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Frag.this.onReceive(context, intent);
				}
			};
			getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		}

		setKeyListener(true);
	}

	public boolean isResumed() {
 		return mIsResumed;
	}

	public void onPause() {
		mIsResumed = false;
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}

		setKeyListener(false);
	}

	public String[] registBroadcastList() {
		return new String[]{};
	}

	public void onReceive(Context context, Intent intent) {

	}

	public void notifyOnShot(final String modeName) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getActivity().sendBroadcast(new Intent("ACTION_ONSHOT").putExtra("ModeName", modeName));
			}
		});

	}

	public void refreshTitle() {

	}

	public void notifyDiagnosis() {
		// The broadcast goes out on the caller's thread, and refreshTitle runs later on the UI
		// thread. Any exception from refreshTitle is caught so it cannot crash that thread.
		getActivity().sendBroadcast(new Intent("ACTION_DIAGNOSIS_COMPLETE"));
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					refreshTitle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public KeyListener getKeyListener() { return null; } 

	public void setKeyListener(boolean register) {
		KeyListener keyListener = getKeyListener();
		// The default getKeyListener returns null, so only subclasses that override it reach
		// CameraData.
		if(keyListener == null) {
			return;
		}

		if(register) {
			CameraData.getInstance().setKeyListener(keyListener);
		} else {
			CameraData.getInstance().removeKeyListener(keyListener);
		}
	}
}
