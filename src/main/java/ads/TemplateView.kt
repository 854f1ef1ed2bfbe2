/*
 * Receives the theme template bean, or a failure message that may be null.
 */
package ads

import cn.galvivo.modules.main.model.bean.CreateThemeTemplateBean

interface TemplateView {
    fun showSuccessView(bean: CreateThemeTemplateBean)
    fun showFailureView(message: String?)
}
