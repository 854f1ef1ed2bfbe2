// Stand-in for the Tencent IM SDK v1 face (emoji) element (com.tencent.TIMFaceElem), over the IM
// replacement (com.tencent.imsdk.v2, see V2TIMManager).
package com.tencent;

public class TIMFaceElem extends TIMElem {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Face;
    }
}
