/*
 * Decides whether a Video may be used for a make-as action, showing a toast and returning false
 * when it may not.
 */
package cn.galvivo.handler;

import android.content.Context;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.ToastUtil;

public enum MakeHandler {
    INS;

    /**
     * Rejects a null renderer, a renderer above PathConsts.RENDERER_VERSION, with a toast asking
     * for a newer version, or a denyReference of true when ignoreRef is true. For example,
     * renderer 3 with RENDERER_VERSION 2 fails. Any exception, such as a null video, shows the
     * failure toast.
     */
    public boolean canMakeAs(Context context, Video video, boolean ignoreRef) {
        try {
            if (video.getRenderer() == null) {
                ToastUtil.show(context, MyApplication.getResString(R.string.fail));
            } else if (video.getRenderer() > PathConsts.RENDERER_VERSION) {
                ToastUtil.show(context, MyApplication.getResString(R.string.need_new_version_1));
            } else if (ignoreRef && video.getDenyReference() != null && video.getDenyReference()) {
                ToastUtil.show(context, MyApplication.getResString(R.string.fail));
            } else {
                return true;
            }
        } catch (Exception ex) {
            ToastUtil.show(context, MyApplication.getResString(R.string.fail));
            ex.printStackTrace();
        }
        return false;
    }
}
