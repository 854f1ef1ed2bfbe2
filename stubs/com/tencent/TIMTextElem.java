// Stand-in for the Tencent IM SDK v1 text element (com.tencent.TIMTextElem), over the IM replacement
// (com.tencent.imsdk.v2, see V2TIMManager).
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Text;
    }
}
