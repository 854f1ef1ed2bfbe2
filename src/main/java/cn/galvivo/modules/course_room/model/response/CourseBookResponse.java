/*
 * Response carrying only an untyped route Map, with keys and values unchecked; toString returns
 * JsonUtil.toJson of the object.
 */
package cn.galvivo.modules.course_room.model.response;

import androidx.annotation.NonNull;

import json.JsonUtil;

import java.util.Map;

public class CourseBookResponse {

    public Map route;

    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
