/*
 * Carries a box reply: the diamond balance and error text as strings, box items that reuse
 * GiftInfos.GiftItem, wealth info and an optional dialog.
 */
package cn.galvivo.modules.live_trtc.bean;

import json.JsonUtil;

import java.util.List;

public class BoxResponseBody {

    public String diamond_count;

    public String error_msg;
    public List<GiftInfos.GiftItem> box_list;
    public GiftWallWealthInfo wealth_info;

    public LiveDialogBean dialog;

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
