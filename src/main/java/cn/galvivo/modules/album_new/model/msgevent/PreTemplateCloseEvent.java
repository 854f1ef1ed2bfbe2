/*
 * Marker event with no data; receiving it is itself the signal.
 */
package cn.galvivo.modules.album_new.model.msgevent;

public class PreTemplateCloseEvent {
    public PreTemplateCloseEvent() {
    }
}
