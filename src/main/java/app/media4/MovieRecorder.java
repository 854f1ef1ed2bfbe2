/*
 * Ties together one video encoder, an optional audio encoder and one muxer writing to the output
 * file. The constructor registers each encoder with the muxer, so the muxer waits for one track
 * per encoder. start builds the formats, then configures and starts the codecs. stop releases the
 * encoders before stopping the muxer, because releasing the video encoder still drains its last
 * output into the muxer.
 */
package app.media4;

import android.media.MediaFormat;

import java.io.File;

public class MovieRecorder {

    public AvcEncoder videoEncoder;

    public AacEncoder audioEncoder;

    public MediaMuxerWrapper muxer;

    public MovieRecorder(int width, int height, boolean withAudio, File output) {
        muxer = new MediaMuxerWrapper(output);
        videoEncoder = new AvcEncoder(width, height);
        muxer.addEncoder(videoEncoder);
        if (withAudio) {
            audioEncoder = new AacEncoder();
            muxer.addEncoder(audioEncoder);
        }
    }

    public AacEncoder getAudioEncoder() {
        return audioEncoder;
    }

    public AvcEncoder getVideoEncoder() {
        return videoEncoder;
    }

    public void start() {
        MediaFormat videoFormat = videoEncoder.createFormat();
        MediaFormat audioFormat = null;
        if (audioEncoder != null) {
            audioFormat = audioEncoder.createFormat();
        }
        startEncoders(videoFormat, audioFormat);
    }

    public void startEncoders(MediaFormat videoFormat, MediaFormat audioFormat) {
        // Video is configured before audio, and its input surface exists once configure returns.
        videoEncoder.configure(videoFormat);
        videoEncoder.startCodec();
        if (audioEncoder != null) {
            audioEncoder.configure(audioFormat);
            audioEncoder.startCodec();
        }
    }

    public void stop() {
        videoEncoder.release();
        if (audioEncoder != null) {
            audioEncoder.release();
        }
        muxer.stop();
    }
}
