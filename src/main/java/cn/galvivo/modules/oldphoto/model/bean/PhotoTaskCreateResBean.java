/*
 * Gson maps the response key task_id onto the int field taskId.
 */
package cn.galvivo.modules.oldphoto.model.bean;

import com.google.gson.annotations.SerializedName;

public class PhotoTaskCreateResBean {

    @SerializedName("task_id")
    public int taskId;
}
