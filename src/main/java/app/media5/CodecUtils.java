/*
 * Static helpers for the transcoding code: deleting and moving files, passing through to a codec's
 * input buffer, testing retriever metadata for HDR, and finding the first encoder for a MIME type.
 * The move helpers build on each other. moveFile always replaces, and moveFileOrReplace turns
 * doMoveFile's path-or-null result into a boolean and absorbs exceptions. No state is kept, so
 * each call stands alone.
 */
package app.media5;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import app.util2.LogUtils2;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * 编码工具类
 */
public class CodecUtils {

    /**
     * A missing file is skipped, and the boolean from delete is not returned, so callers get no
     * signal that removal happened.
     */
    public static void deleteFile(String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    public static ByteBuffer getInputBuffer(MediaCodec codec, int index) {
        return codec.getInputBuffer(index);
    }

    public static boolean isHdrVideo(MediaMetadataRetriever retriever) throws NumberFormatException {
        // -1 stands for absent metadata and matches no MediaFormat constant, so a file lacking
        // either key is never reported as HDR.
        int colorTransfer = -1;
        int colorStandard = -1;

        String ct = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COLOR_TRANSFER);
        if (!TextUtils.isEmpty(ct)) {
            // A non-empty value that is not a decimal integer throws NumberFormatException to the
            // caller, as the signature declares.
            colorTransfer = Integer.parseInt(ct);
        }

        String cs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COLOR_STANDARD);
        if (!TextUtils.isEmpty(cs)) {
            colorStandard = Integer.parseInt(cs);
        }

        // HDR here means a PQ (ST 2084) or HLG transfer together with BT.2020 primaries; for
        // example, HLG with a BT.709 standard returns false.
        return ((colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084
                || colorTransfer == MediaFormat.COLOR_TRANSFER_HLG)
                && colorStandard == MediaFormat.COLOR_STANDARD_BT2020);
    }

    /**
     * 移动src到dest
     */
    public static boolean moveFile(String src, String dest) {
        // Always passes replaceExisting as true, so an existing dest is overwritten.
        return moveFileOrReplace(src, dest, true);
    }

    /**
     * 移动文件或者替换文件
     */
    public static boolean moveFileOrReplace(String src, String dest, boolean replaceExisting) {
        String result = null;
        try {
            result = doMoveFile(new File(src), new File(dest), replaceExisting);
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        // Any exception from doMoveFile, not only a refused move, ends as false after being
        // logged.
        return (result != null);
    }

    public static String doMoveFile(File srcObj, File destObj, boolean replaceExisting) {
        // Returns the destination path on success and null on any refusal or failure; with
        // replaceExisting false, an existing destination refuses the move before anything is
        // touched.
        if (srcObj == null || !srcObj.exists()) return null;
        if (destObj == null) return null;
        if (!replaceExisting && destObj.exists()) return null;

        File prarentDestDir = destObj.getParentFile();
        // Missing parent folders are created first; the result of mkdirs is not checked, so a
        // failure only shows up as a failed move below.
        if (prarentDestDir != null && !prarentDestDir.exists())
            prarentDestDir.mkdirs();

        // An existing destination is kept until the move itself replaces it, so a failed move
        // leaves it in place.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // java.nio.file is available from API 26 on; older devices take the File.renameTo
            // branch below.
            try {
                Path srcObjPath = srcObj.toPath();
                Path destObjPath = destObj.toPath();
                if (replaceExisting)
                    Files.move(srcObjPath, destObjPath, StandardCopyOption.REPLACE_EXISTING);
                else
                    Files.move(srcObjPath, destObjPath);
                return destObj.getPath();
            } catch (IOException e) {
                // The IOException is logged and control falls through to return null.
                LogUtils2.logException(e);
            }
        } else {
            // renameTo reports failure only through its boolean, so false also ends as null.
            boolean isSucces = srcObj.renameTo(destObj);
            if (isSucces) return destObj.getPath();
        }
        return null;
    }

    public static MediaCodecInfo.CodecCapabilities findCodecCapabilities(String mime) {
        // ALL_CODECS lists every codec on the device, not only those usable for regular playback.
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] codecInfos = codecList.getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {
            // Only encoders count; decoders are skipped even when they handle the type.
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] supportedTypes = codecInfo.getSupportedTypes();
            boolean matchMine = false;
            for (String support : supportedTypes) {
                // Case-insensitive match; a null mime matches nothing, so the method then returns
                // null.
                if (support.equalsIgnoreCase(mime)) {
                    matchMine = true;
                    break;
                }
            }
            if (!matchMine) {
                continue;
            }
            // The first matching encoder in list order wins; later ones are not compared.
            return codecInfo.getCapabilitiesForType(mime);
        }
        return null;
    }

}
