/*
 * Upload request for a source video. render_version is read from the matting renderer when each
 * instance is created, and callers set the rest.
 */
package cn.galvivo.modules.split_body.bean;

import cn.galvivo.ormlite.bean.VideoSrcUploadRequest;
import cn.galvivo.renderer.renderer.matting.MattingRenderContext;

/**
 * 上传源视频
 */
public class SplitBodySourceUploadRequest {
    public String mp4_path;
    public String temp_id;
    public VideoSrcUploadRequest.MP4Info mp4_info;
    public SplitBodyUserData user_data;
    public String render_version = MattingRenderContext.getRenderVersion();
    public String position;
}
