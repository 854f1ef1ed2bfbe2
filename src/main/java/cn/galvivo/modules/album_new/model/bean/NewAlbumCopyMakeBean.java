/*
 * Wraps one TemplateData, which bundles an MV template item, a table template item and a list of
 * music items, as a single payload.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;

import java.util.List;

public class NewAlbumCopyMakeBean {

    public TemplateData template_data;

    public static class TemplateData {

        public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mv;
        public TemplateListBody.TemplateItem table;

        public List<MusicNetBeanResponse.MusicBean> audios;

    }

}
