/*
 * Groups the request and response shapes for a detail edit: the request carries a list of items
 * each holding a string value, and the response carries a task id and an estimated time. Only the
 * response is Parcelable, so only it can be passed through an Android Parcel.
 */
package cn.galvivo.modules.short_film.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CustomDetailEditInfo {

    public static class CustomDetailEditRequestInfo {
        public List<CustomDetailEditItemInfo> content;

        public static class CustomDetailEditItemInfo {
            public String value = "";

        }
    }

    public static class CustomDetailEditResponseInfo implements Parcelable {


        public static final Creator<CustomDetailEditResponseInfo> CREATOR = new Creator<CustomDetailEditResponseInfo>() {
            @Override
            public CustomDetailEditResponseInfo createFromParcel(Parcel source) {
                return new CustomDetailEditResponseInfo(source);
            }

            @Override
            public CustomDetailEditResponseInfo[] newArray(int size) {
                return new CustomDetailEditResponseInfo[size];
            }
        };

        private double estimated_time;
        private String task_id;

        /**
         * No-arg constructor for building an instance and filling it through the setters, separate
         * from the Parcel constructor below.
         */
        public CustomDetailEditResponseInfo() {
        }

        public double getEstimated_time() {
            return estimated_time;
        }

        public void setEstimated_time(double estimated_time) {
            this.estimated_time = estimated_time;
        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.task_id);
            dest.writeDouble(this.estimated_time);
        }

        public CustomDetailEditResponseInfo(Parcel in) {
            this.task_id = in.readString();
            this.estimated_time = in.readDouble();
        }
    }
}
