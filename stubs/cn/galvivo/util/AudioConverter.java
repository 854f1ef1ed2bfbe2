// Stands in for the app's audio transcoder (cn.galvivo.util.AudioConverter, which re-encodes a
// music file to m4a through the platform codecs; in no file here, and no codec runs on this host):
// every conversion fails, so the story share screen keeps the music's own file (its failure branch).
package cn.galvivo.util;

public class AudioConverter {
    /** Re-encodes src into dst as m4a; false when it could not. */
    public static boolean convert(String src, String dst) {
        return false;
    }
}
