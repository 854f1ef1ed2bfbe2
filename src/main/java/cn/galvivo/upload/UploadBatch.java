/*
 * Holds per-batch upload and failure counters, a session id taken from DisplayUtils.getDisplayInfo
 * at construction, and an id-to-file map.
 */
package cn.galvivo.upload;

import cn.galvivo.bean.UploadFile;

import android.util.ArrayMap;

import app.util2.DisplayUtils;

public class UploadBatch {
    public int uploadedCount = 0;
    public int failedCount = 0;

    public String sessionId = DisplayUtils.getDisplayInfo();
    public ArrayMap<Integer, UploadFile> filesById = new ArrayMap<>();
    public UploadBatch() {
    }

}
