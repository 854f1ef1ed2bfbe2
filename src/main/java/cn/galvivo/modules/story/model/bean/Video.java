package cn.galvivo.modules.story.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import cn.galvivo.ormlite.model.User;

/**
 * One story video of the recommend feed and of a story's video list: its title, cover, like count,
 * the count shown beside its author, its seq (the list's paging cursor) and the route a tap opens.
 * A Story carries its videos through a Parcel.
 */
public class Video implements Parcelable {

    private int id;
    private int seq;
    private String title;
    private String logo_url;
    private int like_count;
    private int count;
    private Map<?, ?> route;
    private User user;

    public int getId() {
        return id;
    }

    public int getSeq() {
        return seq;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public int getLike_count() {
        return like_count;
    }

    public int getCount() {
        return count;
    }

    public Map<?, ?> getRoute() {
        return route;
    }

    public User getUser() {
        return user;
    }

    public Video() {
    }

    protected Video(Parcel in) {
        id = in.readInt();
        seq = in.readInt();
        title = in.readString();
        logo_url = in.readString();
        like_count = in.readInt();
        count = in.readInt();
        route = in.readHashMap(Video.class.getClassLoader());
        user = (User) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(seq);
        dest.writeString(title);
        dest.writeString(logo_url);
        dest.writeInt(like_count);
        dest.writeInt(count);
        dest.writeMap(route == null ? null : new HashMap<>(route));
        dest.writeSerializable(user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
