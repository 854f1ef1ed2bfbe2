package gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads all frames of a GIF, with their delays, through Glide's GIF decoder.
 */
public class GifFrameSource {
    private final List<GifFrame> frames = new ArrayList<>();

    /** Decodes the stream's frames; answers the decoder's status (0 = ok). A null stream reads nothing. */
    public int read(InputStream is) throws IOException {
        frames.clear();
        if (is == null) {
            return GifDecoder.STATUS_OPEN_ERROR;
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        int status = decoder.read(is, is.available());
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                break;
            }
            frames.add(new GifFrame(frame.copy(Bitmap.Config.ARGB_8888, false), decoder.getDelay(i)));
        }
        decoder.clear();
        return status;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public List<GifFrame> getFrames() {
        return frames;
    }

    /** The delay (ms) of frame n, 0 when there is no such frame. */
    public int getDelay(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n).delay : 0;
    }
}
