/*
 * Editing state of a short film: scenario animations, added audio and records, volume and mute
 * settings, source video path and duration, and an optional MV with its path, music, template,
 * JSON value, etag, cloud code and availability.
 */
package cn.galvivo.modules.short_film.bean;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.renderer.library.json.JsonValue;

import java.util.List;

public class ShortFilmJSONBean {

    public String logoPath;//片尾logo
    public List<LocalScenariosJSONBean> scenarios;//场景动画数据
    public float recordVolume = 0.5f;//配音音量
    public float videoVolume = 0.5f;//原声音量
    public boolean isOriginalMute = false;//原视频静音状态
    public List<LocalAudioJSONBean> audios;//添加的音频
    public List<RecordBean> records;
    public int videoDuration;//视频时长
    public String videoPath;
    /**
     * hasMv and isMvAvailable are separate flags, both starting false, and neither is tied by this
     * class to whether the mv fields below are set.
     */
    public boolean hasMv = false;//预览是否有mv
    public String mvPath;
    public MusicNetBeanResponse.MusicBean mvMusicBean;
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mvTemplate;
    public JsonValue mv;
    public String mvEtag;
    public String mvCloudCode;
    public boolean isMvAvailable;//模板是否可用
    public String mvAlertMsg = "";
    public int hd = 10;

}
