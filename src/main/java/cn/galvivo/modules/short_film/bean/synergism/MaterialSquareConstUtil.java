/*
 * Holds a shared request-code constant for the material square screens.
 */
package cn.galvivo.modules.short_film.bean.synergism;

public class MaterialSquareConstUtil {

    /**
     * 从素材详情页或搜索页返回时使用的请求码
     */
    public static final int DETAIL_OR_SEARCH_REQUEST_CODE = 200;
}
