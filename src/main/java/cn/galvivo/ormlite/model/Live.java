package cn.galvivo.ormlite.model;

import org.json.JSONObject;

/**
 * A live room in a feed ("live" target). parse keeps the server's JSON of the room.
 */
public class Live implements java.io.Serializable {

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

    // r4 conv4: the newer chat's live card reads and sets the room's name and logo
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoPath() {
        return logoPath;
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
    }
}
