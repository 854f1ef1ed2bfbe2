package cn.galvivo.bean;

/**
 * A banner on the "mine" page (user config "banners").
 * Gson fills it from the server's JSON; its fields come in with the screens that read them.
 */
public class DigestBanner implements java.io.Serializable {
}
