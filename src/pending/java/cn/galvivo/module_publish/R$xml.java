/*
 * Holds int ids for XML resources, each tagged @XmlRes so lint can check that callers pass them
 * where an XML resource id is expected; a private constructor keeps the class from being
 * instantiated.
 */
package cn.galvivo.module_publish;

import androidx.annotation.XmlRes;

public final class R$xml {

    @XmlRes
    public static final int jz_network_security_config = 2132082698;

    @XmlRes
    public static final int standalone_badge = 2132082705;

    @XmlRes
    public static final int standalone_badge_gravity_bottom_end = 2132082706;

    @XmlRes
    public static final int standalone_badge_gravity_bottom_start = 2132082707;

    @XmlRes
    public static final int standalone_badge_gravity_top_start = 2132082708;

    @XmlRes
    public static final int standalone_badge_offset = 2132082709;

    @XmlRes
    public static final int util_code_provider_paths = 2132082712;

    private R$xml() {
    }
}
