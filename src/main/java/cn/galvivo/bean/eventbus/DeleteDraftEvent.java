package cn.galvivo.bean.eventbus;

/**
 * Posted when a draft is deleted (the short-film editor's deleteDraft, a work's menu), so lists of
 * drafts can refresh.
 */
public class DeleteDraftEvent {
    private final String msg;

    public DeleteDraftEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
