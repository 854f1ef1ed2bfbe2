package cn.galvivo.util

/**
 * Shows this text as a short toast (MaterialSelectActivity's `"...".toast()`). No file holds this
 * extension: written from its callers, over ToastUtils2.
 */
fun String.toast() {
    ToastUtils2.showShortToast(this)
}
