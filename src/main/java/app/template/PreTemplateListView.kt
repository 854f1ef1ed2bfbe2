/*
 * Receives a template list response, or an error signal without details.
 */
package app.template

import cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse

interface PreTemplateListView {
    fun showSuccessView(response: PreTemplateListResponse)

    fun showErrorView()
}
