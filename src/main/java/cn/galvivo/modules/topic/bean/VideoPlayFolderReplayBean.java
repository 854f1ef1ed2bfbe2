/*
 * Wrapper holding the folded replies section.
 */
package cn.galvivo.modules.topic.bean;

public class VideoPlayFolderReplayBean {

    public VideoPlayFolderReplay folder_replies;
}
