package ads

import cn.galvivo.modules.main.model.bean.Create2Bean

interface CreateView {
    /**
     * The success bean may be null, so implementations must null-check it.
     */
    fun showSuccessView(bean: Create2Bean?)
    fun showFailureView(message: String)
}
