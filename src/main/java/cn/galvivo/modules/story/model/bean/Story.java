/*
 * Story record with an id, a name, a description, count text, an author User and a list of Video
 * entries, passed between components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the six fields in one fixed order, which both must keep since Parcel reads back by
 * position. CREATOR rebuilds instances for the framework.
 */
package cn.galvivo.modules.story.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galvivo.ormlite.model.User;

import java.util.List;

public class Story implements Parcelable {

    private String story_desc;
    private int story_id;
    private String story_name;
    private String story_total_count_desc;
    private User user;
    private List<Video> video_times;

    public String getStory_desc() {
        return story_desc;
    }

    public void setStory_desc(String story_desc) {
        this.story_desc = story_desc;
    }

    public int getStory_id() {
        return story_id;
    }

    public void setStory_id(int story_id) {
        this.story_id = story_id;
    }

    public String getStory_name() {
        return story_name;
    }

    public void setStory_name(String story_name) {
        this.story_name = story_name;
    }

    public String getStory_total_count_desc() {
        return story_total_count_desc;
    }

    public void setStory_total_count_desc(String story_total_count_desc) {
        this.story_total_count_desc = story_total_count_desc;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<Video> getVideo_times() {
        return video_times;
    }

    public void setVideo_times(List<Video> video_times) {
        this.video_times = video_times;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.story_desc);
        dest.writeInt(this.story_id);
        dest.writeString(this.story_name);
        dest.writeString(this.story_total_count_desc);
        // User goes through Java serialization, so everything it references must also be
        // Serializable or writing throws.
        dest.writeSerializable(this.user);
        // Each Video is flattened with its own writeToParcel; a null list is written as -1 and
        // comes back as null from createTypedArrayList.
        dest.writeTypedList(this.video_times);
    }

    public Story() {
    }

    public Story(Parcel in) {
        this.story_desc = in.readString();
        this.story_id = in.readInt();
        this.story_name = in.readString();
        this.story_total_count_desc = in.readString();
        this.user = (User) in.readSerializable();
        // Video.CREATOR must read back exactly what Video's writeToParcel wrote for each element,
        // or later elements are read from the wrong offsets.
        this.video_times = in.createTypedArrayList(Video.CREATOR);
    }

    public static final Parcelable.Creator<Story> CREATOR = new Parcelable.Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel source) {
            return new Story(source);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };
}
