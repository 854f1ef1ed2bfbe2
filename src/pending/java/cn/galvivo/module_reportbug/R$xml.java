/*
 * Holds seven int constants in a final, non-instantiable class. The values rise with declaration
 * order but skip numbers, for example from 2132082698 to 2132082705, so none can be derived from a
 * neighbour.
 */
package cn.galvivo.module_reportbug;

public final class R$xml {

    private R$xml() {
    }

    public static final int jz_network_security_config = 2132082698;

    public static final int standalone_badge = 2132082705;

    public static final int standalone_badge_gravity_bottom_end = 2132082706;

    public static final int standalone_badge_gravity_bottom_start = 2132082707;

    public static final int standalone_badge_gravity_top_start = 2132082708;

    public static final int standalone_badge_offset = 2132082709;

    public static final int util_code_provider_paths = 2132082712;
}
