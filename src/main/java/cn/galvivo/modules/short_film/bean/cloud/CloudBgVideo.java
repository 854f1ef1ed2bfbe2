/*
 * Describes a background video clip for a scene: time range, pixel size, file path and etag, bit
 * rate, rotation, crop rect and material details. It is Parcelable. writeToParcel and the Parcel
 * constructor share one fixed field order, which differs from the order the fields are declared
 * in.
 */
package cn.galvivo.modules.short_film.bean.cloud;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudBgVideo implements Parcelable {
    public String scene_id;
    public float length;
    public float start;
    public float end;
    public int width_pixel;
    public int height_pixel;
    public String path;
    public float size;
    public String etag;
    public int bit_rate;
    public int rotate;
    public CloudRect rect;
    public long material_id;
    public String material_code;
    public String material_user_name_zh;
    public String material_user_name_en;

    public String convert_etag;

    public CloudBgVideo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is scene_id, length, start, end, width_pixel, bit_rate, size, height_pixel,
        // path, etag, rotate, rect, convert_etag, material_id, then the three material strings.
        // The constructor must read the same sequence; for example, reading height_pixel before
        // bit_rate would swap those two ints.
        dest.writeString(this.scene_id);
        dest.writeFloat(this.length);
        dest.writeFloat(this.start);
        dest.writeFloat(this.end);
        dest.writeInt(this.width_pixel);
        dest.writeInt(this.bit_rate);
        dest.writeFloat(this.size);
        dest.writeInt(this.height_pixel);
        dest.writeString(this.path);
        dest.writeString(this.etag);
        dest.writeInt(this.rotate);
        // writeParcelable also records a null rect, so the reader gets null back.
        dest.writeParcelable(this.rect, flags);
        dest.writeString(this.convert_etag);
        dest.writeLong(this.material_id);
        dest.writeString(this.material_code);
        dest.writeString(this.material_user_name_zh);
        dest.writeString(this.material_user_name_en);
    }

    public CloudBgVideo(Parcel in) {
        this.scene_id = in.readString();
        this.length = in.readFloat();
        this.start = in.readFloat();
        this.end = in.readFloat();
        this.width_pixel = in.readInt();
        this.bit_rate = in.readInt();
        this.size = in.readFloat();
        this.height_pixel = in.readInt();
        this.path = in.readString();
        this.etag = in.readString();
        this.rotate = in.readInt();
        // Uses CloudRect's class loader so the nested parcelable can be found when the rect is
        // rebuilt.
        this.rect = in.readParcelable(CloudRect.class.getClassLoader());
        this.convert_etag = in.readString();
        this.material_id = in.readLong();
        this.material_code = in.readString();
        this.material_user_name_zh = in.readString();
        this.material_user_name_en = in.readString();
    }

    public static final Creator<CloudBgVideo> CREATOR = new Creator<CloudBgVideo>() {
        @Override
        public CloudBgVideo createFromParcel(Parcel source) {
            return new CloudBgVideo(source);
        }

        @Override
        public CloudBgVideo[] newArray(int size) {
            return new CloudBgVideo[size];
        }
    };
}
