/*
 * Keeps a singleton flag for a showing float window. checkFloatWindowState shows a short toast
 * when the flag is set and returns it, so callers can refuse entry.
 */
package cn.galvivo.modules.short_film.manager;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.ToastUtil;

public enum ShowActivityCheckManger {

    INS;

    public boolean mIsFloatWindowShowing = false;

    public boolean checkFloatWindowState() {
        if (mIsFloatWindowShowing) {
            ToastUtil.showShortToast(MyApplication.getAppContext(), "您有作品正在生成，暂无法进入");
        }
        return mIsFloatWindowShowing;
    }
}
