package cn.galvivo.modules.im.model.bean;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * The tap on a red packet in a group chat. No file holds this class; written with the member the
 * build's callers use: the red packet message last tapped, whose state RedBagDetailActivity marks
 * (its local number) once the packet is opened.
 */
public class RedBagTouchListener {
    public static V2TIMMessage selectMessage;
}
