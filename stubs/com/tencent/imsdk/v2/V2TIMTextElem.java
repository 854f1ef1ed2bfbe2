// Stand-in for the Tencent IM SDK's text element (com.tencent.imsdk.v2.V2TIMTextElem), part of the IM
// replacement (see V2TIMManager).
package com.tencent.imsdk.v2;

public class V2TIMTextElem extends V2TIMElem {
    String text;

    public V2TIMTextElem() {
        type = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
