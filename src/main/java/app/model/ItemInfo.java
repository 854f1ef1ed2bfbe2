/*
 * Plain data holder for an item with a name, numeric code, priority and optional remark, whose
 * toString renders the object as JSON through JsonUtil.
 */
package app.model;

import androidx.annotation.NonNull;

import json.JsonUtil;

public class ItemInfo {
    public String name;
    public int code;
    public int priority;
    public String remark;

    public ItemInfo() {
    }

    /**
     * The Integer code is unboxed into the int field, so passing null throws NullPointerException.
     */
    public ItemInfo(String name, Integer code, String remark, int priority) {
        this.name = name;
        this.code = code;
        this.remark = remark;
        this.priority = priority;
    }

    /**
     * Leaves remark null.
     */
    public ItemInfo(String name, Integer code, int priority) {
        this.name = name;
        this.code = code;
        this.priority = priority;
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
