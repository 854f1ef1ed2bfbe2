/*
 * Integer constants identifying XML resources, held as static final fields of a class that is
 * never instantiated. The values share the same high bytes and rise by one per field in
 * declaration order, so each ID is distinct within this class.
 */
package cn.galvivo;

public final class R$xml {
    /**
     * These are compile-time constants, so Java inlines them into referencing code, and changing a
     * value requires recompiling that code.
     */
    public static final int milavex_provider_paths = 0x7f150000;
    public static final int alex_tt_file_path = 0x7f150001;
    public static final int anythink_bk_gdt_file_path = 0x7f150002;
    public static final int anythink_bk_meishu_file_path = 0x7f150003;
    public static final int anythink_bk_tt_file_path = 0x7f150004;
    public static final int authenticator = 0x7f150005;
    public static final int bd_file_paths = 0x7f150006;
    public static final int beizi_file_path = 0x7f150007;
    public static final int file_paths = 0x7f150008;
    public static final int gdt_file_path = 0x7f150009;
    public static final int jz_network_security_config = 0x7f15000a;
    public static final int ksad_file_paths = 0x7f15000b;
    public static final int ms_file_path = 0x7f15000c;
    public static final int network_security_config = 0x7f15000d;
    public static final int nm_network_security_config = 0x7f15000e;
    public static final int nmssp_file_path = 0x7f15000f;
    public static final int sdm_file_paths = 0x7f150010;
    /**
     * The badge entries take adjacent IDs, from 0x7f150011 through 0x7f150015, one per variant.
     */
    public static final int standalone_badge = 0x7f150011;
    public static final int standalone_badge_gravity_bottom_end = 0x7f150012;
    public static final int standalone_badge_gravity_bottom_start = 0x7f150013;
    public static final int standalone_badge_gravity_top_start = 0x7f150014;
    public static final int standalone_badge_offset = 0x7f150015;
    public static final int sync_adapter = 0x7f150016;
    public static final int tianmu_file_paths = 0x7f150017;
    public static final int util_code_provider_paths = 0x7f150018;

    /**
     * Only code inside this class could construct it.
     */
    private R$xml() {
    }
}
