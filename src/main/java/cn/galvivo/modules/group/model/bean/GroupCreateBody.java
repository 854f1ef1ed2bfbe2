/*
 * Carries the eight string fields of a group-creation request and lets Android pass them between
 * components as a Parcel. writeToParcel writes the fields in one fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so both lists must
 * change together.
 */
package cn.galvivo.modules.group.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupCreateBody implements Parcelable {
    /** cat_id (str): 一级分类id
     logo_path (str): 群icon
     group_name (str): 群名
     apply_reason (str): 申请理由
     state (str): 省份
     city (str): 城市
     name (str): 申请人名字
     storage (str): 群空间容量 */
    public String cat_id, logo_path, group_name, apply_reason, state, city, name, storage;

    public GroupCreateBody() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null fields are written and read back as null; adding a field here without the matching read
     * in the constructor shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cat_id);
        dest.writeString(this.logo_path);
        dest.writeString(this.group_name);
        dest.writeString(this.apply_reason);
        dest.writeString(this.state);
        dest.writeString(this.city);
        dest.writeString(this.name);
        dest.writeString(this.storage);
    }

    public GroupCreateBody(Parcel in) {
        this.cat_id = in.readString();
        this.logo_path = in.readString();
        this.group_name = in.readString();
        this.apply_reason = in.readString();
        this.state = in.readString();
        this.city = in.readString();
        this.name = in.readString();
        this.storage = in.readString();
    }

    /**
     * The static field Android looks up by name to rebuild single instances and arrays of this
     * type.
     */
    public static final Parcelable.Creator<GroupCreateBody> CREATOR = new Parcelable.Creator<GroupCreateBody>() {
        @Override
        public GroupCreateBody createFromParcel(Parcel source) {
            return new GroupCreateBody(source);
        }

        @Override
        public GroupCreateBody[] newArray(int size) {
            return new GroupCreateBody[size];
        }
    };
}
