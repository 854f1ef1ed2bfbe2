/*
 * Marker event type with no fields or methods.
 */
package cn.galvivo.modules.album_new.model.bean;

public class RecordEvent {
}
