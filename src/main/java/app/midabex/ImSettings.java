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
    /**
     * The lecturer's panels (CourseCameraSettingDialog, CourseScreenSettingDialog), which share them: allowChat
     * whether the stream is paused, allowGift the orientation toggle (true: the last turn asked was
     * rotatePortrait), allowSvga whether the local view is mirrored, showNotice whether captions show,
     * showEnter whether the microphone is on.
     */
    public boolean allowChat;
    public boolean allowGift;
    public boolean allowSvga;
    public boolean showNotice;
    public boolean showEnter = true;

    public static ImSettings getInstance() {
        return INSTANCE;
    }
}
