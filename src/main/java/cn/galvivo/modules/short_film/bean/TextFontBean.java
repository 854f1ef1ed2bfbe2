/*
 * Holds a list of text fonts. Each font has preview image URLs and paths, a config file location,
 * etag and cloud code, plus client download state. Font is Serializable and Parcelable. Its parcel
 * form carries every field, including isDownload, isDownloading and status, in one fixed order
 * shared by writeToParcel and the Parcel constructor.
 */
package cn.galvivo.modules.short_film.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class TextFontBean implements Serializable {

    private static final long serialVersionUID = 694195100705724447L;

    public List<Font> table;

    public static class Font implements Parcelable, Serializable {

        private static final long serialVersionUID = 6925768734797384581L;

        public String font_id;
        public String pic_0_url;
        public String pic_1_url;
        public String pic_0;
        public String pic_1;
        public String config_path;
        public String config_url;
        public String config_etag;
        public String cloud_code;
        public String cdn;

        public boolean isDownload;

        /**
         * A new Font starts not downloading, with status -1.
         */
        public boolean isDownloading = false;
        public int status = -1;

        public Font() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match Font(Parcel) one for one; changing only one side shifts
            // every later value read.
            dest.writeString(this.font_id);
            // pic_0_url and pic_1_url are parcelled right after font_id.
            dest.writeString(this.pic_0_url);
            dest.writeString(this.pic_1_url);
            dest.writeString(this.pic_0);
            dest.writeString(this.pic_1);
            dest.writeString(this.config_path);
            dest.writeString(this.config_url);
            dest.writeString(this.config_etag);
            dest.writeString(this.cloud_code);
            dest.writeString(this.cdn);
            // Each boolean is written as one byte, 1 for true and 0 for false; the reader treats
            // any nonzero byte as true.
            dest.writeByte(this.isDownload ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isDownloading ? (byte) 1 : (byte) 0);
            dest.writeInt(this.status);
        }

        public Font(Parcel in) {
            this.font_id = in.readString();
            this.pic_0_url = in.readString();
            this.pic_1_url = in.readString();
            this.pic_0 = in.readString();
            this.pic_1 = in.readString();
            this.config_path = in.readString();
            this.config_url = in.readString();
            this.config_etag = in.readString();
            this.cloud_code = in.readString();
            this.cdn = in.readString();
            this.isDownload = in.readByte() != 0;
            this.isDownloading = in.readByte() != 0;
            this.status = in.readInt();
        }

        /**
         * Android looks up this static CREATOR to rebuild Font objects and arrays from a Parcel.
         */
        public static final Creator<Font> CREATOR = new Creator<Font>() {
            @Override
            public Font createFromParcel(Parcel source) {
                return new Font(source);
            }

            @Override
            public Font[] newArray(int size) {
                return new Font[size];
            }
        };
    }
}
