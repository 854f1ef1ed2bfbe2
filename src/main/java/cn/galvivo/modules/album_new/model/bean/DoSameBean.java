/*
 * Holds a target type string, a target that can reference a template item, an audio list, MV and
 * head template items or a background, and the source video's id and author id.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;

import java.util.List;

public class DoSameBean {

    public String target_type;
    public TargetBean target;
    public Video video;

    public static class TargetBean{
        public TemplateListBody.TemplateItem table;
        public List<MusicNetBeanResponse.MusicBean> audios;
        public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mv;
        public ShortFilmTemplateListBean.ShortFilmTemplateItemBean head;
        public SplitBodyBackgroundBean background;
    }

    public static class Video{
        public int video_id;
        public int author_id;
    }
}
