package forwardK2;

/**
 * A listener of the course room that CourseHomePresenter holds and never calls; it has no members.
 */
public interface EmptyCourseRoomListener {
}
