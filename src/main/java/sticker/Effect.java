/*
 * Resettable effect that gives sticker frames at a timeline time in microseconds.
 */
package sticker;

import java.util.List;

public interface Effect {

    List<StickerFrame> getFrames(long timelineUs);

    public void reset();

    public int getType();
}
