package cn.galvivo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One message of a finished live's barrage file (the room's chat as the IM service keeps it), read
 * by the playback page (LivePlayBackActivity) and its BarrageMessagePresenter: when it was sent
 * (MsgTime, seconds on the clock of the live's start_at), who sent it (From_Account) and its
 * bodies (MsgBody: a text, TIMTextElem, or the server's custom message {userAction, actionParam},
 * TIMCustomElem).
 */
public class BarrageBean implements Serializable {
    public int MsgTime;
    public FromAccount From_Account;
    public List<MsgBody> MsgBody;

    /** The sender: user id and name. */
    public static class FromAccount implements Serializable {
        public String id;
        public String name;
    }

    public static class MsgBody implements Serializable {
        public String MsgType;
        public MsgContent MsgContent;
    }

    /** Text: a text body's words; Data: a custom body's JSON. */
    public static class MsgContent implements Serializable {
        public String Text;
        public String Data;
    }
}
