package cn.galvivo.modules.main.model.bean;

/**
 * The body of POST /v1/feedback/create (ApiService.createFeedback; the KTV room settings' 反馈):
 * the kind of the first message ("text") with its content, extra and storage, as the feedback
 * thread keeps a message. The answer is the route to the feedback page.
 */
public class FeedbackCreateRequest {
    public String kind;
    public String content;
    public String extra;
    public String storage;

    public FeedbackCreateRequest(String kind, String content, String extra, String storage) {
        this.kind = kind;
        this.content = content;
        this.extra = extra;
        this.storage = storage;
    }
}
