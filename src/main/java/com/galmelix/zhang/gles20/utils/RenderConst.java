/*
 * Shared rendering constants and settings. These are fixed output sizes, full-screen quad geometry
 * with matching texture coordinates, and the enums that name render, blend, section, crop, filter
 * and text kinds. The non-final statics are global mutable settings.
 */
package com.galmelix.zhang.gles20.utils;

import android.graphics.Rect;

public class RenderConst {
    /**
     * Directory for GLES files, with a trailing slash. Set by MyApplication.onCreate.
     */
    public static String glesDir;

    /**
     * Mutable global flag, on by default.
     */
    public static boolean smoothEnabled = true;

    /**
     * Each Rect is a width by height at the origin; for example sizeLandscape is 852 wide and 480
     * high.
     */
    public static final Rect sizeLandscape = new Rect(0, 0, 852, 480);
    public static final Rect sizeSquare480 = new Rect(0, 0, 480, 480);
    public static final Rect sizeSquare852 = new Rect(0, 0, 852, 852);
    public static final Rect sizeLandscapeAlt = new Rect(0, 0, 852, 480);
    public static final Rect sizePortrait480x852 = new Rect(0, 0, 480, 852);

    public static final Rect size852x640 = new Rect(0, 0, 852, 640);
    public static final Rect size640x852 = new Rect(0, 0, 640, 852);
    public static final Rect size426x480 = new Rect(0, 0, 426, 480);
    public static final Rect size480x426 = new Rect(0, 0, 480, 426);
    public static final Rect size426x640 = new Rect(0, 0, 426, 640);
    public static final Rect size640x426 = new Rect(0, 0, 640, 426);

    /**
     * Mutable grid dimensions, defaulting to 2 by 2.
     */
    public static int gridColumns = 2;
    public static int gridRows = 2;

    /**
     * Covers the full clip range from -1 to 1 in the order top-left, bottom-left, top-right,
     * bottom-right, at z 0.
     */
    public static final float quadVertices[] = {
            -1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f,  1.0f, 0.0f,
            1.0f,  -1.0f, 0.0f
    };

    /**
     * Same vertex order as quadVertices, but spanning -2 to 2, twice the clip range on each axis.
     */
    public static final float overlaidQuadVertices[] = {
            -2.0f, 2.0f, 0.0f,
            -2.0f, -2.0f, 0.0f,
            2.0f,  2.0f, 0.0f,
            2.0f,  -2.0f, 0.0f
    };

    /**
     * Matches the vertex order entry by entry, so the top-left vertex samples texture coordinate
     * (0, 0).
     */
    public static final float quadTexCoords[] = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f,  0.0f,
            1.0f,  1.0f
    };

    /**
     * Swaps the second coordinate of each pair, which flips the image vertically compared with
     * quadTexCoords.
     */
    public static final float mirrorQuadTexCoords[] = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f,  1.0f,
            1.0f,  0.0f
    };

    public static String defaultLabel;

    //渲染类型
    public enum RENDER_TYPE {
        colorful,
        stunning
    }
    //融合
    public enum FusionType{
        //普通
        alpha,
        //叠加
        add,
        //滤色
        screen,
        //正片叠底
        multiply,
        //混合
        overlay,
        resizeAlpha,
        resizeAlphaBlur
    }

    //段内元素
    public enum SECTION_TYPE {
        //封面
        cover,
        //框
        frame,
        //普通
        normal,
        //文字
        text
    }

    //图片摆放
    public enum CROP_TYPE {
        //正方形
        squre,
        //长方形 16:9
        rect169,
        //长方形 9:16
        rect916,
        //4:3
        rect43,
        //3:4
        rect34,
        //8:9
        rect89,
        //9:8
        rect98,
        //2:3
        rect23,
        //3:2
        rect32,
        //无限制
        none
    }

    //加的滤镜的种类
    public enum FILTER_ID{
        Origin,
        Hudson,
        Earlybird,
        Hefe,
        Sutro,
        Brannan,
        Valencia,
        NashVille,
        Lomo,
        Inkwell,
        Xproll
    }

    //文字类型
    public enum TextType{
        fullscreen,
        partscreen,
        normal
    }
}
