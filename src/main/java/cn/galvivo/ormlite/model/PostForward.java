/*
 * Holds one forwarded post-bar entry built through its setters, with the route kept as a public
 * JSON object. It has no ORMLite annotations, so it is never stored in a table.
 */
package cn.galvivo.ormlite.model;

import org.json.JSONObject;

/**
 * A forwarded post-bar entry ("post_bar" target), as ServerHandler.parsePostForward reads it.
 */
public class PostForward implements java.io.Serializable {
    /**
     * Read and written directly as a field, while the other values are only reachable through
     * setters here.
     */
    public JSONObject route;

    private Integer id;
    private String iconUrl;
    private String text;
    private Integer replyCount;
    private String url;
    private User user;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
