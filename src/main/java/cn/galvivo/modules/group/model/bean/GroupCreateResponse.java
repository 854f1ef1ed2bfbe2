/*
 * Holds a creation reply with title, desc, info_url and create_flag, and is Parcelable.
 * writeToParcel stores title then desc, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package cn.galvivo.modules.group.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupCreateResponse implements Parcelable {
        public String title;
        public String desc;
        public String info_url;
        public boolean create_flag;

        public GroupCreateResponse() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match the reads in the Parcel constructor; swapping the two
         * writes would put the description into title.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.desc);
        }

        public GroupCreateResponse(Parcel in) {
            this.title = in.readString();
            this.desc = in.readString();
        }

        public static final Parcelable.Creator<GroupCreateResponse> CREATOR = new Parcelable.Creator<GroupCreateResponse>() {
            @Override
            public GroupCreateResponse createFromParcel(Parcel source) {
                return new GroupCreateResponse(source);
            }

            @Override
            public GroupCreateResponse[] newArray(int size) {
                return new GroupCreateResponse[size];
            }
        };
    }
