package cn.galvivo.modules.main.model.bean;

/**
 * A picture post in a feed ("picture" target).
 * Gson fills it from the server's JSON; its fields come in with the screens that read them.
 */
public class QuanPicture implements java.io.Serializable {
}
