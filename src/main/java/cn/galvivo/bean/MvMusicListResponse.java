package cn.galvivo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The MV music lists the server answers (/audio_v2/mv/list, /audio_v2/mv/{cat_id}/list, /audio_v2/mv/fq):
 * the songs and, on the first page of the main list, the MV music categories. Field names are the server's
 * JSON keys.
 */
public class MvMusicListResponse implements Serializable {
    public List<MusicNetBeanResponse.MusicBean> mv_list;
    public List<MusicNetBeanResponse.MusicCat> cats;
}
