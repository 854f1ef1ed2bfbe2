package cn.galvivo.modules.main.model.bean;

/**
 * The place a video was made ("location"), parsed by ServerHandler.parseVideo.
 * Gson fills it from the server's JSON; its fields come in with the screens that read them.
 */
public class LocationBean implements java.io.Serializable {
    /** The place's id in the map service, its area code, position and name (the publish screens' location picker). */
    public String poi_id;
    public String adcode;
    public String latitude;
    public String longitude;
    public String name;
}
