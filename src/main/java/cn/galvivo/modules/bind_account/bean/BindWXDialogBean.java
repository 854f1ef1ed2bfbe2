/*
 * A plain data holder that crosses Activity boundaries as a Parcelable. Each writeToParcel writes
 * its fields in exactly the order its Parcel constructor reads them back. The outer bean nests its
 * User through writeParcelable and readParcelable. Adding or reordering a field means changing
 * both sides together.
 */
package cn.galvivo.modules.bind_account.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the "bind WeChat" prompt (RecommendBindWXActivity) shows: title, description, the user it
 * is about, and the place in the app that raised it (sent back with the bind request). It comes as
 * a Parcelable extra or as JSON in the "data" extra.
 */
public class BindWXDialogBean implements Parcelable {
    public String place;
    public String title;
    public String desc;
    public User user;

    /**
     * id, icon_url, name and phone are written and read in this same order; a mismatch would shift
     * every later string.
     */
    public static class User implements Parcelable {
        public String id;
        public String icon_url;
        public String name;
        public String phone;

        /**
         * The empty constructor leaves all four fields null.
         */
        public User() {
        }

        protected User(Parcel in) {
            id = in.readString();
            icon_url = in.readString();
            name = in.readString();
            phone = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(icon_url);
            dest.writeString(name);
            dest.writeString(phone);
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field holds a file descriptor.
            return 0;
        }

        public static final Creator<User> CREATOR = new Creator<User>() {
            @Override
            public User createFromParcel(Parcel in) {
                return new User(in);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };
    }

    /**
     * Leaves every field, including user, null.
     */
    public BindWXDialogBean() {
    }

    protected BindWXDialogBean(Parcel in) {
        place = in.readString();
        title = in.readString();
        desc = in.readString();
        // Passing User's class loader lets the Parcel find User.CREATOR; a user written as null
        // comes back null.
        user = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(place);
        dest.writeString(title);
        dest.writeString(desc);
        // The flags given to the outer write are handed on to the nested User.
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this by its exact name, CREATOR, in order to rebuild the bean from a
     * Parcel.
     */
    public static final Creator<BindWXDialogBean> CREATOR = new Creator<BindWXDialogBean>() {
        @Override
        public BindWXDialogBean createFromParcel(Parcel in) {
            return new BindWXDialogBean(in);
        }

        @Override
        public BindWXDialogBean[] newArray(int size) {
            return new BindWXDialogBean[size];
        }
    };
}
