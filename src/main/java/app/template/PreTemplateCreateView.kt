/*
 * Receives either the created template data or a failure message.
 */
package app.template

import cn.galvivo.modules.album_new.model.bean.Create2PreTemplateBean

interface PreTemplateCreateView {
    fun showSuccessView(data: Create2PreTemplateBean)

    fun showFailureView(message: String)
}
