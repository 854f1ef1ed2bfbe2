package websocket

import okhttp3.internal.ws.MessageDeflater
import okhttp3.internal.ws.WebSocketProtocol
import okio.Buffer
import okio.BufferedSink
import okio.ByteString
import java.io.Closeable
import java.io.IOException
import java.util.Random

/**
 * Writes WebSocket frames to sink. Client frames are masked with a fresh random 4-byte key per
 * frame; server frames are never masked.
 */
internal class WebSocketWriter(
  private val isClient: Boolean,
  private val sink: BufferedSink,
  private val random: Random,
  private val perMessageDeflate: Boolean,
  private val noContextTakeover: Boolean,
  private val minimumDeflateSize: Long
) : Closeable {
  /** The [Buffer] of [sink]. Write to this and then flush/emit [sink]. */
  private val sinkBuffer: Buffer = sink.buffer

  private val messageBuffer = Buffer()

  private var deflater: MessageDeflater? = null

  /** Null unless [isClient]. */
  val maskKey: ByteArray? = if (isClient) ByteArray(4) else null

  /** Null unless [isClient]. */
  val maskCursor: Buffer.UnsafeCursor? = if (isClient) Buffer.UnsafeCursor() else null

  var closed = false

  /**
   * Send a close frame with optional code and reason.
   *
   * @param code Status code.
   * @param reason Reason for shutting down or `null`.
   */
  @Throws(IOException::class)
  fun writeClose(
    code: Int,
    reason: ByteString?
  ) {
    var payload = ByteString.EMPTY

    // The payload is empty when neither a code nor a reason is given. Otherwise it is a 2-byte
    // big-endian code followed by the reason bytes.
    if (code != 0 || reason != null) {
      if (code != 0) {
        WebSocketProtocol.validateCloseCode(code)
      }

      val buffer = Buffer()
      buffer.writeShort(code)

      if (reason != null) {
        buffer.write(reason)
      }

      payload = buffer.readByteString()
    }

    // Marked closed in finally so that later writes fail even if sending the close frame throws.
    try {
      writeControlFrame(0x8, payload) // close
    } finally {
      closed = true
    }
  }

  /**
   * Send a ping with the supplied `payload`.
   */
  @Throws(IOException::class)
  fun writePing(payload: ByteString) {
    writeControlFrame(0x9, payload) // ping
  }

  /**
   * Send a pong with the supplied `payload`.
   *
   * @param payload Payload must be 125 bytes or less.
   */
  @Throws(IOException::class)
  fun writePong(payload: ByteString) {
    writeControlFrame(0xa, payload) // pong
  }

  /**
   * @param payload Payload must be 125 bytes of less.
   */
  @Throws(IOException::class)
  fun writeControlFrame(
    opcode: Int,
    payload: ByteString
  ) {
    if (closed) throw IOException("closed")

    val length = payload.size.toLong()
    // Control frames must fit the 7-bit length field, so no extended length is ever written here.
    if (length > 125L) {
      throw IllegalArgumentException("Payload size must be less than or equal to 125")
    }

    var b0 = 0x80 // FIN
    b0 = b0 or opcode
    sinkBuffer.writeByte(b0)

    if (isClient) {
      sinkBuffer.writeByte(length.toInt() or 0x80) // MASK
      random.nextBytes(maskKey!!)
      sinkBuffer.write(maskKey)

      if (length > 0L) {
        // Only the payload bytes from start onward are masked in the sink buffer; the header bytes
        // before start are left as written.
        val start = sinkBuffer.size
        sinkBuffer.write(payload)

        sinkBuffer.readAndWriteUnsafe(maskCursor!!)
        maskCursor.seek(start)
        WebSocketProtocol.toggleMask(maskCursor, maskKey)
        maskCursor.close()
      }
    } else {
      sinkBuffer.writeByte(length.toInt())
      sinkBuffer.write(payload)
    }

    sink.flush()
  }

  @Throws(IOException::class)
  fun writeMessageFrame(
    formatOpcode: Int,
    data: ByteString
  ) {
    if (closed) throw IOException("closed")

    // Write the data to the message buffer to collect the size.
    messageBuffer.write(data)

    // Enqueue the message buffer contents.
    var b0 = formatOpcode or 0x80 // FIN

    // Compress data if per-message deflate is enabled and the minimum pression threshold is met.
    if (perMessageDeflate && data.size >= minimumDeflateSize) {
      // Created lazily on the first compressed message and reused for later ones.
      val messageDeflater = this.deflater
          ?: MessageDeflater(noContextTakeover).also { this.deflater = it }

      messageDeflater.deflate(messageBuffer)

      // 0x40 is RSV1, which marks a per-message-deflate compressed message.
      b0 = b0 or 0x40 // compressed
    }

    val messageSize = messageBuffer.size
    sinkBuffer.writeByte(b0)

    val maskBit = if (isClient) 0x80 else 0x00 // MASK

    // Length encoding: up to 125 goes inline. Up to 65535 writes marker 126 plus 2 bytes, so 300
    // gives 0x7e 0x01 0x2c. Larger sizes write 127 plus 8 bytes.
    when {
      messageSize <= 125L -> {
        sinkBuffer.writeByte(messageSize.toInt() or maskBit)
      }
      messageSize <= 65535L -> {
        sinkBuffer.writeByte(0x7e or maskBit)
        sinkBuffer.writeShort(messageSize.toInt())
      }
      else -> {
        sinkBuffer.writeByte(0x7f or maskBit)
        sinkBuffer.writeLong(messageSize)
      }
    }

    if (isClient) {
      random.nextBytes(maskKey!!)
      sinkBuffer.write(maskKey)

      if (messageSize > 0L) {
        messageBuffer.readAndWriteUnsafe(maskCursor!!)
        // The message is masked in messageBuffer from offset 0 before it is copied to the sink, so
        // the header is untouched.
        maskCursor.seek(0L)
        WebSocketProtocol.toggleMask(maskCursor, maskKey)
        maskCursor.close()
      }
    }

    sinkBuffer.write(messageBuffer, messageSize)
    sink.emit()
  }

  @Throws(IOException::class)
  override fun close() {
    deflater?.close()
  }
}
