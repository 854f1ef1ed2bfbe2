/*
 * Holds a list of text colour entries, each with an id, two colour strings and free-form JSON
 * data. Color is both Serializable and Parcelable. When parcelled, json_data travels through
 * JsonUtils as a single string so that the untyped map can cross a Parcel.
 */
package cn.galvivo.modules.short_film.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import app.util2.JsonUtils;

public class TextColorBean implements Serializable {

    private static final long serialVersionUID = 4554563985313341636L;

    public List<Color> table;

    public static class Color implements Parcelable, Serializable {

        private static final long serialVersionUID = 8099021043050960859L;

        public String color_id;
        public String color1;
        public String color2;
        public Map<?, ?> json_data;

        public Color() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the Parcel constructor exactly: color_id, color1, color2,
            // then json_data as JSON text.
            dest.writeString(this.color_id);
            dest.writeString(this.color1);
            dest.writeString(this.color2);
            dest.writeString(JsonUtils.toJson2(this.json_data));
        }

        public Color(Parcel in) {
            this.color_id = in.readString();
            this.color1 = in.readString();
            this.color2 = in.readString();
            // Reads the JSON text back and parses it into a raw Map, so json_data comes back as a
            // plain untyped map.
            this.json_data = JsonUtils.parseObject(in.readString(),Map.class);
        }

        /**
         * Android looks up this static CREATOR to rebuild Color objects and arrays from a Parcel.
         */
        public static final Creator<Color> CREATOR = new Creator<Color>() {
            @Override
            public Color createFromParcel(Parcel source) {
                return new Color(source);
            }

            @Override
            public Color[] newArray(int size) {
                return new Color[size];
            }
        };
    }
}
