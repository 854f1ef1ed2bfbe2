package cn.galvivo.modules.story.model.bean;

import java.util.Map;

import cn.galvivo.ormlite.model.User;

/**
 * One story video of the recommend feed and of a story's video list: its title, cover, like count,
 * the count shown beside its author, its seq (the list's paging cursor) and the route a tap opens.
 */
public class Video {

    private int id;
    private int seq;
    private String title;
    private String logo_url;
    private int like_count;
    private int count;
    private Map<?, ?> route;
    private User user;

    public int getId() {
        return id;
    }

    public int getSeq() {
        return seq;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public int getLike_count() {
        return like_count;
    }

    public int getCount() {
        return count;
    }

    public Map<?, ?> getRoute() {
        return route;
    }

    public User getUser() {
        return user;
    }
}
