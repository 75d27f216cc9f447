/*
 * Shows one customer's skin-diagnosis history on top of CustomerLayout. init attaches a date-sort
 * toggle and the buttons that show or hide the customer_info panel, then fills the name fields
 * from the info JSON. getDatabaseList loads the rows for the customer's user_id through DBHelper.
 * decodeItem turns each row's array of Name/Result objects into texts, vertical bullet positions
 * and a sebum-based skin type. hasHideCustomerInfo closes the panel and reports whether it had
 * been open.
 */
package com.talvatia.solutionist.artistry2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneSkinCustomerLayout extends CustomerLayout {

	public PhoneSkinCustomerLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhoneSkinCustomerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhoneSkinCustomerLayout(Context context) {
		super(context);
	}

	@Override
	public void init(JSONObject info, HashMap<String, String> options) {
		super.init(info, options);
		// In a layout editor preview, stop after the base setup, so no listeners are attached and
		// no JSON is read.
		if (isInEditMode()) {
			return;
		}
		
		// reverseSortOption runs before doSortList, so each tap re-sorts with the option as just
		// changed.
		findViewById(R.id.sortdate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reverseSortOption();
				doSortList();
			}
		});
		
		// A missing JSON key throws here and skips every later line in this block, so the
		// button listeners are set before the names are read.
		try {
			findViewById(R.id.btn_user_info).setOnClickListener(this);
			findViewById(R.id.btn_close).setOnClickListener(this);
			// This lookup is scoped to customer_info, so that panel's own btn_close gets the
			// listener even when the earlier search over the whole layout finds another view with
			// the same id first.
			findViewById(R.id.customer_info).findViewById(R.id.btn_close).setOnClickListener(this);
			setText(R.id.registcustomer, info.getString("name"));
			setText(R.id.first_name_view, info.getString("first_name"));
			setText(R.id.last_name_view, info.getString("last_name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.skin_customer_diagnosis_item;
	}

	@Override
	public boolean hasHideCustomerInfo() {
		// Returns true only when the panel was visible and has just been hidden, so a caller can
		// treat the call as handled; when it was already hidden nothing changes and false is
		// returned.
		View v = findViewById(R.id.customer_info);
		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	protected JSONArray getDatabaseList() {
		try {
			// The customer info must hold an int user_id; if it is missing or the query throws,
			// the trace is printed and an empty array is returned, so the list gets no rows
			// instead of an exception.
			return DBHelper.getSkinDiagList(getContext(), getCustomerInfo().getInt("user_id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}
	

	@Override
	public void onClick(View v) {
		View customerInfo = findViewById(R.id.customer_info);
		// Every view with id btn_close only hides the panel, while btn_user_info toggles it; any
		// other id goes to CustomerLayout's handler.
		switch (v.getId()) {
		case R.id.btn_user_info:
			customerInfo.setVisibility(customerInfo.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_close:
			customerInfo.setVisibility(View.GONE);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void decodeItem(View v, JSONArray values, float height) {
		try {
			// Every field is reset before the entries are read, so a measurement absent from
			// values shows a dash or no bullet instead of whatever the view held before.
			setText(v, R.id.question, "-");
			setText(v, R.id.hydration, "-");
			setText(v, R.id.elasticity, "-");
			setText(v, R.id.uzone, "-");
			setText(v, R.id.tzone, "-");
			setText(v, R.id.utzone, "-");
			v.findViewById(R.id.pore).findViewById(R.id.bullet).setVisibility(View.GONE);
			v.findViewById(R.id.melanin).findViewById(R.id.bullet).setVisibility(View.GONE);
			v.findViewById(R.id.radiance).findViewById(R.id.bullet).setVisibility(View.GONE);
			v.findViewById(R.id.acne).findViewById(R.id.bullet).setVisibility(View.GONE);
			v.findViewById(R.id.wrinkle).findViewById(R.id.bullet).setVisibility(View.GONE);
			v.findViewById(R.id.sensitivity).findViewById(R.id.bullet).setVisibility(View.GONE);
			
			// -1 marks a sebum zone not yet read; the U/T texts and the skin type are written only
			// once both zones have a Result above zero.
			int sebumu = -1, sebumt = -1;
			for (int i = 0; i < values.length(); i++) {
				JSONObject obj = values.getJSONObject(i);
				if (obj.getString("Name").equals("Question")) {
					setText(v, R.id.question, "Y");
				} else if (obj.getString("Name").equals("Hydration")) {
					setText(v, R.id.hydration, "" + obj.getInt("Result"));
				} else if (obj.getString("Name").equals("Elasticity")) {
					// The raw elasticity Result is converted with the customer's age, defaulting
					// to 10 when age is absent, and the value is truncated to an int.
					setText(v, R.id.elasticity, "" + (int)getElasticityValue(obj.getInt("Result"), getCustomerInfo().optInt("age", 10)));
				} else if (obj.getString("Name").equals("Sebum_U")) {
					sebumu = obj.getInt("Result");
				} else if (obj.getString("Name").equals("Sebum_T")) {
					sebumt = obj.getInt("Result");
				} else if (obj.getString("Name").equals("Pore")) {
					int res = obj.getInt("Result");
					View vbullet = v.findViewById(R.id.pore).findViewById(R.id.bullet);
					vbullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vbullet.getLayoutParams();
					int gab = 0;
					// Result is used as a percentage of the row height, and gab adds nothing:
					// height 200 and Result 35 give 200 / 100 * 35 = 70 pixels of top margin.
					params.topMargin = gab + (int)(height / 100f * res);
					Log.v("GRA", "height : " + height + ", res : " + res  + ", gab : " + gab + ", margin : " + params.topMargin);
					vbullet.setLayoutParams(params);
				} else if (obj.getString("Name").equals("Melanin")) {
					int res = obj.getInt("Result");
					View vbullet = v.findViewById(R.id.melanin).findViewById(R.id.bullet);
					vbullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vbullet.getLayoutParams();
					params.topMargin = (int)(height / 100f * res);
					vbullet.setLayoutParams(params);
				} else if (obj.getString("Name").equals("Radiance")) {
					int res = obj.getInt("Result");
					View vbullet = v.findViewById(R.id.radiance).findViewById(R.id.bullet);
					vbullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vbullet.getLayoutParams();
					params.topMargin = (int)(height / 100f * res);
					vbullet.setLayoutParams(params);
				} else if (obj.getString("Name").equals("Trouble")) {
					// A "Trouble" entry positions the bullet inside the acne view.
					int res = obj.getInt("Result");
					View vbullet = v.findViewById(R.id.acne).findViewById(R.id.bullet);
					vbullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vbullet.getLayoutParams();
					params.topMargin = (int)(height / 100f * res);
					vbullet.setLayoutParams(params);
				} else if (obj.getString("Name").equals("Wrinkle")) {
					int res = obj.getInt("Result");
					View vbullet = v.findViewById(R.id.wrinkle).findViewById(R.id.bullet);
					vbullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vbullet.getLayoutParams();
					params.topMargin = (int)(height / 100f * res);
					vbullet.setLayoutParams(params);
				} else if (obj.getString("Name").equals("Sensitivity")) {
					int res = obj.getInt("Result");
					View vbullet = v.findViewById(R.id.sensitivity).findViewById(R.id.bullet);
					vbullet.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vbullet.getLayoutParams();
					params.topMargin = (int)(height / 100f * res);
					vbullet.setLayoutParams(params);
				}
				// The check is inside the loop, so after both sebum values are known it runs again
				// after each later entry and rewrites the same texts. A total of 0 to 30 with a
				// difference of at most 50 shows Dry, for example U 10 and T 15 give 25 and 5. A
				// total of 70 to 200 with a difference of at most 50 shows Oily, for example U 20
				// and T 60 give 80 and 40. Every other case, including totals from 31 to 69 or
				// above 200, shows Combination.
				if (sebumu > 0 && sebumt > 0) {
					int total = sebumu + sebumt;
					int abs = Math.abs(sebumt - sebumu);
					setText(v, R.id.uzone, "" + sebumu);
					setText(v, R.id.tzone, "" + sebumt);
					if (total <= 30 && total >= 0) {
						if (abs <= 50) {
							setText(v, R.id.utzone, getContext().getString(R.string.Dry));
						} else {
							setText(v, R.id.utzone, getContext().getString(R.string.Combination));
						}
					} else if (total >= 70 && total <= 200) {
						if (abs <= 50) {
							setText(v, R.id.utzone, getContext().getString(R.string.Oily));
						} else {
							setText(v, R.id.utzone, getContext().getString(R.string.Combination));
						}
					} else {
						setText(v, R.id.utzone, getContext().getString(R.string.Combination));
					}
				}
			}
		} catch (Exception e) {
			// A missing key, a non-int Result or a missing view stops the row at that entry;
			// fields already filled keep their values and the rest keep the defaults.
			e.printStackTrace();
		}
	}
}
