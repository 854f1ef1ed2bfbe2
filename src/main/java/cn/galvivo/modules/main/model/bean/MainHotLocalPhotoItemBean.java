package cn.galvivo.modules.main.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import cn.galvivo.bean.VideoCheckResponse;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;

/**
 * One group of the device's photos that quick create offers as an album: its title (the place,
 * else the date), the line shown under it, its cover photo, a local id, the photos, the day's
 * time in milliseconds and the place; once rendered, the template it was made with (tempId) and
 * the server's answer about its video (data).
 */
public class MainHotLocalPhotoItemBean implements Parcelable {
    public String title = "";
    public String pageTitle = "";
    public String imagePath = "";
    public String localId = "";
    public String tempId = "";
    public ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
    public long time;
    public String address = "";
    public VideoCheckResponse data;

    public MainHotLocalPhotoItemBean() {
    }

    public MainHotLocalPhotoItemBean(String title, String pageTitle, String imagePath, String localId,
                                     ArrayList<MediaInfo> mediaInfoList, long time, String address) {
        this.title = title;
        this.pageTitle = pageTitle;
        this.imagePath = imagePath;
        this.localId = localId;
        this.mediaInfoList = mediaInfoList;
        this.time = time;
        this.address = address;
    }

    @SuppressWarnings("unchecked")
    protected MainHotLocalPhotoItemBean(Parcel in) {
        title = in.readString();
        pageTitle = in.readString();
        imagePath = in.readString();
        localId = in.readString();
        tempId = in.readString();
        mediaInfoList = (ArrayList<MediaInfo>) in.readSerializable();
        time = in.readLong();
        address = in.readString();
        data = in.readParcelable(VideoCheckResponse.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(pageTitle);
        dest.writeString(imagePath);
        dest.writeString(localId);
        dest.writeString(tempId);
        dest.writeSerializable(mediaInfoList);
        dest.writeLong(time);
        dest.writeString(address);
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MainHotLocalPhotoItemBean> CREATOR = new Creator<MainHotLocalPhotoItemBean>() {
        @Override
        public MainHotLocalPhotoItemBean createFromParcel(Parcel in) {
            return new MainHotLocalPhotoItemBean(in);
        }

        @Override
        public MainHotLocalPhotoItemBean[] newArray(int size) {
            return new MainHotLocalPhotoItemBean[size];
        }
    };
}
