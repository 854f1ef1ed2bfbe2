/*
 * convert selects the first audio track and opens an MPEG-4 muxer at dst. It then sends the track
 * to copy when it is already AAC, or to transcode otherwise; each helper adds the muxer's single
 * track and starts it, and convert stops it. The finally block releases the extractor and muxer
 * and deletes dst whenever the result is false, so a failed run leaves no partial file. transcode
 * runs one loop that feeds the decoder, moves one decoded buffer at a time into the encoder, and
 * drains the encoder into the muxer until the encoder's end-of-stream buffer.
 */
package cn.galvivo.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Re-encodes a music file to AAC in an m4a (MPEG-4) file through the platform's codecs, as the
 * story's cloud render asks for a music it cannot take (StoryVideoShareActivity, is_convert). The
 * file's first audio track is decoded and encoded again as AAC; an AAC track is copied as it is.
 */
public class AudioConverter {
    /**
     * Target bit rate of 128 kbit/s for the AAC encoder in transcode.
     */
    private static final int BIT_RATE = 128000;
    /**
     * A 10 ms wait on each dequeue, so a codec with no buffer ready only delays the other steps of
     * the loop briefly.
     */
    private static final long TIMEOUT_US = 10000;

    /** Re-encodes src into dst as m4a; false when it could not (no audio track, no codec, a read or write error). */
    public static boolean convert(String src, String dst) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean done = false;
        try {
            extractor.setDataSource(src);
            MediaFormat in = null;
            // The loop stops at the first audio track and selects only that one, so readSampleData
            // returns only its samples.
            for (int i = 0; i < extractor.getTrackCount() && in == null; i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    in = f;
                }
            }
            if (in == null) {
                return false;
            }
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            done = MediaFormat.MIMETYPE_AUDIO_AAC.equals(in.getString(MediaFormat.KEY_MIME))
                    ? copy(extractor, in, muxer) : transcode(extractor, in, muxer);
            // stop runs whatever the helper returned; if it throws, the catch sets the result to
            // false and dst is deleted.
            muxer.stop();
        } catch (IOException | RuntimeException e) {
            LogUtil.e(e);
            done = false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    LogUtil.e(e);
                }
            }
            if (!done) {
                new File(dst).delete();
            }
        }
        return done;
    }

    /** The AAC samples as they are, into the muxer's one track. */
    private static boolean copy(MediaExtractor extractor, MediaFormat in, MediaMuxer muxer) {
        int track = muxer.addTrack(in);
        muxer.start();
        // Sized from the track's max input size, else 256 KiB, so the largest sample fits.
        ByteBuffer buffer = ByteBuffer.allocate(in.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? in.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean any = false;
        for (int size; (size = extractor.readSampleData(buffer, 0)) >= 0; extractor.advance()) {
            // Only the key-frame flag is kept, and the extractor's sample time carries the
            // original timing over.
            info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME);
            muxer.writeSampleData(track, buffer, info);
            any = true;
        }
        // False when the track had no samples, which makes convert delete the output.
        return any;
    }

    /** Decodes the track to PCM and encodes the PCM as AAC (LC, the track's rate and channels) into the muxer. */
    private static boolean transcode(MediaExtractor extractor, MediaFormat in, MediaMuxer muxer) throws IOException {
        int rate = in.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = in.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        MediaFormat out = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
        out.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        out.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        MediaCodec decoder = MediaCodec.createDecoderByType(in.getString(MediaFormat.KEY_MIME));
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        try {
            decoder.configure(in, null, null, 0);
            decoder.start();
            encoder.configure(out, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            ByteBuffer pcm = null;          // decoded PCM not yet handed to the encoder
            long pcmTime = 0;               // the time of pcm's first byte
            boolean pcmLast = false, readAll = false, decodedAll = false;
            int track = -1;
            // Bytes per second of 2-byte PCM samples: stereo at 44100 Hz gives 2 * 2 * 44100 =
            // 176400.
            long bytesPerSecond = 2L * channels * rate;
            while (true) {
                if (!readAll) {
                    int i = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (i >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(i), 0);
                        readAll = size < 0;
                        // At the end of input an empty buffer with END_OF_STREAM is queued once,
                        // and readAll then stops further reads.
                        decoder.queueInputBuffer(i, 0, Math.max(size, 0), readAll ? 0 : extractor.getSampleTime(),
                                readAll ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        extractor.advance();
                    }
                }
                // A new decoder output is taken only after the previous pcm has been fully handed
                // over, so at most one decoded buffer is held.
                if (pcm == null && !decodedAll) {
                    int o = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (o >= 0) {
                        ByteBuffer b = decoder.getOutputBuffer(o);
                        b.position(info.offset);
                        b.limit(info.offset + info.size);
                        // The PCM is copied out so the decoder's buffer can be released right
                        // away.
                        pcm = ByteBuffer.allocate(info.size).put(b);
                        pcm.flip();
                        pcmTime = info.presentationTimeUs;
                        pcmLast = decodedAll = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        decoder.releaseOutputBuffer(o, false);
                    }
                }
                if (pcm != null) {
                    int i = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (i >= 0) {
                        ByteBuffer b = encoder.getInputBuffer(i);
                        b.clear();
                        // An encoder input can be smaller than a decoded buffer, so pcm may go in
                        // several pieces; the duplicate with a lowered limit copies exactly n
                        // bytes without moving pcm.
                        int n = Math.min(b.remaining(), pcm.remaining());
                        ByteBuffer piece = pcm.duplicate();
                        piece.limit(pcm.position() + n);
                        b.put(piece);
                        pcm.position(pcm.position() + n);
                        // END_OF_STREAM goes only with the last piece of the decoder's last
                        // output.
                        boolean end = pcmLast && !pcm.hasRemaining();
                        encoder.queueInputBuffer(i, 0, n, pcmTime, end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        // The next piece's time moves on by this piece's length: 4096 bytes at
                        // 176400 bytes per second adds 4096 * 1000000 / 176400 = 23219 µs.
                        pcmTime += n * 1000000L / bytesPerSecond;
                        if (!pcm.hasRemaining()) {
                            pcm = null;
                        }
                    }
                }
                int o = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // The muxer can take its track only once the encoder reports its output format,
                // which it does before its first samples.
                if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && track < 0) {
                    track = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                } else if (o >= 0) {
                    boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    // Codec-config buffers hold setup data the output format already carries, so
                    // they are not written as samples.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        if (track < 0) {
                            return false;  // the encoder named no format before its first samples
                        }
                        muxer.writeSampleData(track, encoder.getOutputBuffer(o), info);
                    }
                    encoder.releaseOutputBuffer(o, false);
                    if (end) {
                        // The encoder's end-of-stream ends the loop; it counts as success only if
                        // the muxer track was added.
                        return track >= 0;
                    }
                }
            }
        } finally {
            decoder.release();
            encoder.release();
        }
    }
}
