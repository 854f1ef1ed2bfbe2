/*
 * Upload request for one story source, built from a position, template data, MP4 info, user data
 * and a temp_id. SourceUploadResponse returns an int video_state with a temp_id and error message,
 * and the VIDEO_STATE constants give codes 1 to 3.
 */
package cn.galvivo.modules.story.model.bean;

import cn.galvivo.ormlite.bean.VideoCouldAskRequest;
import cn.galvivo.ormlite.bean.VideoSrcUploadRequest;

public class StorySourceUploadRequest {

    public static final int VIDEO_STATE_NORMAL = 1;
    public static final int VIDEO_STATE_FAIL = 2;
    public static final int VIDEO_STATE_FINISH = 3;

    public String position;
    public VideoCouldAskRequest.Template template_data;
    public VideoSrcUploadRequest.MP4Info mp4_info;
    public VideoCouldAskRequest.UserData user_data;

    public static class SourceUploadResponse {
        public int video_state;
        public String temp_id;
        public String error_msg;
    }

    public String temp_id;
}
