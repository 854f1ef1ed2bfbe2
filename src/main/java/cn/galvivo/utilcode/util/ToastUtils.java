package cn.galvivo.utilcode.util;

/**
 * The toasts under the utility library's name (the web page's save handlers show theirs through
 * it): cn.galvivo.util.ToastUtils2's, which it extends. No file holds this class.
 */
public class ToastUtils extends cn.galvivo.util.ToastUtils2 {
}
