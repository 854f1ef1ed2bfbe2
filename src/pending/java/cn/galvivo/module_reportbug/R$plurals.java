/*
 * Holds three int constants, valued 2131755008 to 2131755010 in declaration order, in a final
 * class that outside code cannot instantiate.
 */
package cn.galvivo.module_reportbug;

public final class R$plurals {
    private R$plurals() {
    }

    public static final int exo_controls_fastforward_by_amount_description = 2131755008;

    public static final int exo_controls_rewind_by_amount_description = 2131755009;

    public static final int mtrl_badge_content_description =2131755010;
}
