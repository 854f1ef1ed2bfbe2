/*
 * Request body holding atk, token and id strings; toString returns JsonUtil.toJson of the whole
 * object.
 */
package cn.galvivo.modules.course_room.model.post;

import androidx.annotation.NonNull;

import json.JsonUtil;

public class CourseUpdateData {
    public String atk;
    public String token;
    public String id;

    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
