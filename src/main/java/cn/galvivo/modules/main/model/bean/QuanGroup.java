package cn.galvivo.modules.main.model.bean;

/**
 * A group in a feed ("group" target).
 * Gson fills it from the server's JSON; its fields come in with the screens that read them.
 */
public class QuanGroup implements java.io.Serializable {
}
