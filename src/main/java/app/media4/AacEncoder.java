/*
 * Feeds raw audio bytes into an AAC-LC encoder and describes its output format: mono, 44100 Hz,
 * 64000 bit/s. Input goes in through queueInput, one codec buffer per call, and a call with a
 * length of zero or below marks the end of the stream. The inherited drain pulls the encoded
 * output.
 */
package app.media4;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class AacEncoder extends MediaEncoder {

    @Override
    public String getMimeType() {
        return "audio/mp4a-latm";
    }

    public void queueInput(byte[] data, int length, long pts) {
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        // Waits up to 10 ms (10 * 1000 microseconds) for a free input buffer; if none is freed in
        // time, the data of this call is dropped.
        int inputBufferIndex = codec.dequeueInputBuffer(10 * 1000);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            if (data != null) {
                inputBuffer.put(data);
            }

            // Only length decides how many bytes the codec reads, not data.length, so a call with
            // length 0 queues an empty end-of-stream buffer.
            if (length <= 0) {
                codec.queueInputBuffer(inputBufferIndex, 0, 0,
                        pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                codec.queueInputBuffer(inputBufferIndex, 0, length,
                        pts, 0);
            }

        }
    }

    public MediaFormat createFormat() {
        MediaFormat audioFormat = MediaFormat.createAudioFormat(getMimeType(), 44100, 1);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        return audioFormat;
    }

    @Override
    public void signalEndOfStream() {

    }

    @Override
    public void onConfigureFailed() {

    }
}
