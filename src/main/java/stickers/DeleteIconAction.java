/*
 * Removes the sticker that is currently chosen when a touch on this icon lifts, using the
 * StickerView's own removal method.
 */
package stickers;

import android.view.MotionEvent;

import cn.galvivo.view.sticker.StickerIconEvent;
import cn.galvivo.view.sticker.StickerView;

/** The split-body editor's delete button: it removes the chosen sticker. */
public class DeleteIconAction implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    /**
     * Only the lift acts, so pressing and moving over the icon removes nothing until the finger is
     * raised.
     */
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
