/*
 * Holds one demo template entry as a serializable data class. Every constructor parameter has a
 * default: empty strings, zeros, false, empty collections or new nested beans. Its toString
 * returns the whole object as JSON through JsonUtil.
 */
package cn.galvivo.modules.album_new.model.bean

import cn.galvivo.bean.MusicNetBeanResponse
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean
import json.JsonUtil
import java.io.Serializable

/**
 * Java serialization of an instance succeeds only if each nested bean type is serializable too.
 */
data class CreatePreTemplateBean(
    var button_text: String = "",
    var desc: String = "",
    var audio_name: String = "",
    var title: String = "",
    var landing_title: String = "",
    var route: Map<*, *> = HashMap<Any, Any>(),
    var head: ShortFilmTemplateListBean.ShortFilmTemplateItemBean = ShortFilmTemplateListBean.ShortFilmTemplateItemBean(),
    var mv: ShortFilmTemplateListBean.ShortFilmTemplateItemBean = ShortFilmTemplateListBean.ShortFilmTemplateItemBean(),
    var audios: List<MusicNetBeanResponse.MusicBean> = emptyList(),
    var table: TemplateListBody.TemplateItem = TemplateListBody.TemplateItem(),
    var background: SplitBodyBackgroundBean = SplitBodyBackgroundBean(),
    var video_info: PreTemplateListResponse.VideoBean = PreTemplateListResponse.VideoBean(),
    var photo: ShortFilmTemplateListBean.ShortFilmTemplateItemBean = ShortFilmTemplateListBean.ShortFilmTemplateItemBean(),
    var collect_status: Int = 0,
    var share_amount: Int = 0,
    var template_vip: Boolean = false,
    var usage_amount: Int = 0,
    var race: String = "",
    var demo_id: Int = 0,
    var classify_name: String = "",
    var theme_name: String = "",
    var tag_name: String = "",
    var tag_url: String = ""

) : Serializable {
    /**
     * Logging or string interpolation shows JSON here, not the data-class default form.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this);
    }
}
