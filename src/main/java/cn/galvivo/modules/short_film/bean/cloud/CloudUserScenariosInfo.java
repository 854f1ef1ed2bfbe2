/*
 * Shot configuration the user picks when generating a video: the scenario list, volumes for video
 * and recorded audio, dubbing records, mv effects, and a further audios list.
 */
package cn.galvivo.modules.short_film.bean.cloud;

import java.util.List;

/**
 * 生成视频时，用户选择镜头的配置
 */

public class CloudUserScenariosInfo {

    public List<CloudScenariosInfo> scenarios;

    /**
     * 设置视频素材的音量
     */
    public float video_volume;

    /**
     * 设置音频素材的音量
     */
    public float record_volume;

    /**
     * （配音）音频素材列表
     */
    public List<CloudAudioInfo> records;

    /**
     * 调整各种音效，和特效等
     */
    public CloudMVInfo mv;

    public List<CloudAudioInfo> audios;
}
