/*
 * Serializable crop-info bean of four public int fields, each defaulting to zero.
 */
package cn.galvivo.modules.short_film.bean;

import cn.galvivo.bean.BaseBean;

import java.io.Serializable;

/**
 * 裁剪信息
 */
public class Rect implements BaseBean, Serializable {
    public int x;
    public int y;
    public int w;
    public int h;
}
