/*
 * Response body whose only content is a template tip's kind string.
 */
package cn.galvivo.modules.album_new.model.bean;

public class TemplateTipResponse {

    public String kind;

}
