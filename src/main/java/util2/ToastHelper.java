package util2;

import cn.galvivo.util.ToastUtil;

/**
 * The app's toasts (ToastUtil) under the name the KTV room settings use. No file holds this
 * class; written from its callers.
 */
public class ToastHelper extends ToastUtil {
}
