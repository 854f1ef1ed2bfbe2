package cn.galvivo.view.sticker;

import android.view.MotionEvent;

/** Written for the split-body editor: what a touch on a sticker's corner button does. */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
