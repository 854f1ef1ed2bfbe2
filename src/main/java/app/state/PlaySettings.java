package app.state;

/**
 * Process-wide play state in statics. enabled and visible start true.
 */
public class PlaySettings {

    public static boolean enabled = true;

    public static boolean paused;

    public static boolean visible = true;

    // The feed players' shared mute (AutoPlayView, AutoPlayItemView); they start muted
    public static boolean mute = true;

}
