/*
 * Closing-credit text in Chinese and English pairs, with every field defaulting to an empty
 * string.
 */
package cn.galvivo.modules.short_film.bean.local;

import cn.galvivo.bean.BaseBean;

/**
 * 片尾
 */
public class LocalTailJSONBean implements BaseBean {

    // 片尾文字
    public String author_zh = "";
    public String author_en = "";
    public String star_zh = "";
    public String star_en = "";
}
