/*
 * Lists customer groups from the database and lets the user add, rename or delete them. Each
 * change goes through DBHelper and is followed by refreshGroupList, which reloads the whole list
 * into mGroups and redraws the adapter. mGroups is therefore the one snapshot that both the rows
 * and the duplicate-name check read. Rename and delete start from buttons on each row and are
 * confirmed in dialogs shown through AramDialog, while adding uses the input field on the screen.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.utils.AramDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer groups, with their customer counts: add, rename and delete. Opened from the
 * customer list, which reloads its group names when this screen returns.
 */
public class GroupListActivity extends ConnectActivity implements View.OnClickListener {

    /**
     * Snapshot of group rows from DBHelper.getGroupList, each read for group_id, group_name and
     * customer_count; it starts empty, so the adapter reports zero rows until the first refresh in
     * onCreate.
     */
    private JSONArray mGroups = new JSONArray();
    private GroupAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list_activity);

        ListView listView = (ListView) findViewById(R.id.group_list);
        mAdapter = new GroupAdapter();
        listView.setAdapter(mAdapter);
        listView.setEmptyView(findViewById(R.id.group_list_empty));
        findViewById(R.id.group_add).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        refreshGroupList();
    }

    /**
     * Replaces the snapshot rather than patching it, so names and customer counts from the
     * database show after every change; without the notify call the list would keep drawing the
     * old rows.
     */
    private void refreshGroupList() {
        mGroups = DBHelper.getGroupList(this);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.group_add:
            EditText nameView = (EditText) findViewById(R.id.group_name_input);
            // The input is trimmed, so a name of only spaces counts as empty; the field is cleared
            // and the keyboard hidden only on success, which leaves a refused name in place for
            // editing.
            if (addGroup(nameView.getText().toString().trim())) {
                nameView.setText("");
                hideKeyboard();
            }
            break;
        case R.id.btn_close:
            finish();
            break;
        }
    }

    /**
     * True when the group was added. An empty name adds nothing, and a name in use is refused,
     * since the customer list tells groups apart by name.
     */
    private boolean addGroup(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (isGroupName(name, null)) {
            showMessage(R.string.CustGroupExists);
            return false;
        }
        DBHelper.addGroup(this, name);
        refreshGroupList();
        return true;
    }

    /**
     * Whether another group than groupId (null: any group) has this name.
     */
    private boolean isGroupName(String name, String groupId) {
        for (int i = 0; i < mGroups.length(); i++) {
            JSONObject group = mGroups.optJSONObject(i);
            // Names must match exactly, case included; ids are compared as strings, and since no
            // id string equals null, a null groupId matches every group with that name.
            if (name.equals(group.optString("group_name")) && !group.optString("group_id").equals(groupId)) {
                return true;
            }
        }
        return false;
    }

    private void showRenameDialog(final JSONObject group) {
        final EditText nameView = new EditText(this);
        nameView.setSingleLine(true);
        nameView.setText(group.optString("group_name"));
        nameView.setSelection(nameView.getText().length());
        AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setTitle(R.string.CustRenameGroup).setView(nameView)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameView.getText().toString().trim();
                        // An empty or unchanged name closes the dialog without writing, so a no-op
                        // rename never reaches the database.
                        if (TextUtils.isEmpty(name) || name.equals(group.optString("group_name"))) {
                            return;
                        }
                        // Passing this group's own id leaves it out of the check, so only another
                        // group with the new name blocks the rename.
                        if (isGroupName(name, group.optString("group_id"))) {
                            showMessage(R.string.CustGroupExists);
                            return;
                        }
                        DBHelper.updateGroupInfo(GroupListActivity.this, group.optInt("group_id"), name);
                        refreshGroupList();
                    }
                }).setNegativeButton(R.string.Cancel, null).create());
    }

    private void showDeleteDialog(final JSONObject group) {
        AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                .setMessage(getString(R.string.CustDeleteGroupMessage, group.optString("group_name")))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion happens only after this confirmation, whose message names the
                        // group; the refresh then drops its row and updates the list.
                        DBHelper.deleteGroup(GroupListActivity.this, group.optInt("group_id"));
                        refreshGroupList();
                    }
                }).setNegativeButton(R.string.Cancel, null).create());
    }

    private void showMessage(int messageId) {
        AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setMessage(messageId).setNeutralButton(R.string.OK, null).create());
    }

    @Override
    public void finish() {
        // The keyboard is hidden before the activity finishes, and the exit plays the downtopout
        // animation.
        hideKeyboard();
        super.finish();
        overridePendingTransition(-1, R.anim.downtopout);
    }

    /**
     * One row per group: name, customer count, rename and delete.
     */
    private class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mGroups.length();
        }

        @Override
        public JSONObject getItem(int position) {
            return mGroups.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids refer to list slots and shift whenever a
            // refresh adds or removes rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.group_list_item, parent, false);
            }
            final JSONObject group = getItem(position);
            ((TextView) convertView.findViewById(R.id.group_list_name)).setText(group.optString("group_name"));
            ((TextView) convertView.findViewById(R.id.group_list_count)).setText(getString(R.string.CustGroupCount, group.optInt("customer_count")));
            // Listeners are set on every bind, not only when the row is inflated, because a
            // recycled row must act on the group it now shows rather than the one it was first
            // built for.
            convertView.findViewById(R.id.group_list_rename).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRenameDialog(group);
                }
            });
            convertView.findViewById(R.id.group_list_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(group);
                }
            });
            return convertView;
        }
    }
}
