package cn.galvivo.modules.main.model.bean;

/**
 * The place a video was made ("location"), parsed by ServerHandler.parseVideo.
 * Gson fills it from the server's JSON; its fields come in with the screens that read them.
 */
public class LocationBean implements java.io.Serializable {
}
