package cn.galvivo.modules.main.model.bean;

import java.util.List;

import cn.galvivo.modules.album_new.model.bean.CloudAskRequest;
import cn.galvivo.modules.album_new.model.bean.SubTitleColorBody;
import cn.galvivo.modules.album_new.model.bean.SubTitleEffectBody;
import cn.galvivo.modules.album_new.model.bean.SubTitleTypeFaceBody;
import cn.galvivo.modules.album_new.model.bean.TemplateListBody;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudAudioInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudScenariosInfo;

/**
 * A work's cloud config: what VideoCloudUtil builds from an album's or a film's local cache to
 * keep in the cloud, and reads back.
 */
public class CloudVideoConfig {

    /** What album and film configs share: their music, recordings, MV and volumes. */
    public static class ConfigParam {
        public List<CloudAudioInfo> audios;
        public List<CloudAudioInfo> records;
        public CloudAskRequest.MVConfig mv;
        public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mv_data;
        public float record_volume;
        public float video_volume;
    }

    /** An album: its title, tail, photo/video/subtitle segments and the templates it used. */
    public static class AlbumConfigParam extends ConfigParam {
        public CloudAskRequest.Header header;
        public CloudAskRequest.Tail tail;
        public List<CloudAskRequest.Photo> segments;
        public boolean original_sound;
        public int video_text_style;
        public TemplateListBody.TemplateItem template_data;
        public SubTitleEffectBody.SubTitleEffectItem style_data;
        public SubTitleTypeFaceBody.SubTitleTypeFace font_data;
        public SubTitleColorBody.SubTitleColor color_data;
    }

    /** A short film: its scenarios, each of the kind its "type" names. */
    public static class FilmConfigParam extends ConfigParam {
        public List<CloudScenariosInfo> scenarios;
    }

    /**
     * A work's whole cloud config file as DownloadLocalAndDraftPresenter reads it back: the work's
     * codes and server fields, its album or film param (set from the "param" object by its
     * "type") and the resource files it uses.
     */
    public static class DetailConfig {
        public String type;
        public String code;
        public String old_code;
        public int duration;
        public String video_id;
        public String temp_id;
        public Integer template_id;
        public String storage;
        public Boolean uploaded;
        public ConfigParam param;
        public List<FileCloudBean> resource;
    }
}
