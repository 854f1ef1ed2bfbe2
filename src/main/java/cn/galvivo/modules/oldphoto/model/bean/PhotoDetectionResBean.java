/*
 * Holds a task id and a list of PointF points and can be sent through an Android Parcel.
 * writeToParcel writes task_id and then the typed list, and the Parcel constructor reads them back
 * in that same order, rebuilding each point with PointF.CREATOR; CREATOR sends unparceling through
 * that constructor.
 */
package cn.galvivo.modules.oldphoto.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import android.graphics.PointF;

import java.util.List;

public class PhotoDetectionResBean implements Parcelable {
    public String task_id;
    public List<PointF> points;

    /**
     * Leaves points null; writeTypedList accepts a null list, and createTypedArrayList then gives
     * back null.
     */
    public PhotoDetectionResBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.task_id);
        dest.writeTypedList(this.points);
    }

    public PhotoDetectionResBean(Parcel in) {
        this.task_id = in.readString();
        this.points = in.createTypedArrayList(PointF.CREATOR);
    }

    public static final Creator<PhotoDetectionResBean> CREATOR = new Creator<PhotoDetectionResBean>() {
        @Override
        public PhotoDetectionResBean createFromParcel(Parcel source) {
            return new PhotoDetectionResBean(source);
        }

        @Override
        public PhotoDetectionResBean[] newArray(int size) {
            return new PhotoDetectionResBean[size];
        }
    };
}
