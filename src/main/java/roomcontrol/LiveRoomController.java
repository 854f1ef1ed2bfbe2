package roomcontrol;

import callback.BooleanCallback;

/**
 * What the course room's lecturer panels (CourseCameraSettingDialog, CourseScreenSettingDialog) ask of
 * their room: leave it, switch and mirror the camera, pause the stream, turn the room between portrait
 * and landscape, the microphone and captions, go back from screen sharing to the camera (pauseForSwitch),
 * and open the chat, the member list, recording and sharing.
 */
public interface LiveRoomController {
    void exitRoom();

    void switchCamera();

    void setMirror(boolean mirror, BooleanCallback callback);

    void setPaused(boolean paused);

    void rotatePortrait();

    void rotateLandscape();

    void setMic(boolean on);

    void setCaptionEnabled(boolean enabled);

    void pauseForSwitch();

    void openChat();

    void openMemberList();

    void openRecord();

    void openShare();
}
