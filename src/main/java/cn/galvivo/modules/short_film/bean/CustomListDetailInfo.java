/*
 * Detail of a listed item: alert message, availability and no-jump flags, description, logo, name,
 * preview video and a list of ContentBean input rules, each with hint, min, max and type strings.
 * Both the outer class and ContentBean implement Parcelable, and each writeToParcel must match its
 * Parcel constructor field for field in the same order, since a Parcel is read back sequentially.
 * The outer parcel nests the content list by handing each element to ContentBean's own
 * writeToParcel and CREATOR.
 */
package cn.galvivo.modules.short_film.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CustomListDetailInfo implements Parcelable {


    private String alert_msg;
    private boolean available;
    private boolean no_jump;
    private String desc;
    private String logo_url;
    private String name;
    private String preview_video;
    private List<ContentBean> content;

    public String getAlert_msg() {
        return alert_msg;
    }

    public void setAlert_msg(String alert_msg) {
        this.alert_msg = alert_msg;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isNo_jump() {
        return no_jump;
    }

    public void setNo_jump(boolean no_jump) {
        this.no_jump = no_jump;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getPreview_video() {
        return preview_video;
    }

    public void setPreview_video(String preview_video) {
        this.preview_video = preview_video;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean implements Parcelable {

        private String hint;
        /**
         * max and min are held as strings, not numbers, so any numeric comparison needs them
         * parsed first.
         */
        private String max;
        private String min;
        private String type;

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getMax() {
            return max;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public String getMin() {
            return min;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }


        public ContentBean() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.hint);
            dest.writeString(this.max);
            dest.writeString(this.min);
            dest.writeString(this.type);
        }

        public ContentBean(Parcel in) {
            this.hint = in.readString();
            this.max = in.readString();
            this.min = in.readString();
            this.type = in.readString();
        }

        /**
         * Used by the outer class's createTypedArrayList to rebuild each element of content.
         */
        public final static Parcelable.Creator<ContentBean> CREATOR = new Parcelable.Creator<ContentBean>() {
            @Override
            public ContentBean createFromParcel(Parcel source) {
                return new ContentBean(source);
            }

            @Override
            public ContentBean[] newArray(int size) {
                return new ContentBean[size];
            }
        };
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.alert_msg);
        dest.writeByte(this.available ? (byte) 1 : (byte) 0);
        dest.writeByte(this.no_jump ? (byte) 1 : (byte) 0);
        dest.writeString(this.desc);
        dest.writeString(this.logo_url);
        dest.writeString(this.name);
        dest.writeString(this.preview_video);
        // writeTypedList writes the element count followed by each element, or a marker for null,
        // so a null content list comes back as null rather than as an empty list.
        dest.writeTypedList(this.content);
    }

    /**
     * Empty constructor for filling through the setters; the Parcel constructor is only for
     * unparceling.
     */
    public CustomListDetailInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: alert_msg, the two flag bytes,
     * desc, logo_url, name, preview_video, then content.
     */
    public CustomListDetailInfo(Parcel in) {
        this.alert_msg = in.readString();
        this.available = in.readByte() != 0;
        this.no_jump = in.readByte() != 0;
        this.desc = in.readString();
        this.logo_url = in.readString();
        this.name = in.readString();
        this.preview_video = in.readString();
        // Needs ContentBean.CREATOR to turn each parceled element back into a ContentBean.
        this.content = in.createTypedArrayList(ContentBean.CREATOR);
    }

    public static final Creator<CustomListDetailInfo> CREATOR = new Creator<CustomListDetailInfo>() {
        @Override
        public CustomListDetailInfo createFromParcel(Parcel source) {
            return new CustomListDetailInfo(source);
        }

        @Override
        public CustomListDetailInfo[] newArray(int size) {
            return new CustomListDetailInfo[size];
        }
    };
}
