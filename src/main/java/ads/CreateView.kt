/*
 * Receives the loaded video list bean or a failure message.
 */
package ads

import cn.galvivo.modules.main.model.bean.Create2Bean

interface CreateView {
    fun showSuccessView(bean: Create2Bean)
    fun showFailureView(message: String)
}
