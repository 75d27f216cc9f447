/*
 * Builds a list of tappable rows, each inflated from check_box_item with a label and a check
 * image, and keeps each row's checked state as a Boolean in its tag. Clicks go through onClick,
 * which picks a selection rule from the row id and then routes every state change through
 * setCheck. setCheck keeps the image, the ordered id list mSelectedIndex and the optional listener
 * in step. Ids from 10 to 19 let several rows be checked at once, up to three, while other ids
 * make a new check replace the earlier one.
 */
package com.talvatia.solutionist.artistry2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.util.ArrayList;

public class CheckBoxGroup extends LinearLayout implements View.OnClickListener {
    public interface OnCheckedListener {
        public void onChecked(boolean isChecked, int id);
        public void onCleared();
    }

    private OnCheckedListener mListener = null;
    /**
     * Ids of checked rows in the order they were checked; in single-choice mode onClick reads its
     * first entry as the row to uncheck.
     */
    private ArrayList<Integer> mSelectedIndex = new ArrayList<Integer>();
    private int mCheckBoxButtonResourceId = -1;

    public CheckBoxGroup(Context context) {
        super(context);
        init();
    }

    public CheckBoxGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mListener = null;
        mSelectedIndex.clear();
        mCheckBoxButtonResourceId = -1;
    }

    /**
     * Drops the rows and the selection without calling the listener, so a listener is not told
     * about the checks that disappear.
     */
    public void clearItem() {
        this.removeAllViews();
        mSelectedIndex.clear();
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        mListener = listener;
    }

    public void setButtonResource(int resId) {
        mCheckBoxButtonResourceId = resId;
    }

    /**
     * Returns the new row unchecked and without notifying the listener; the id given here is later
     * split into tens and units by onClick, so its value decides the selection rule.
     */
    public View addItem(String str, int id) {
        // 아이템 배치를 위한 LayoutParam
        LayoutParams lp;

        // Each item is 48 (passed through Utils.getPxFromDip) along the layout's orientation and
        // fills the other axis. Weight 1 shares leftover space evenly.
        if (CheckBoxGroup.this.getOrientation() == LinearLayout.HORIZONTAL) {
            lp = new LayoutParams((int)Utils.getPxFromDip(CheckBoxGroup.this.getContext(), 48), LayoutParams.MATCH_PARENT);
        }
        else {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int)Utils.getPxFromDip(CheckBoxGroup.this.getContext(), 48));
        }

        lp.weight = 1;

        LayoutInflater inflater = LayoutInflater.from(CheckBoxGroup.this.getContext());
        View child = inflater.inflate(R.layout.check_box_item, null);
        child.setLayoutParams(lp);

        TextView tv = (TextView)child.findViewById(R.id.text_view);
        tv.setText(str);
        child.setId(id);
        child.setOnClickListener(CheckBoxGroup.this);
        
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        tv.setTextColor(getContext().getResources().getColor(R.color.dark_gray1));
        
        float density = getContext().getResources().getDisplayMetrics().density;
        
        // Adds 10 dp of horizontal padding on each side on top of the inflated layout's own
        // padding; at density 2.0 that is 20 px per side.
        int leftPadding = (int)(density * 10.0f);
        child.setPadding(child.getPaddingLeft() + leftPadding,
        		child.getPaddingTop(),
        		child.getPaddingRight() + leftPadding,
        		child.getPaddingBottom());
        
        // The tag must start as a Boolean because onClick casts it to Boolean to read the state.
        child.setTag(Boolean.valueOf(false));
        addView(child);
        
        return child;
    }

    /**
     * Always passes through setCheck, so even with check false the listener receives
     * onChecked(false, id) and the id is removed from the list.
     */
    public void addItem(String str, int id, boolean check) {
        setCheck(addItem(str, id), check);
    }

    private void setCheck(View linearChild, boolean check) {
        linearChild.setTag(Boolean.valueOf(check));

        ImageView img = (ImageView)linearChild.findViewById(R.id.check_box);
        img.setImageResource(check ? R.drawable.check_on : R.drawable.check_off);

        // The listener runs before mSelectedIndex changes, so during the callback the list still
        // shows the old selection.
        if (mListener != null) {
            mListener.onChecked(check, linearChild.getId());
        }

        if (check) {
            mSelectedIndex.add(linearChild.getId());
        } else {
            // Boxing to Integer makes this remove by value; a bare int would remove by list
            // position.
            mSelectedIndex.remove(Integer.valueOf(linearChild.getId()));
        }
    }

    @Override
    public void onClick(View v) {
        boolean isChecked = ((Boolean)v.getTag()).booleanValue();
        int index = v.getId();

        // For id 23, main is 1 and sub is 3; any id from 10 to 19 gives main 0, the multi-choice
        // case.
        int main = (index / 10) - 1;
        int sub = index % 10;

        com.talvatia.solutionist.artistry2.utils.Log.v("CheckBox", "isChecked : " + isChecked + ", id : " + index);

        if (isChecked) {
            // 이미 선택된 경우 선택을 해제한다.
            setCheck(v, false);
            return;
        }

        // main 이 0 이면 이미 3개 이상 선택된 경우 더 선택할 수 없다.
        // 그 외의 경우 기존 선택을 해제하고 1개만 선택한다.
        com.talvatia.solutionist.artistry2.utils.Log.v("CheckBox", "mSelectedIndex.size : " + mSelectedIndex.size() + ", main : " + main);

        if (main == 0) {
            // With three rows already checked the size is 3, so a fourth check is refused with a
            // toast.
            if (mSelectedIndex.size() > 2) {
                Toast.makeText(this.getContext(), R.string.AnswerLimited, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Unchecks only the first listed id; if no view with that id is found, nothing is
            // unchecked and the id stays in the list.
            if (mSelectedIndex.size() > 0) {
                View previousSelected = findViewById(mSelectedIndex.get(0).intValue());

                if (previousSelected != null) {
                    setCheck(previousSelected, false);
                }
            }
        }

        setCheck(v, true);
    }
}
