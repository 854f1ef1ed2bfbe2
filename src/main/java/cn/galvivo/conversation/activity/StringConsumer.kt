/*
 * Shows each error string from the view model as a short toast.
 */
package cn.galvivo.conversation.activity

import androidx.lifecycle.Observer
import cn.galvivo.util.ToastUtil

object StringConsumer : Observer<String?> {
    override fun onChanged(value: String?) {
        ToastUtil.showShortToast(value)
    }
}
