/*
 * Response with a success value, a logo URL and a ui_type value.
 */
package cn.galvivo.modules.album_new.model.bean;

/**
 *  快速成片  封面  返回
 */
public class QuickCreateLogoResponse {
    public int success;
    public String logo_url;
    public int ui_type;

}
