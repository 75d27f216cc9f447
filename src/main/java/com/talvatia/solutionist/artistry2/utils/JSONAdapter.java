package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list adapter over the JSONObjects of a JSONArray, shown through a filter. The adapter attaches
 * itself to the ListView, gives it the empty view, and keeps only the items whose "name" contains
 * the EditText's text (ignoring case) and that match the gender and group filters, when set.
 * Positions and counts are those of the filtered items.
 */
public abstract class JSONAdapter<T> extends BaseAdapter {

    private final JSONArray mList;
    private final EditText mFilter;
    private final ArrayList<T> mItems = new ArrayList<T>();
    /** "gender" value to keep ("0" male, "1" female); null keeps every gender. */
    private String mGender = null;
    /** "group_id" value to keep; null keeps every group. */
    private String mGroup = null;

    public JSONAdapter(Context context, JSONArray list, ListView listView, EditText filter, View emptyView) {
        mList = list;
        mFilter = filter;
        applyFilter();
        listView.setAdapter(this);
        listView.setEmptyView(emptyView);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyFilter();
            }
        };
        // A new adapter over the same filter box takes the place of the last one's listener.
        filter.removeTextChangedListener((TextWatcher) filter.getTag(R.id.json_adapter_filter));
        filter.setTag(R.id.json_adapter_filter, watcher);
        filter.addTextChangedListener(watcher);
    }

    /**
     * Keeps only the items of this gender, "0" for male and "1" for female; null keeps all.
     */
    public void setGender(String gender) {
        mGender = gender;
        applyFilter();
    }

    /**
     * Keeps only the items of this group id; null keeps all.
     */
    public void setGroup(String groupId) {
        mGroup = groupId;
        applyFilter();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Runs after every filter and data change, once the items are up to date. The default does
     * nothing.
     */
    public void onAllItem() {
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        onAllItem();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        onAllItem();
    }

    /**
     * Sets the text of the TextView id under root, if there is one.
     */
    protected void setText(View root, int id, String text) {
        TextView textView = (TextView) root.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Rebuilds the shown items from the whole list with the current filters, in list order.
     */
    @SuppressWarnings("unchecked")
    private void applyFilter() {
        String text = mFilter.getText().toString().trim().toLowerCase(Locale.getDefault());
        mItems.clear();
        for (int i = 0; i < mList.length(); i++) {
            JSONObject obj = mList.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            if (text.length() > 0 && !obj.optString("name").toLowerCase(Locale.getDefault()).contains(text)) {
                continue;
            }
            if (mGender != null && !mGender.equals(obj.optString("gender"))) {
                continue;
            }
            if (mGroup != null && !mGroup.equals(obj.optString("group_id"))) {
                continue;
            }
            mItems.add((T) obj);
        }
        notifyDataSetChanged();
    }
}
