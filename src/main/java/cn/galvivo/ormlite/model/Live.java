package cn.galvivo.ormlite.model;

import org.json.JSONObject;

/**
 * A live room in a feed ("live" target). parse keeps the server's JSON of the room.
 */
public class Live implements java.io.Serializable, cn.galvivo.bean.AdUserInfo {

    private String json;

    /** A room being published (the live publish screen): its id, cover and the host's choices. */
    private Integer room_id;
    public String name;
    public String kind;
    public Integer liveType;
    public int check_piao;
    public String activity_name;
    /** The cover's local path and etag, and where it went up (storage, path on the server). */
    public String logoPath;
    public String logoEtag;
    public String storage;
    public String logo_server_path;

    /**
     * A finished live as its playback page reads it (parse): the host's icon, how many watched,
     * the recording, the barrage file and when the live started (seconds, the barrages' clock).
     */
    private String userIcon;
    private Integer memberCount;
    private String playbackURL;
    public String json_barrage_url;
    public int start_at;

    // The newer chat's live card reads and sets the room's name and logo
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public Integer getMemberCount() {
        return memberCount;
    }

    public String getPlaybackURL() {
        return playbackURL;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public Integer getRoom_id() {
        return room_id;
    }

    public void setRoom_id(Integer room_id) {
        this.room_id = room_id;
    }

    public void parse(JSONObject target) {
        json = target == null ? null : target.toString();
        if (target == null) {
            return;
        }
        if (target.has("room_id")) {
            room_id = target.optInt("room_id");
        }
        name = target.optString("name", name);
        logoPath = target.optString("logo_path", logoPath);
        userIcon = target.optString("user_icon", null);
        memberCount = target.has("member_count") ? target.optInt("member_count") : null;
        playbackURL = target.optString("playback_url", null);
        json_barrage_url = target.optString("json_barrage_url", null);
        start_at = target.optInt("start_at");
    }
}
