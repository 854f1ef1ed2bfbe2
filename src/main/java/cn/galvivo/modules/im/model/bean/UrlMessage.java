package cn.galvivo.modules.im.model.bean;

/**
 * A link message of the chat: its text and the page it opens.
 */
public class UrlMessage {
    private String content;
    private String page;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
