package cn.galvivo.bean;

/**
 * A work of the user's kept on the device: a made slide (album or video) or a draft, as the
 * works lists mix them. No file holds this type: written from WorksManager, its one caller.
 */
public interface Works extends java.io.Serializable {
}
