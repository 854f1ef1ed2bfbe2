package cn.galvivo.utilcode.util;

/**
 * dp/px conversion under the name the live beauty settings use: DensityUtils' conversion.
 */
public class DensityUtils2 {

    /** dp to pixels, as DensityUtils.dp2px. */
    public static int dp2px(float dp) {
        return DensityUtils.dp2px(dp);
    }
}
