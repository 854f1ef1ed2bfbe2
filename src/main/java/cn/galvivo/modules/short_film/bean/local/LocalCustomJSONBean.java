package cn.galvivo.modules.short_film.bean.local;

import cn.galvivo.bean.BaseBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;

/**
 * 自定义模板配置的json
 */
public class LocalCustomJSONBean implements BaseBean {

    // 文字视频路径
    public String text_video;
    // 遮罩视频路径
    public String mask_video;
    // 背景视频
    public CloudBgVideo background_video;
}
