package naming;

/**
 * Names of the files the app records. Written from its caller (StudioPreviewRecordActivity's
 * voice-over, an MPEG-4 AAC recording): no file holds it.
 */
public class FileNameUtil {

    /** The audio file name for this base name. */
    public static String toFileName(String name) {
        return name + ".m4a";
    }
}
