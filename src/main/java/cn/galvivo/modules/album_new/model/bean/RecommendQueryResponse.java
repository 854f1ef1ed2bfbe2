/*
 * Response with a task state, message and result string, plus lists of template, music and MV
 * template items.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;

import java.util.ArrayList;

public class RecommendQueryResponse {
    public ArrayList<TemplateListBody.TemplateItem> templates;
    public ArrayList<MusicNetBeanResponse.MusicBean> music_list;
    public ArrayList<ShortFilmTemplateListBean.ShortFilmTemplateItemBean> mv_templates;

    public String result;
    public int task_state;
    public String task_msg;
}
