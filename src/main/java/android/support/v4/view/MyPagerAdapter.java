/*
 * Abstract pager-adapter base whose onFinishLoading hook logs, then dismisses both dialogs shown
 * through Utils.
 */
package android.support.v4.view;

import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;

public abstract class MyPagerAdapter extends PagerAdapter {
	public void onFinishLoading() {
		Log.v("CONNN", "onFinish");
		Utils.dismissDialog();
		Utils.dismissProgressDialog();
	}
}
