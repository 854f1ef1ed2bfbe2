package cn.galvivo.bean;

/**
 * A user's profile page data (data of /v3/user/{id}/info), parsed by ServerHandler.parseColorUserInfo.
 * Gson fills it from the server's JSON; its fields come in with the screens that read them.
 */
public class ColorUserInfo implements java.io.Serializable {
}
