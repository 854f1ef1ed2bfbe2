package cn.galvivo.utilcode.util;

/**
 * The short name the live dialogs use for dp to pixels (no file holds this class; written from
 * its callers, as a_2 is).
 */
public class a0_2 {

    /** dp to pixels, as DensityUtils.dp2px. */
    public static int a(float dp) {
        return DensityUtils.dp2px(dp);
    }
}
