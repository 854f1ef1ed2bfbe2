/*
 * Draft check result: response and JSON result strings plus a type code, with constants naming the
 * valid, invalid and broken states.
 */
package cn.galvivo.modules.short_film.bean;

public class DraftResponse {
    public static final int VALID = 0; //草稿有效
    public static final int INVALID = 1; //草稿无效
    public static final int BROKEN = 2;//草稿损坏

    public String response;
    public String jsonResult;
    public int type;
}
