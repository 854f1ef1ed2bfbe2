package app.midabex;

public class RoomType {
    /**
     * These are not final, so they can be reassigned; MODE_OFF is 0 by Java default.
     */
    public static int MODE_AUTO = 2;
    public static int MODE_OFF;
    public static int MODE_ON = 1;
}
