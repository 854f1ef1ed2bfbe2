/*
 * Pairs a source-upload request with its nested response. The request bundles user data, template
 * data, MP4 info, a temp_id and a position. The response echoes a temp_id and reports video_state,
 * which takes the three integer constants declared here, together with an error_msg.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.ormlite.bean.VideoSrcUploadRequest;

public class SourceUploadRequest {
    public CloudAskRequest.UserData user_data;
    public CloudAskRequest.TemplateData template_data;
    public VideoSrcUploadRequest.MP4Info mp4_info;
    public String temp_id;
    public String position;

    public static final int VIDEO_STATE_NORMAL = 1;//视频状态正常
    public static final int VIDEO_STATE_FAIL = 2;
    public static final int VIDEO_STATE_FINISH = 3;

    /**
     * Nested as a static class, so it needs no request instance and can read the outer VIDEO_STATE
     * constants directly. Its temp_id lets a response be matched to the request that carried the
     * same id.
     */
    public static class SourceUploadResponse {
        public String temp_id;
        /**
         * @see  VIDEO_STATE_NORMAL
         * @see VIDEO_STATE_FAIL
         * @see VIDEO_STATE_FINISH
         */
        public int video_state;
        public String error_msg;
    }
}
