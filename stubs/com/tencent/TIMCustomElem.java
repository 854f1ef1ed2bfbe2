// Stand-in for the Tencent IM SDK v1 custom element (com.tencent.TIMCustomElem), over the IM replacement
// (com.tencent.imsdk.v2, see V2TIMManager): the app's own payload and its description.
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private byte[] data;
    private String desc;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }
}
