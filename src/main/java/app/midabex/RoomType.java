package app.midabex;

public class RoomType {
    /**
     * These are not final, so they can be reassigned; MODE_OFF is 0 by Java default.
     */
    public static int MODE_AUTO = 2;
    public static int MODE_OFF;
    public static int MODE_ON = 1;

    /**
     * What the local user sends in a course room (ImSettings.mode): nothing, the camera, or the
     * screen. A new ImSettings starts as AUDIENCE.
     */
    public static final int AUDIENCE = 0;
    public static final int CAMERA = 1;
    public static final int SCREEN_SHARE = 2;
    /** The screen-share panel's name for the camera mode it switches back to. */
    public static final int NORMAL = CAMERA;
}
