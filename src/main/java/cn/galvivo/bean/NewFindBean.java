package cn.galvivo.bean;

/**
 * One item of the "find" (discover) list: a content item or a video item.
 */
public abstract class NewFindBean implements java.io.Serializable {
}
