/*
 * Folded replies section: a title, a description link and its top-level replies.
 */
package cn.galvivo.modules.topic.bean;

import java.util.List;

public class VideoPlayFolderReplay {

    public String title;
    public String desc_url;
    public List<VideoPlayFirstReplyBean> replies;
}
