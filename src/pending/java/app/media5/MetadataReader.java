/*
 * Reads a media file's container metadata into a JSONObject, using either an ExoPlayer-based
 * retriever or an FFmpeg decoder. On the ExoPlayer path, readMediaMetadata waits up to five
 * seconds for the track sets. collectEntries then flattens each track format's metadata,
 * unwrapping nested entries through a parser registry and one shared buffer. Finally the flat list
 * is mapped to JSON keys by entry type. The FFmpeg path asks the decoder for a metadata string and
 * parses it as JSON, returning null on any exception.
 */
package app.media5;

import android.content.Context;
import android.util.Base64;

import cn.galvivo.renderer.library.video.FFMpegVideoDecoder;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MetadataRetriever;
import com.google.android.exoplayer2.container.CreationTime;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.metadata.mp4.MdtaMetadataEntry;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import mediameta.MetadataBuffer;
import mediameta.MetadataParser;
import mediameta.MetadataParserRegistry;

import org.json.JSONException;
import org.json.JSONObject;

import mediatrack.TrackSet;
import mediatrack.TrackSets;

public class MetadataReader {

    /**
     * Appends to entries, in order, each entry that is not unwrapped, and recurses into entries
     * whose wrapped format the registry supports. A supported entry with null wrapped bytes, or
     * one that parses to null, adds nothing. The same buffer is reused at every recursion level.
     */
    public static void collectEntries(MetadataParserRegistry decoderRegistry,
                                      MetadataBuffer buffer,
                                      List<Metadata.Entry> entries,
                                      Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry metadataEntry = metadata.get(i);

            // Check if the metadata has a wrapped metadata format.
            Format metadataFormat = metadataEntry.getWrappedMetadataFormat();
            if (metadataFormat != null && decoderRegistry.supports(metadataFormat)) {
                // Try to decode into a metadata object.
                MetadataParser metadataDecoder = decoderRegistry.createParser(metadataFormat);
                byte[] wrappedMetadataBytes = metadataEntry.getWrappedMetadataBytes();
                if (wrappedMetadataBytes != null) {
                    // Clearing first keeps bytes from an earlier entry out of this parse; the flip
                    // follows the write so the filled buffer is handed to the parser.
                    buffer.clear();
                    buffer.ensureSpaceForWrite(wrappedMetadataBytes.length);
                    ByteBuffer data = buffer.data;
                    if (data != null) data.put(wrappedMetadataBytes);
                    buffer.flip();
                    // Recursively collect entries inside the current entry.
                    Metadata inlineMetadata = metadataDecoder.parse(buffer);
                    if (inlineMetadata != null) {
                        collectEntries(decoderRegistry, buffer, entries, inlineMetadata);
                    }
                }
            } else {
                // The format cannot be decoded, but it's still a valid entry.
                entries.add(metadataEntry);
            }
        }
    }

    /**
     * 读取 mp4 元数据，目前仅支持 exoplayer
     */
    public static JSONObject readMediaMetadata(Context context, String mediaFilePath) {
        JSONObject metaJSONObject = null;
        // A null context or empty path returns null before any retrieval starts.
        if (context == null) return null;
        if (ValidationUtils.isStringEmpty(mediaFilePath)) return null;
        try {
            String mediaItemUri = mediaFilePath;
            if (!mediaFilePath.startsWith("file://") && !mediaFilePath.startsWith("asset://")) {
                mediaItemUri = "file://" + mediaFilePath;
            }

            MediaItem mediaItem = MediaItem.fromUri(mediaItemUri);

            Future<?> trackGroupsFuture = MetadataRetriever.retrieveMetadata(context, mediaItem);
            // This blocks up to five seconds; a timeout or retrieval failure throws into the catch
            // below, and since the JSON object does not exist yet, null is returned.
            TrackSets mapped = (TrackSets) trackGroupsFuture.get(5L, TimeUnit.SECONDS);

            MetadataParserRegistry decoderRegistry = MetadataParserRegistry.DEFAULT;
            MetadataBuffer frameBuffer = new MetadataBuffer();
            List<Metadata.Entry> metadataEntries = new ArrayList<>();

            // Loop through all groups and collect all the valid metadata entries.
            for (int i = 0; i < mapped.length; ++i) {
                TrackSet group = mapped.get(i);
                for (int trackIndex = 0; trackIndex < group.length; ++trackIndex) {
                    Format format = group.getFormat(trackIndex).b().G();
                    // Tracks whose format carries no metadata are skipped.
                    if (format.metadata == null || format.metadata.length() <= 0) continue;
                    collectEntries(decoderRegistry, frameBuffer, metadataEntries, format.metadata);
                }
            }

            // Later entries overwrite earlier ones with the same key, e.g. two APIC frames leave
            // only the last picture, while comments are kept apart by language.
            metaJSONObject = new JSONObject();
            for (Metadata.Entry entry : metadataEntries) {
                if (entry instanceof MdtaMetadataEntry) {
                    MdtaMetadataEntry metadataEntry = (MdtaMetadataEntry)entry;
                    metaJSONObject.put(metadataEntry.key, metadataEntry.value);
                }
                else if (entry instanceof TextInformationFrame) {
                    TextInformationFrame textInformationFrame = (TextInformationFrame)entry;
                    metaJSONObject.put(textInformationFrame.id, textInformationFrame.value);
                } else if (entry instanceof CommentFrame) {
                    CommentFrame commentFrame = (CommentFrame)entry;
                    JSONObject commentJSONObject = new JSONObject();
                    commentJSONObject.put("description", commentFrame.description);
                    commentJSONObject.put("text", commentFrame.text);
                    metaJSONObject.put("COMMENT_" + commentFrame.language, commentJSONObject);
                } else if (entry instanceof PrivFrame) {
                    PrivFrame privFrame = (PrivFrame)entry;
                    // Binary payloads are Base64 encoded without line breaks so each fits in one
                    // JSON string.
                    String base64Data = Base64.encodeToString(privFrame.privateData, Base64.NO_WRAP);
                    metaJSONObject.put("PRIV_" + privFrame.owner, base64Data);
                } else if (entry instanceof ApicFrame) {
                    ApicFrame apicFrame = (ApicFrame)entry;
                    String base64Data = Base64.encodeToString(apicFrame.pictureData, Base64.NO_WRAP);
                    JSONObject picJSONObject = new JSONObject();
                    picJSONObject.put("mimeType", apicFrame.mimeType);
                    picJSONObject.put("pictureType", apicFrame.pictureType);
                    picJSONObject.put("description", apicFrame.description);
                    picJSONObject.put("imageBase64", base64Data);
                    metaJSONObject.put("APIC", picJSONObject);
                } else if (entry instanceof CreationTime) {
                    // The creation time is stored as a decimal string of its millisecond
                    // timestamp.
                    metaJSONObject.put("CREATION_TIME", String.valueOf(((CreationTime)entry).timestampMs));
                }
                else {
                    // Unrecognised entry types are keyed by their simple class name with their
                    // toString text, so a second entry of the same type replaces the first.
                    metaJSONObject.put(entry.getClass().getSimpleName(), entry.toString());
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return metaJSONObject;
    }

    /**
     * 使用 FFmpeg 读取 mp4 元数据
     */
    public static JSONObject readFfmpegMetadata(String mediaFilePath) {
        if (ValidationUtils.isStringEmpty(mediaFilePath)) {
            return null;
        }

        try {
            FFMpegVideoDecoder checker = new FFMpegVideoDecoder();
            String meta;
            try {
                // The decoder must be initialised before the format is read and the metadata
                // string is fetched.
                checker.init(mediaFilePath);
                checker.readVideoFormat();
                meta = checker.getMetadataString();
            } finally {
                // The decoder is destroyed on every path, including when init or reading throws.
                checker.__destroy__();
            }

            // A metadata string that is not valid JSON throws a JSONException, which is logged,
            // and null is returned.
            return new JSONObject(meta);
        } catch (JSONException e) {
            LogUtil.e(e);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return null;
    }
}
