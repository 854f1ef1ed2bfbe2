// Stand-in for the Tencent IM SDK's custom element (com.tencent.imsdk.v2.V2TIMCustomElem), part of the
// IM replacement (see V2TIMManager): the app's own payload, its description and extension.
package com.tencent.imsdk.v2;

public class V2TIMCustomElem extends V2TIMElem {
    byte[] data;
    String description;
    String extension;

    public V2TIMCustomElem() {
        type = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
