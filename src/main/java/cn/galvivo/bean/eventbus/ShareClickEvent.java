package cn.galvivo.bean.eventbus;

/**
 * Posted each time a platform is tapped on the share sheet.
 */
public class ShareClickEvent {
}
