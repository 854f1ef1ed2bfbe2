/*
 * Joins a video file and an optional audio file into one MP4 by copying the first track of each,
 * sample by sample, from MediaExtractor into MediaMuxer. muxing adds the tracks, starts the muxer,
 * writes all video samples and then all audio samples, and stops it; MediaMuxer needs every track
 * added before start.
 */
package cn.galvivo.glencoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public enum Muxer {
    INS;

    private int offset = 100;
    private int sampleSize = 256 * 1024;

    /**
     * Returns true only once stop completes; exceptions are printed and give false. The finally
     * block releases the muxer and every extractor that was opened, on success or failure.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean muxing(String videoPath, String audioPath, String outPutFilePath) {
        boolean result = false;
        MediaMuxer muxer = null;
        TrackInfo videoTrackInfo = null;
        TrackInfo audioTrackInfo = null;
        try {
            File mOutputFile = new File(outPutFilePath);
            mOutputFile.createNewFile();
            muxer = new MediaMuxer(outPutFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            videoTrackInfo = addTrack(muxer, videoPath);

            File audio = new File(audioPath);
            // When the audio file is missing the output holds video only.
            if(audio.exists()) {
                audioTrackInfo = addTrack(muxer, audioPath);
            }

            muxer.start();

            writeData(muxer, videoTrackInfo);

            if(audio.exists()) {
                writeData(muxer, audioTrackInfo);
            }

            muxer.stop();
            muxer.release();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (videoTrackInfo != null) {
                videoTrackInfo.extractor.release();
            }
            if (audioTrackInfo != null) {
                audioTrackInfo.extractor.release();
            }
        }

        return result;

    }

    /**
     * Only track 0 of the file is used. On failure the extractor is released here before
     * rethrowing, since the caller never receives it.
     */
    private TrackInfo addTrack(MediaMuxer muxer, String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        int index;
        try {
            extractor.setDataSource(path);
            extractor.selectTrack(0);
            index = muxer.addTrack(extractor.getTrackFormat(0));
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e;
        }
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.extractor = extractor;
        trackInfo.trackIndex = index;
        return trackInfo;
    }

    /**
     * Loops until readSampleData returns a negative size, which marks the end of the track; each
     * sample keeps the extractor's own timestamp and flags.
     */
    private void writeData(MediaMuxer muxer, TrackInfo trackInfo) {
        ByteBuffer inputBuffer = ByteBuffer.allocate(sampleSize);
        boolean sawEOS = false;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while(!sawEOS) {
            // Samples are read into the buffer from byte offset on, and the muxer is given the
            // same offset to read from, leaving the 256 KiB capacity minus offset for one sample.
            bufferInfo.offset = offset;
            bufferInfo.size = trackInfo.extractor.readSampleData(inputBuffer, offset);

            if (bufferInfo.size < 0) {
                sawEOS = true;
                bufferInfo.size = 0;
            } else {
                bufferInfo.presentationTimeUs = trackInfo.extractor.getSampleTime();
                bufferInfo.flags = trackInfo.extractor.getSampleFlags();
                muxer.writeSampleData(trackInfo.trackIndex, inputBuffer, bufferInfo);
                trackInfo.extractor.advance();
            }
        }
    }


    /**
     * Pairs an open extractor with the muxer track index it was added under.
     */
    public class TrackInfo {
        public MediaExtractor extractor;
        public int trackIndex;
    }
}
