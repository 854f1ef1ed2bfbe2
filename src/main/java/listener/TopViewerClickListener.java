package listener;

/**
 * A tap on the room's viewer avatars (CourseTopViewerAdapter); which avatar is not told.
 */
public interface TopViewerClickListener {
    void onClick();
}
