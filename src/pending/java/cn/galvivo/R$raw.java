/*
 * Integer constants naming raw resources; a private constructor keeps the class from being
 * instantiated.
 */
package cn.galvivo;

public final class R$raw {
    public static final int milavex_keep = 0x7f110000;
    public static final int keep = 0x7f110001;
    public static final int ms_new_shake = 0x7f110002;
    public static final int zeus_keep_res_live = 0x7f110003;

    private R$raw() {
    }
}
