/*
 * Holds numeric status and progress; STATUS_SUCCESS names status 5 for comparisons.
 */
package cn.galvivo.modules.oldphoto.model.bean;

public class PhotoRepairResBean {

    public static final int STATUS_SUCCESS = 5;

    public int status;
    public int progress;
}
