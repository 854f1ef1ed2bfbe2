package cn.galvivo.bean.eventbus;

/**
 * Tells the photo choosers to hide their first-use guide.
 */
public class NewPhotoAndVideoSelectHideGuideEvent {
}
