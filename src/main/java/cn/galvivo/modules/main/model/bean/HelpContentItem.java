package cn.galvivo.modules.main.model.bean;

/**
 * A help/content article in a feed ("content" target).
 * Gson fills it from the server's JSON; its fields come in with the screens that read them.
 */
public class HelpContentItem implements java.io.Serializable {
}
