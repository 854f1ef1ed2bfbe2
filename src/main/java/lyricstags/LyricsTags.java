package lyricstags;

/**
 * The tag names of a lyrics file ("[name:value]" lines) the KTV screens read.
 */
public class LyricsTags {
    /** The song's title. */
    public static final String TITLE = "ti";
    /** Shift of all lines, in ms. */
    public static final String TAG_OFFSET = "offset";
    /** The singer of each line, one character a line, for a chorus. */
    public static final String ROLE = "roles";
    public static final String TAG_ROLES = ROLE;
}
