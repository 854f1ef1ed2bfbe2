package cn.galvivo.modules.im.model.bean;

import android.view.View;

import com.tencent.imsdk.v2.V2TIMMessage;

import cn.galvivo.modules.im.model.msessage.CustomMessage;
import cn.galvivo.modules.im.ui.activity.RedBagDetailActivity;

/**
 * The tap on a red packet in a group chat: the packet's message becomes the one last tapped (whose
 * state RedBagDetailActivity marks, its local number, once the packet is opened) and the packet's
 * page opens, where it is opened.
 */
public class RedBagTouchListener implements View.OnClickListener {
    public static V2TIMMessage selectMessage;

    private final CustomMessage.RedBag redBag;
    private final V2TIMMessage message;

    public RedBagTouchListener(CustomMessage.RedBag redBag, V2TIMMessage message) {
        this.redBag = redBag;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        selectMessage = message;
        RedBagResponse detail = new RedBagResponse();
        detail.code = redBag.code;
        detail.red_desc = redBag.red_desc;
        detail.background_type = redBag.background_type;
        RedBagDetailActivity.showActivity(v.getContext(), detail, message.getGroupID(), redBag.code, false, false);
    }
}
