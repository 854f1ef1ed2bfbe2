/*
 * List row that pairs an int type with a MediaInfo and a date string; toString renders the row as
 * JSON.
 */
package cn.galvivo.module_publish.model.bean;

import androidx.annotation.NonNull;

import app.util2.JsonUtils;

/**
 * 分类日期Item
 */
public class VideoDataItem {

    public int type;
    public MediaInfo mediaInfo;
    public String date;

    public VideoDataItem() {
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
