/*
 * Receives either the loaded favorites bean or a failure message.
 */
package ads

import cn.galvivo.modules.main.mvp.contract.MyFavoriteCreateBean

interface CollectionView {
    fun showSuccessView(bean: MyFavoriteCreateBean)
    fun showFailureView(message: String)
}
