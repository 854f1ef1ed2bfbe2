package cn.galvivo.im.been;

/**
 * A web page shared into the chat (a custom_url_message): its description and address.
 */
public class UrlContent {
    private String description;
    private String url;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
