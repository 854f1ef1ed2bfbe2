/*
 * Result of an image upload: an integer state plus the photo's URL, path and other string fields.
 */
package cn.galvivo.modules.split_body.bean;

/**
 * 上传图片结果
 */
public class SplitBodyUploadImgResponse {

    public int state; //上传状态

    public String photo_url;
    public String md5;
    public String photo_path;
    public String kind;
    public String temp_id;
}
