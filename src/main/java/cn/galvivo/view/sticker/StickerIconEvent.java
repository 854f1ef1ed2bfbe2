package cn.galvivo.view.sticker;

import android.view.MotionEvent;

/** What a touch on a sticker's corner button does (the split-body editor). */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
