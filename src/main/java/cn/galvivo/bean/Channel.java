/*
 * Holds a channel's id, name, icon path and etag, kind and feed list, each filled through its own
 * setter. The class declares no getters.
 */
package cn.galvivo.bean;

import java.util.List;

/**
 * A channel with its feed, as ServerHandler.parseChannel reads it.
 */
public class Channel implements java.io.Serializable {
    private Integer id;
    private String name;
    private String iconPath;
    private String iconEtag;
    private String kind;
    /**
     * A raw List, so the element type of the feeds is not fixed here and any objects may be
     * stored.
     */
    private List feeds;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setIconEtag(String iconEtag) {
        this.iconEtag = iconEtag;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setFeeds(List feeds) {
        this.feeds = feeds;
    }
}
