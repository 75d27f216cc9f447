package com.talvatia.solutionist.artistry2.db;

/**
 * One groupInfo row read from an import file. The import may rename the group before adding it
 * to the live database, when a group of that name already exists there.
 */
public class GroupInfo {
    private int groupId;
    private String groupName;

    /**
     * classId is not kept: the import always passes 0 and groups have no class in the live
     * database.
     */
    public GroupInfo(int groupId, String groupName, int classId) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
