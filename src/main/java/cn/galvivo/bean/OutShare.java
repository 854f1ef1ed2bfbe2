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
}
