// Stand-in for the Tencent IM SDK v1 file element (com.tencent.TIMFileElem), over the IM replacement
// (com.tencent.imsdk.v2, see V2TIMManager): the sender's file and its name. The server stand-in keeps
// no file (see V2TIMFileElem).
package com.tencent;

public class TIMFileElem extends TIMElem {
    private String path;
    private String fileName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.File;
    }
}
