// Stand-in for the Tencent IM SDK v1 element kinds (com.tencent.TIMElemType), over the IM replacement
// (com.tencent.imsdk.v2, see V2TIMManager).
package com.tencent;

public enum TIMElemType {
    Text, Face, Image, Custom, Invalid, Sound, File
}
