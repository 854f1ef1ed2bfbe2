/*
 * Builds a VideoSrcUploadRequest from three sources: the temp id and encoding settings from the
 * server's ask response, the video path and HD setting from the ShortFilmJSONManager.INS
 * singleton, and user data from the given CloudVideoParam.
 */
package app.media3;

import cn.galvivo.modules.short_film.bean.CloudVideoParam;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.ormlite.bean.VideoCloudAskResponse;
import cn.galvivo.ormlite.bean.VideoSrcUploadRequest;

public class VideoUploadRequestFactory {

    public CloudVideoParam cloudVideoParam;
    public VideoCloudAskResponse videoCloudAskResponse;

    public VideoUploadRequestFactory(VideoCloudAskResponse videoCloudAskResponse, CloudVideoParam cloudVideoParam) {
        this.videoCloudAskResponse = videoCloudAskResponse;
        this.cloudVideoParam = cloudVideoParam;
    }

    /**
     * Each call builds a new request, but user_data is the same object as the param's, so later
     * edits through either one show in both.
     */
    public VideoSrcUploadRequest buildUploadRequest() {
        VideoSrcUploadRequest request = new VideoSrcUploadRequest();

        request.temp_id = videoCloudAskResponse.temp_id;
        request.mp4_path = ShortFilmJSONManager.INS.getShortFilmVideoPath();

        request.mp4_info = new VideoSrcUploadRequest.MP4Info();
        request.mp4_info.hd = ShortFilmJSONManager.INS.getShortFilmHD();
        request.mp4_info.bit_rate = videoCloudAskResponse.bit_rate;
        request.mp4_info.width_pixel = videoCloudAskResponse.width_pixel;
        request.mp4_info.height_pixel = videoCloudAskResponse.height_pixel;
        request.mp4_info.profile_type = videoCloudAskResponse.profile_type;

        request.user_data = cloudVideoParam.user_data;
        return request;
    }

}
