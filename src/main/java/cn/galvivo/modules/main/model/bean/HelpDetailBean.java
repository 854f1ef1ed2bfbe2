package cn.galvivo.modules.main.model.bean;

import java.util.List;

import cn.galvivo.modules.im.model.bean.SimpleUser;

/**
 * A help post or a group announcement as its detail page shows it (GET /v1/group/{announce_id}/announce):
 * its author, title, text, photos, time and reads, and the asker's role (0 the owner of the group: may
 * delete it); for a help post, whether the asker wrote it (owner). No file holds this bean: written from
 * GroupAnnounceDetailActivity, HelpDetailActivity and HelpDetailHeaderView.
 */
public class HelpDetailBean {
    public String id;
    public int role;
    public SimpleUser user;
    public String title;
    public String desc;
    public List<String> images;
    public String time;
    public String pv_count;
    public boolean owner;

    /** A reply's writer on a help post's page, with the tag shown by the name (the post's asker). */
    public static class HelpDetailUser extends SimpleUser {
        public String tag;
    }
}
