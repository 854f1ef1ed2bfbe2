/*
 * Holds six public static final int constants, no instances or methods; values rise with names,
 * 2132082705 through 2132082709 consecutively, then 2132082712.
 */
package cn.galvivo.permission;

public final class R$xml {
    private R$xml() {
    }

    public static final int standalone_badge = 2132082705;

    public static final int standalone_badge_gravity_bottom_end = 2132082706;

    public static final int standalone_badge_gravity_bottom_start = 2132082707;

    public static final int standalone_badge_gravity_top_start = 2132082708;

    public static final int standalone_badge_offset = 2132082709;

    public static final int util_code_provider_paths = 2132082712;
}
