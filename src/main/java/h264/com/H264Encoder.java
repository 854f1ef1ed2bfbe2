/*
 * Wraps a native video encoder. The constructor starts a native session sized for the frame
 * dimensions, bitrate and speed, and opens the output file. Each frame, given as raw bytes or as a
 * Bitmap's pixels, goes to the native compressor, and the bytes it reports in the shared
 * outputBuffer are appended to the file. Calls go constructor, then encode calls, then close, all
 * sharing encoderHandle and outputBuffer.
 */
package h264.com;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class H264Encoder {
    static {
        System.loadLibrary("H264Android");
    }

    /**
     * Holds the value returned by CompressBeginForSpeed, which is passed to every later native
     * call.
     */
    long encoderHandle = 0;
    byte[] outputBuffer;
    FileOutputStream outputStream = null;
    private Exception openError = null;

    private H264Encoder() {
    }

    public H264Encoder(int width, int height, int bitRate, String outputFile, float speed) {
        encoderHandle = CompressBeginForSpeed(width, height, bitRate, speed);
        // The native calls write into this reused array and return how many bytes are valid. For
        // 640x480 it holds 2,457,600 bytes.
        outputBuffer = new byte[width * height * 8];
        File f;
        try {
            f = new File(outputFile);
            // If opening the file fails, the exception is printed and kept, outputStream stays
            // null, and encodeFrame then reports the failure with its cause.
            outputStream = new FileOutputStream(f);
        } catch (Exception e) {
            openError = e;
            e.printStackTrace();
        }
    }

    public void encodeBitmap(Bitmap bitmap) throws Exception {
        encodeFrame(bitmapToBytes(bitmap));
    }

    public void encodeFrame(byte[] rgba) throws Exception {
        if (outputStream == null) {
            throw new java.io.IOException("Output file could not be opened", openError);
        }

        // Only a positive length is written, so a call that returns zero or less adds nothing to
        // the file.
        int length = CompressBufferMy(encoderHandle, -1, rgba, rgba.length, outputBuffer);
        if (length > 0) {
            outputStream.write(outputBuffer, 0, length);
        }
    }

    public void close() {
        // The encoder is ended before the stream is closed, and anything it places in outputBuffer
        // here is written to the file.
        int length = CompressEnd(encoderHandle, outputBuffer);
        if (outputStream != null) {
            try {
                if (length > 0) {
                    outputStream.write(outputBuffer, 0, length);
                }
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                Log.v("System.out", e.toString());
            }
        }
    }
    private byte[] bitmapToBytes(Bitmap bmp) {  
        // The size is row stride times height, so any row padding the Bitmap has is copied with
        // the pixels, in the Bitmap's own pixel format.
        int bytes = bmp.getRowBytes() * bmp.getHeight();  
        ByteBuffer buffer = ByteBuffer.allocate(bytes);
        bmp.copyPixelsToBuffer(buffer);

        return buffer.array();
      }  


    private native long CompressBeginForSpeed(int width, int height, int bitRate, float speed);

    private native int CompressBufferMy(long handle, int inType, byte[] inBuf, int inSize, byte[] outBuf);

    private native int CompressEnd(long handle, byte[] outbuf);
}
