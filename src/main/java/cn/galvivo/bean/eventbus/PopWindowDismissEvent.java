package cn.galvivo.bean.eventbus;

/**
 * Posted when the old-photo bottom sheet goes away on its own path (a choice opened the camera or the
 * gallery, or the sheet was closed), so a page that showed it can follow.
 */
public class PopWindowDismissEvent {
}
