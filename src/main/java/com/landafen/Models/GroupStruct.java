/*
 * Realm model for one group, with an id key, filled by GroupCategoryFragment.parseGroupResponse
 * from the server's groups reply. It holds the category id, group name, link, email, icon index,
 * status and a timeStamp set at store time; catNameStr is not set by that parser.
 */
package com.landafen.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class GroupStruct extends RealmObject implements Serializable {

    public GroupStruct()
    {
        // Status starts at 0; the parser stores only groups whose server status is 1 and copies
        // that value in.
        status = 0;
    }

    /**
     * copyToRealmOrUpdate relies on this key to replace a stored group with the same id, and
     * makeGetGroupCall sends the largest stored id to the server.
     */
    @PrimaryKey
    long id;
    long catId;
    String catNameStr;
    String groupNameStr;
    String groupLinkStr;
    String emailStr;
    int iconIndex;
    int status;
    /**
     * Set by the parser to manager.getRealmID() plus the group's index in the reply.
     */
    long timeStamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCatId() {
        return catId;
    }

    public void setCatId(long catId) {
        this.catId = catId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEmailStr() {
        return emailStr;
    }

    public void setEmailStr(String emailStr) {
        this.emailStr = emailStr;
    }

    public String getGroupNameStr() {
        return groupNameStr;
    }

    public void setGroupNameStr(String groupNameStr) {
        this.groupNameStr = groupNameStr;
    }

    public String getCatNameStr() {
        return catNameStr;
    }

    public void setCatNameStr(String catNameStr) {
        this.catNameStr = catNameStr;
    }

    public String getGroupLinkStr() {
        return groupLinkStr;
    }

    public void setGroupLinkStr(String groupLinkStr) {
        this.groupLinkStr = groupLinkStr;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
