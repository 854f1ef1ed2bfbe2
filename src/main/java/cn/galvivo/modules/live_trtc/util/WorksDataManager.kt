/*
 * encode does the whole job synchronously on the calling thread: it configures an AAC-LC encoder
 * from the companion constants, feeds the PCM file in chunks of at most BUFFER_SIZE bytes, and
 * writes each encoded frame behind its own ADTS header. The encoder is kept in codec so release
 * can stop and free it; encode itself does not release it.
 */
package cn.galvivo.modules.live_trtc.util

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Encodes a voice message recorded by the room (16 kHz, mono, 16-bit PCM) into an AAC file with
 * ADTS headers at aacFilePath, ready to upload. release() frees the encoder.
 */
class WorksDataManager(private val aacFilePath: String) {

    private var codec: MediaCodec? = null

    fun encode(pcmFile: File) {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNELS)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, BUFFER_SIZE)
        val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        codec = encoder
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        encoder.start()
        val info = MediaCodec.BufferInfo()
        val pcm = ByteArray(BUFFER_SIZE)
        FileInputStream(pcmFile).use { input ->
            FileOutputStream(aacFilePath).use { output ->
                var inputDone = false
                var presentationUs = 0L
                // Input and output are polled in one loop with a short timeout, and the loop ends
                // only when the end-of-stream flag comes back on an output buffer.
                while (true) {
                    if (!inputDone) {
                        val inIndex = encoder.dequeueInputBuffer(TIMEOUT_US)
                        if (inIndex >= 0) {
                            val buffer = encoder.getInputBuffer(inIndex)!!
                            buffer.clear()
                            val read = input.read(pcm, 0, Math.min(pcm.size, buffer.capacity()))
                            // A read of zero or -1 means the file is used up; an empty buffer
                            // flagged end-of-stream makes the encoder flush its last frames.
                            if (read <= 0) {
                                encoder.queueInputBuffer(inIndex, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                buffer.put(pcm, 0, read)
                                // The buffer is stamped with the time of its first sample, then
                                // the stamp moves on: 4096 bytes are 2048 samples, 2048 *
                                // 1,000,000 / 16000 = 128000 µs.
                                encoder.queueInputBuffer(inIndex, 0, read, presentationUs, 0)
                                // 2 bytes a sample, one channel
                                presentationUs += read / 2 * 1_000_000L / SAMPLE_RATE
                            }
                        }
                    }
                    val outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US)
                    if (outIndex >= 0) {
                        val isConfig = info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
                        // Codec-config output is dropped because each ADTS header already carries
                        // profile, rate and channels.
                        if (!isConfig && info.size > 0) {
                            val buffer = encoder.getOutputBuffer(outIndex)!!
                            buffer.position(info.offset)
                            buffer.limit(info.offset + info.size)
                            val packet = ByteArray(info.size + ADTS_HEADER_SIZE)
                            writeAdtsHeader(packet, packet.size)
                            buffer.get(packet, ADTS_HEADER_SIZE, info.size)
                            output.write(packet)
                        }
                        // Every dequeued output buffer is handed back, config ones included, or
                        // the encoder runs out of buffers.
                        encoder.releaseOutputBuffer(outIndex, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            break
                        }
                    }
                }
            }
        }
    }

    fun release() {
        codec?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                // never started, or already stopped
            }
            // release runs even when stop throws, and clearing codec makes a second call do
            // nothing.
            it.release()
        }
        codec = null
    }

    /** The 7-byte ADTS header of one AAC-LC frame, 16 kHz, mono. */
    private fun writeAdtsHeader(packet: ByteArray, packetLength: Int) {
        val profile = 2 // AAC LC
        val freqIndex = 8 // 16000 Hz
        val channelConfig = CHANNELS
        packet[0] = 0xFF.toByte()
        packet[1] = 0xF1.toByte()
        // Profile minus one fills the top two bits, the rate index the next four, the channel
        // config's high bit the last: (1 shl 6) + (8 shl 2) + 0 = 96.
        packet[2] = (((profile - 1) shl 6) + (freqIndex shl 2) + (channelConfig shr 2)).toByte()
        // The 13-bit length counts header plus frame and is split over bytes 3 to 5: a 300-byte
        // packet gives 0 here, 37 in byte 4 and 4 at the top of byte 5.
        packet[3] = (((channelConfig and 3) shl 6) + (packetLength shr 11)).toByte()
        packet[4] = ((packetLength and 0x7FF) shr 3).toByte()
        packet[5] = (((packetLength and 7) shl 5) + 0x1F).toByte()
        packet[6] = 0xFC.toByte()
    }

    companion object {
        private const val SAMPLE_RATE = 16000
        private const val CHANNELS = 1
        private const val BIT_RATE = 32000
        private const val BUFFER_SIZE = 4096
        private const val TIMEOUT_US = 10_000L
        private const val ADTS_HEADER_SIZE = 7
    }
}
