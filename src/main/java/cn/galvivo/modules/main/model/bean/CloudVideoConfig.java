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

    // What the cloud upload queue (LocalAndDraftUploadPresenter) registers for a work (POST
    // /v1/cloud/upload/work): its ids, name, kind, cover, mp4 and the config file it uploaded.
    public String work_id;
    public String name;
    public String kind;
    public String type;
    public String logo_path;
    public String logo_etag;
    public String mp4_path;
    public String mp4_etag;
    public Integer mp4_width;
    public Integer mp4_height;
    public String config_path;
    public String config_etag;
    public String storage;
    public String video_id;
    public String temp_id;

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
        // Written by the upload queue into the config file
        public String version;
        public String device_name;
        public String device_type;
        public String device_os;
        public String app_version;
    }
}
