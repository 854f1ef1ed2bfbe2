/*
 * Holds integer IDs of six color resources for lookup through Android resources, each with type
 * byte 0x06 under package byte 0x7f.
 */
package cn.galvivo.library;

public final class R$color {
  public static final int androidx_core_ripple_material_light = 0x7f060025;

  public static final int androidx_core_secondary_text_default_material_light = 0x7f060026;

  public static final int notification_action_color_filter = 0x7f06037d;

  public static final int notification_icon_bg_color = 0x7f06037e;

  public static final int ripple_material_light = 0x7f0603a3;

  public static final int secondary_text_default_material_light = 0x7f0603bc;

  private R$color() {}
}
