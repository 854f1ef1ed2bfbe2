// Stand-in for the Tencent IM SDK's emoji/face element (com.tencent.imsdk.v2.V2TIMFaceElem), part of the
// IM replacement (see V2TIMManager): the face's index and optional data.
package com.tencent.imsdk.v2;

public class V2TIMFaceElem extends V2TIMElem {
    int index;
    byte[] data;

    public V2TIMFaceElem() {
        type = V2TIMMessage.V2TIM_ELEM_TYPE_FACE;
    }

    public int getIndex() {
        return index;
    }

    /** The newer chat's text message sets the face's index after making the element. */
    public void setIndex(int index) {
        this.index = index;
    }

    public byte[] getData() {
        return data;
    }
}
