package cn.galvivo.modules.main.model.bean;

/**
 * A group live room in a feed ("group_live" target).
 * Gson fills it from the server's JSON; its fields come in with the screens that read them.
 */
public class QuanGroupLive implements java.io.Serializable {
}
