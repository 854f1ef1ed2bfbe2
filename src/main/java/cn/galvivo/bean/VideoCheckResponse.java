/*
 * Holds one answer of the video check poll in public fields and carries it between screens as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them. CREATOR is what the platform calls to rebuild the object from the intent extra.
 */
package cn.galvivo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of a cloud-made video (video/check answers): video_state 1 making (progress, fake_freq
 * echoed on the next poll), 2 failed, 3 done with the mp4 and its cover. Passed to the split-body
 * preview as the "video_response" extra.
 */
public class VideoCheckResponse implements Parcelable {
    public int video_state;
    public int progress;
    public int fake_freq;
    public String name;
    public int duration;
    public String mp4_path;
    public String mp4_url;
    public String mp4_etag;
    public int mp4_width;
    public int mp4_height;
    public String logo_path;
    public String logo_etag;
    public String logo_url;
    public String cdn;
    public String storage;
    public int renderer;
    public String version;
    /** The work's id once the quick-create video is published (QuickCreateSharePresenter sets it). */
    public String video_id;

    /**
     * Left empty so callers fill the public fields themselves; rebuilding from a parcel goes
     * through the Parcel constructor instead.
     */
    public VideoCheckResponse() {
    }

    /**
     * Reads all eighteen fields in the same order and with the same int or string types that
     * writeToParcel uses. A field added to only one side, or at a different place, shifts every
     * later read onto the wrong value.
     */
    protected VideoCheckResponse(Parcel in) {
        video_state = in.readInt();
        progress = in.readInt();
        fake_freq = in.readInt();
        name = in.readString();
        duration = in.readInt();
        mp4_path = in.readString();
        mp4_url = in.readString();
        mp4_etag = in.readString();
        mp4_width = in.readInt();
        mp4_height = in.readInt();
        logo_path = in.readString();
        logo_etag = in.readString();
        logo_url = in.readString();
        cdn = in.readString();
        storage = in.readString();
        renderer = in.readInt();
        version = in.readString();
        video_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(video_state);
        dest.writeInt(progress);
        dest.writeInt(fake_freq);
        dest.writeString(name);
        dest.writeInt(duration);
        dest.writeString(mp4_path);
        dest.writeString(mp4_url);
        dest.writeString(mp4_etag);
        dest.writeInt(mp4_width);
        dest.writeInt(mp4_height);
        dest.writeString(logo_path);
        dest.writeString(logo_etag);
        dest.writeString(logo_url);
        dest.writeString(cdn);
        dest.writeString(storage);
        dest.writeInt(renderer);
        dest.writeString(version);
        dest.writeString(video_id);
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by its name CREATOR when it unparcels the object; newArray
     * returns an array whose slots are all null.
     */
    public static final Creator<VideoCheckResponse> CREATOR = new Creator<VideoCheckResponse>() {
        @Override
        public VideoCheckResponse createFromParcel(Parcel in) {
            return new VideoCheckResponse(in);
        }

        @Override
        public VideoCheckResponse[] newArray(int size) {
            return new VideoCheckResponse[size];
        }
    };
}
