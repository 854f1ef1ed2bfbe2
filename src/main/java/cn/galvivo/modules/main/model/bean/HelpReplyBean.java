package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * A page of a help post's replies (GET /postbar/replie/{post_id}/list): the top replies and all
 * replies, each a titled, counted section. No file holds this bean: written from HelpDetailActivity.
 */
public class HelpReplyBean {
    public HelpReplyInfo top_replies;
    public HelpReplyInfo all_replies;

    public static class HelpReplyInfo {
        public String title;
        public int count;
        public List<HelpReplyDetail> replies;
    }

    /** A reply to the post, with its first second-level replies and the page of all of them. */
    public static class HelpReplyDetail {
        public String id;
        public String seq;
        public HelpDetailBean.HelpDetailUser user;
        public String floor;
        public String created_at;
        public String content;
        public boolean liked;
        public int like_count;
        public int reply_count;
        public List<HelpSecondReply> replies;
        public String reply_detail_url;
    }

    /** A reply under a reply; reply_user is the one it answers, if any. */
    public static class HelpSecondReply {
        public String id;
        public String content;
        public HelpDetailBean.HelpDetailUser user;
        public HelpDetailBean.HelpDetailUser reply_user;
    }
}
