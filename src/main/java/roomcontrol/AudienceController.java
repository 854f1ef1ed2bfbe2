package roomcontrol;

/**
 * What the course room's audience panel (CourseStudentSettingDialog) asks of its room: leave the
 * room, show or hide the danmaku (the room keeps the state in ImSettings.showRedBag before it
 * returns), and open the chat.
 */
public interface AudienceController {
    void exitRoom();

    void toggleDanmaku();

    void openChat();
}
