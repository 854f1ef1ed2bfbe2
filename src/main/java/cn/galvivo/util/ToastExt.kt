package cn.galvivo.util

/**
 * Shows this text as a short toast (MaterialSelectActivity's `"...".toast()`).
 */
fun String.toast() {
    ToastUtils2.showShortToast(this)
}
