package app.midabex;

/**
 * The course room's local state, one per process: what the local user sends (mode, a RoomType
 * value) and which camera (level 0 the front one, else the back one).
 */
public class ImSettings {

    private static final ImSettings INSTANCE = new ImSettings();

    public int mode = RoomType.AUDIENCE;
    public int level;

    public static ImSettings getInstance() {
        return INSTANCE;
    }
}
