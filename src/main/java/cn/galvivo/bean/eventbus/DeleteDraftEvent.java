package cn.galvivo.bean.eventbus;

/**
 * Posted when a draft is deleted (the short-film editor's deleteDraft, a work's menu), so lists of
 * drafts can refresh. No file holds this class: written from its callers, which post it with a
 * message ("" so far).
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
