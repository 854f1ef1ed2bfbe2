package naming;

/**
 * Names of the files the app records.
 */
public class FileNameUtil {

    /** The audio file name for this base name. */
    public static String toFileName(String name) {
        return name + ".m4a";
    }
}
