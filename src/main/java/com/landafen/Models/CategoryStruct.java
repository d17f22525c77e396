/*
 * Realm model for one group category with an id key, a name, an icon index and a timeStamp.
 * GroupCategoryFragment lists categories by that timeStamp, newest first.
 */
package com.landafen.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class CategoryStruct extends RealmObject implements Serializable {

    /**
     * Realm keeps one row per id; GroupCategoryFragment builds an unstored pseudo entry with id 0
     * and icon index -1 that never goes through this key.
     */
    @PrimaryKey
    long id;
    String catNameStr;
    int iconIndex;
    long timeStamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCatNameStr() {
        return catNameStr;
    }

    public void setCatNameStr(String catNameStr) {
        this.catNameStr = catNameStr;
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
