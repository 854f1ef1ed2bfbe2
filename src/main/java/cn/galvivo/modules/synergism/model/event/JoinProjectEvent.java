package cn.galvivo.modules.synergism.model.event;

/**
 * Posted on the event bus when the signed-in user joins a cooperation project
 * (CooperateDetailActivity, MaterialProjectListActivity post {@code new JoinProjectEvent("", 1)});
 * action 1 means joined.
 */
public class JoinProjectEvent {
    public final String msg;
    public final int action;

    public JoinProjectEvent(String msg, int action) {
        this.msg = msg;
        this.action = action;
    }

    public String getMsg() {
        return msg;
    }

    public int getAction() {
        return action;
    }
}
