/*
 * Receives the loaded themes bean or a non-null failure message.
 */
package ads

import cn.galvivo.modules.main.model.bean.CreateThemesBean

interface ThemesView {
    fun showSuccessView(bean: CreateThemesBean)
    fun showFailureView(message: String)
}
