/*
 * Encodes Bitmaps as a GIF one frame behind: addFrame writes the previously held frame and keeps
 * the new one, and finish writes the last held frame and the trailer, then closes the stream. The
 * first frame written fixes the screen size and triggers the header, palette and optional loop
 * block; later frames are cropped to that size. Each pixel becomes a one-byte index into a fixed
 * 3-3-2 palette, and the indices are LZW-coded with 9 to 12 bit codes and cut into sub-blocks. The
 * bit-packing fields are scratch state reset for each frame.
 */
package gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes frames as an animated GIF (GIF89a, a fixed 256-colour palette, LZW-coded). A frame is
 * written when the next frame or finish comes, so the delay and repeat set after addFrame are the
 * ones it gets; a repeat of 0 loops forever, no repeat set plays once. The screen size is the
 * first frame's.
 */
public class GifEncoder {
    private OutputStream out;
    private Bitmap pending;
    private int delay;
    /**
     * -1 means no loop block; it is read only when the header goes out, so it must be set before
     * the second addFrame or the finish call.
     */
    private int repeat = -1;
    private int width;
    private int height;
    /**
     * True once the header is written; finish writes the trailer only then, so finishing with no
     * frame just closes the stream.
     */
    private boolean started;

    public void setOutput(OutputStream out) {
        this.out = out;
    }

    /** Display time (ms) of the frame last added and of the ones after it. */
    public void setDelay(int ms) {
        delay = ms;
    }

    /** How often the animation repeats: 0 without end. */
    public void setRepeat(int iter) {
        repeat = iter;
    }

    /** False when there is no image or no output. */
    public boolean addFrame(Bitmap image) {
        if (image == null || out == null) {
            return false;
        }
        // The result is for writing the previous frame; this image is only held, so its own
        // failure shows on the next addFrame or finish.
        boolean ok = writePending();
        pending = image;
        return ok;
    }

    /** Writes the last frame and the trailer and closes the output. */
    public boolean finish() {
        if (out == null) {
            return false;
        }
        boolean ok = writePending();
        try {
            if (started) {
                out.write(0x3b);
            }
            out.flush();
        } catch (IOException e) {
            ok = false;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                ok = false;
            }
        }
        // Dropping the stream and resetting started means reuse needs setOutput again; delay and
        // repeat are kept.
        out = null;
        started = false;
        return ok;
    }

    private boolean writePending() {
        if (pending == null) {
            return true;
        }
        Bitmap image = pending;
        pending = null;
        try {
            if (!started) {
                width = image.getWidth();
                height = image.getHeight();
                writeHeader();
                started = true;
            }
            writeFrame(image);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void writeHeader() throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        out.write(0xf7); // global colour table of 256 entries
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            // Entry i takes red from bits 7-5, green from 4-2 and blue from 1-0, each scaled to
            // 0-255: entry 241 is (255, 145, 85).
            out.write((i >> 5) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        if (repeat >= 0) {
            out.write(0x21);
            out.write(0xff);
            out.write(11);
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(3);
            out.write(1);
            writeShort(repeat);
            out.write(0);
        }
    }

    private void writeFrame(Bitmap image) throws IOException {
        // Frames larger than the first are cropped to its size; smaller ones are written at their
        // own size at the origin.
        int w = Math.min(image.getWidth(), width);
        int h = Math.min(image.getHeight(), height);
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Keeps the top 3 red, 3 green and 2 blue bits to match the palette: colour 0xFF8040
            // gives 224 + 16 + 1 = 241.
            indices[i] = (byte) ((((c >> 16) & 0xff) >> 5) << 5 | (((c >> 8) & 0xff) >> 5) << 2 | ((c & 0xff) >> 6));
        }
        out.write(0x21); // graphic control: the frame's delay in 1/100 s
        out.write(0xf9);
        out.write(4);
        out.write(0);
        // Milliseconds to hundredths: 150 ms becomes 15, and anything under 10 ms becomes 0.
        writeShort(delay / 10);
        out.write(0);
        out.write(0);
        out.write(0x2c); // image at 0,0
        writeShort(0);
        writeShort(0);
        writeShort(w);
        writeShort(h);
        out.write(0);
        out.write(8);
        byte[] data = lzw(indices);
        // 600 bytes of code data go out as blocks of 255, 255 and 90, each after its length byte;
        // the 0 below ends the image data.
        for (int off = 0; off < data.length; off += 255) {
            int n = Math.min(255, data.length - off);
            out.write(n);
            out.write(data, off, n);
        }
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static final int CLEAR = 256;
    private static final int END = 257;

    private ByteArrayOutputStream bits;
    private int bitBuffer;
    private int bitCount;

    private void emit(int code, int size) {
        // Codes are packed low bit first; fewer than 8 bits remain before a code of at most 12 is
        // added, so the buffer never exceeds 19 bits.
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            bits.write(bitBuffer & 0xff);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private byte[] lzw(byte[] indices) {
        bits = new ByteArrayOutputStream();
        bitBuffer = 0;
        bitCount = 0;
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int next = END + 1;
        emit(CLEAR, codeSize);
        if (indices.length > 0) {
            int prefix = indices[0] & 0xff;
            for (int i = 1; i < indices.length; i++) {
                int k = indices[i] & 0xff;
                // The current string's code goes above the next index; codes stay below 4096, so
                // each key fits in 20 bits.
                int key = (prefix << 8) | k;
                Integer code = table.get(key);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                emit(prefix, codeSize);
                if (next < 4096) {
                    table.put(key, next);
                    // Adding code 511 makes next 512, which is 1 << 9, so later codes are 10 bits
                    // wide.
                    if (next >= (1 << codeSize) && codeSize < 12) {
                        codeSize++;
                    }
                    next++;
                } else {
                    // With all 4096 codes taken, a CLEAR code restarts both sides at 9 bits and
                    // code 258.
                    emit(CLEAR, codeSize);
                    table.clear();
                    codeSize = 9;
                    next = END + 1;
                }
                prefix = k;
            }
            emit(prefix, codeSize);
            if (next >= (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
        }
        emit(END, codeSize);
        // Flushes the last partial byte, its unused high bits zero.
        if (bitCount > 0) {
            bits.write(bitBuffer & 0xff);
        }
        return bits.toByteArray();
    }
}
