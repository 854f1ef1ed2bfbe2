package util2;

import cn.galvivo.util.ToastUtil;

/**
 * The app's toasts (ToastUtil) under the name the KTV room settings use.
 */
public class ToastHelper extends ToastUtil {
}
