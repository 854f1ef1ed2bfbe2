/*
 * Carries the fields used to create a photo task and can be sent through an Android Parcel.
 * writeToParcel writes the five strings and then src, and the Parcel constructor reads them back
 * in exactly that order; CREATOR gives that constructor to the framework.
 */
package cn.galvivo.modules.oldphoto.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoTaskCreateReqBean implements Parcelable {

    public String photo_path;
    public String photo_etag;
    public int src;
    public String place;
    public String topic_id;
    public String storage;

    public PhotoTaskCreateReqBean(String photo_path, String photo_etag, String place, String topic_id, int src) {
        this.photo_path = photo_path;
        this.photo_etag = photo_etag;
        this.place = place;
        this.topic_id = topic_id;
        // Set to an empty string rather than left null, so toString and parceling carry "" for it
        // until a caller assigns it.
        this.storage = "";
        this.src = src;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Lists all six fields with the strings in quotes, so a null string prints as 'null'.
        return "PhotoTaskCreateReqBean{" +
                "photo_path='" + photo_path + '\'' +
                ", photo_etag='" + photo_etag + '\'' +
                ", src=" + src +
                ", place='" + place + '\'' +
                ", topic_id='" + topic_id + '\'' +
                ", storage='" + storage + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor read for read; because place and
        // topic_id are both strings, swapping them on one side would silently swap their values
        // rather than fail.
        dest.writeString(this.photo_path);
        dest.writeString(this.photo_etag);
        dest.writeString(this.place);
        dest.writeString(this.topic_id);
        dest.writeString(this.storage);
        // src is written last as an int, so the reader must call readInt only after all five
        // readString calls.
        dest.writeInt(this.src);
    }

    public PhotoTaskCreateReqBean(Parcel in) {
        this.photo_path = in.readString();
        this.photo_etag = in.readString();
        this.place = in.readString();
        this.topic_id = in.readString();
        this.storage = in.readString();
        this.src = in.readInt();
    }

    public static final Creator<PhotoTaskCreateReqBean> CREATOR = new Creator<PhotoTaskCreateReqBean>() {
        @Override
        public PhotoTaskCreateReqBean createFromParcel(Parcel source) {
            return new PhotoTaskCreateReqBean(source);
        }

        @Override
        public PhotoTaskCreateReqBean[] newArray(int size) {
            return new PhotoTaskCreateReqBean[size];
        }
    };
}
