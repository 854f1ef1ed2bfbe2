/*
 * Carries one boolean, videoOpen, which starts false and has no behaviour attached.
 */
package cn.galvivo.modules.album_new.model.bean;

public class StudioSoundInfo {
    public boolean videoOpen;
}
