package cn.galvivo.bean;

import cn.galvivo.ormlite.model.User;

/**
 * A shared web page in a feed ("web" target), as ServerHandler.parseOutShare reads it.
 */
public class OutShare implements java.io.Serializable {
    private Integer id;
    private String title;
    private String content;
    private String url;
    private String icon;
    private User user;
    private String shareTo;
    private Integer shareToId;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    /** Where the share goes ("post": a post bar, "quan": the circle), set by the opener of OutShareAdapterActivity. */
    public String getShareTo() {
        return shareTo;
    }

    public void setShareTo(String shareTo) {
        this.shareTo = shareTo;
    }

    /** The id of the post bar the share goes to. */
    public Integer getShareToId() {
        return shareToId;
    }

    public void setShareToId(Integer shareToId) {
        this.shareToId = shareToId;
    }
}
