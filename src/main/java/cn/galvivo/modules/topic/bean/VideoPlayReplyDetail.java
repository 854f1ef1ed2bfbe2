package cn.galvivo.modules.topic.bean;

import java.util.List;

/**
 * One reply section with a title, a count held as a string, and top-level replies.
 */
public class VideoPlayReplyDetail {
    public String title;
    public String count;
    public List<VideoPlayFirstReplyBean> replies;
}
