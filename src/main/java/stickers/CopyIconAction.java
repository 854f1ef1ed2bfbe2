/*
 * Copies the sticker that is currently chosen when a touch on this icon lifts, using the
 * StickerView's own copy method.
 */
package stickers;

import android.view.MotionEvent;

import cn.galvivo.view.sticker.StickerIconEvent;
import cn.galvivo.view.sticker.StickerView;

/** The split-body editor's copy button: it copies the chosen body. */
public class CopyIconAction implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    /**
     * Only the lift acts. Because down and move do nothing, a drag that starts on the icon copies
     * once.
     */
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.copyCurrentSticker();
    }
}
