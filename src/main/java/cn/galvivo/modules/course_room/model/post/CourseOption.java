/*
 * Request body pairing an option string with an int action; toString returns JsonUtil.toJson of
 * the object.
 */
package cn.galvivo.modules.course_room.model.post;

import androidx.annotation.NonNull;

import json.JsonUtil;

public class CourseOption {
    public String option;
    public int action;

    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
