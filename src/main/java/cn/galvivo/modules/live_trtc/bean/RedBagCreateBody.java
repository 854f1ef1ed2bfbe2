/*
 * Groups a code, a ts string and a LiveDialogBean dialog for red bag creation; toString renders it
 * through JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean;

import json.JsonUtil;

public class RedBagCreateBody {
    public String code;
    public String ts;
    public LiveDialogBean dialog;

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
