package cn.galvivo.bean;

/**
 * A work of the user's kept on the device: a made slide (album or video) or a draft, as the
 * works lists mix them.
 */
public interface Works extends java.io.Serializable {
}
