package duration;

/**
 * The short-video recorder's and cutter's duration bounds. The record screen's own message gives
 * the minimum: "请拍摄大于3秒的视频".
 */
public class CutDurationConfig {
    /** Shortest recording, ms. */
    public static final int MIN_DURATION_MS = 3 * 1000;
    /** Longest recording, ms (the cutter's edit view spans 30 s). */
    public static final int MAX_DURATION_MS = 30 * 1000;
    /** Shortest cut, ms. */
    public static final int minDuration = MIN_DURATION_MS;
    /** Longest cut, ms. */
    public static final int maxDuration = MAX_DURATION_MS;
    /** Shortest music range, s. */
    public static final int minSelectTime = MIN_DURATION_MS / 1000;
    /** Shortest recording the upload recorder's 下一步 takes, ms. */
    public static final int minRecordDuration = MIN_DURATION_MS;
    /** The upload recorder's longest recording, s (it sets this from its caller's max_duration). */
    public static int maxDurationSeconds = MAX_DURATION_MS / 1000;
    /** End of the music range before one is chosen, ms. */
    public static final long defaultMusicEndTime = MAX_DURATION_MS;
}
