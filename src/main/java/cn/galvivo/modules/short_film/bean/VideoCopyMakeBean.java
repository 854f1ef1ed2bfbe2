/*
 * Wraps template data that holds a head template, an mv template and a list of music beans, each
 * in its parsed bean type.
 */
package cn.galvivo.modules.short_film.bean;

import cn.galvivo.bean.MusicNetBeanResponse;

import java.util.List;

public class VideoCopyMakeBean {

    public TemplateData template_data;

    public static class TemplateData {
        public ShortFilmTemplateListBean.ShortFilmTemplateItemBean head;
        public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mv;
        public List<MusicNetBeanResponse.MusicBean> audios;
    }
}
