package app.midabex;

/**
 * The course room's local state, one per process: what the local user sends (mode, a RoomType
 * value) and which camera (level 0 the front one, else the back one).
 */
public class ImSettings {

    private static final ImSettings INSTANCE = new ImSettings();

    public int mode = RoomType.AUDIENCE;
    public int level;
    /** Whether the room shows the danmaku (the audience panel's 开启弹幕/关闭弹幕). */
    public boolean showRedBag;

    public static ImSettings getInstance() {
        return INSTANCE;
    }
}
