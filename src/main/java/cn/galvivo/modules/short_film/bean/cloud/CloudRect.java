/*
 * Integer crop rectangle with x, y, w and h that can travel as Serializable or as a Parcel.
 */
package cn.galvivo.modules.short_film.bean.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CloudRect implements Parcelable, Serializable {

    public int x;
    public int y;
    public int w;
    public int h;

    public CloudRect() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as x, y, w, h; CloudRect(Parcel) reads the same four ints in the same order, so
        // reordering only one side swaps coordinates. For example, swapping the reads of w and h
        // on the reader alone turns a 100-by-50 rect into 50-by-100.
        dest.writeInt(this.x);
        dest.writeInt(this.y);
        dest.writeInt(this.w);
        dest.writeInt(this.h);
    }

    public CloudRect(Parcel in) {
        this.x = in.readInt();
        this.y = in.readInt();
        this.w = in.readInt();
        this.h = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild CloudRect objects, including the rect nested
     * in CloudBgVideo.
     */
    public static final Creator<CloudRect> CREATOR = new Creator<CloudRect>() {
        @Override
        public CloudRect createFromParcel(Parcel source) {
            return new CloudRect(source);
        }

        @Override
        public CloudRect[] newArray(int size) {
            return new CloudRect[size];
        }
    };
}
