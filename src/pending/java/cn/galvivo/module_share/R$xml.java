/*
 * Gives seven xml keys fixed, rising int values, held by a final class with a private constructor
 * so that it only groups constants.
 */
package cn.galvivo.module_share;

public final class R$xml {
    public static final int jz_network_security_config = 2132082698;
    /**
     * The five standalone_badge names are consecutive, 2132082705 through 2132082709. The values
     * 2132082710 and 2132082711 are skipped before util_code_provider_paths.
     */
    public static final int standalone_badge = 2132082705;
    public static final int standalone_badge_gravity_bottom_end = 2132082706;
    public static final int standalone_badge_gravity_bottom_start = 2132082707;
    public static final int standalone_badge_gravity_top_start = 2132082708;
    public static final int standalone_badge_offset = 2132082709;
    public static final int util_code_provider_paths = 2132082712;

    private R$xml() {
    }
}
