package listener;

/**
 * What the course room's viewer lists (CourseBottomViewerAdapter, CourseInteractiveListAdapter) tell
 * their room: a tap on a viewer, and a tap on a viewer's state icon with the viewer's current state.
 */
public interface ViewerActionListener {
    void onViewerClick(int userId);

    void toggleViewerState(int userId, int state);
}
