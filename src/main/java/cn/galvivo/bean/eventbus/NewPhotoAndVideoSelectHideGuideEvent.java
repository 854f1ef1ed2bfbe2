package cn.galvivo.bean.eventbus;

/**
 * Tells the photo choosers to hide their first-use guide. No file holds this class: written from its
 * callers (NewPhotoAndVideoSelectActivity and the choosers' fragments post it, the choosers hide
 * their guide on it).
 */
public class NewPhotoAndVideoSelectHideGuideEvent {
}
