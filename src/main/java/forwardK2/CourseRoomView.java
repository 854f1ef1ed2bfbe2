package forwardK2;

import cn.galvivo.modules.course_room.model.response.CourseActiveListResponse;
import cn.galvivo.modules.course_room.model.response.CourseMembersResponse;
import cn.galvivo.modules.song_room.model.bean.User;

/**
 * The course room screen as CourseHomePresenter reports to it.
 */
public interface CourseRoomView {

    void onVideoAvailable(String userId, boolean available);

    void onSpeedUpdate(String quality, String upLoss, String downLoss, String rtt);

    void onLocalStreamSize(int width, int height);

    void onRemoteStreamSize(int width, int height);

    void onStopInteractiveSuccess();

    void onRandomInteractive(int userId);

    /** A page of the room's members; isFirstPage replaces the list, else the page is appended. */
    void onRefreshViewerList(int page, boolean isFirstPage, CourseMembersResponse members);

    void refreshInteractiveList(int page, CourseActiveListResponse list);

    void showInteractiveStudentWindow(User user);

    void showUserCardDialog(User user);

    void followStatusChanged(int userId, boolean followed);
}
