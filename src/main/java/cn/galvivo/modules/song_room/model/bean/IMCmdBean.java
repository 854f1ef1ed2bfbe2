/*
 * Plain data types for IM command messages. The outer bean carries an action code, a parameter
 * string and a receiver id, and its nested classes hold payloads such as a mic time limit, the
 * inviter, anchor and on-mic users, chorus users with an expiry, and viewer comments with tags.
 */
package cn.galvivo.modules.song_room.model.bean;

import java.util.List;

public class IMCmdBean {
    public int userAction;
    public String actionParam;
    public String receiveId;

    @Override
    public String toString() {
        return "CmdBean(userAction=" + userAction + ",actionParam=$actionParam" + actionParam + ",receiveId=$receiveId" + receiveId+ ")";
    }

    public static class MicLimitTimeBean {
        public long expire;
    }

    public static class SpeechAndMicListBean {
        public User inviter;
        public User anchor;
        public List<User> uppers;

    }

    public static class ChorusInfo {
        public List<User> uppers;
        public long expire;
    }

    public static class ViewerComment {
        public String text;
        public int tag;
        public String user_name_color;
        public List<String> tags;
    }
}
