package cn.galvivo.utilcode.util;

/**
 * The short name the live dialogs use for dp to pixels.
 */
public class a0_2 {

    /** dp to pixels, as DensityUtils.dp2px. */
    public static int a(float dp) {
        return DensityUtils.dp2px(dp);
    }
}
