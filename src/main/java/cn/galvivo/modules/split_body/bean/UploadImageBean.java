/*
 * Parameters for an image upload, all strings, including the template id.
 */
package cn.galvivo.modules.split_body.bean;

/**
 * 上传图片需要参数
 */
public class UploadImageBean {

    public String type;
    public String photo_etag;
    public String photo_path;
    public String storage;
    public String template_id;

}
