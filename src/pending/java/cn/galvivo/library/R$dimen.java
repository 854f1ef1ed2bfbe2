/*
 * Holds integer IDs of dimension resources for lookup through Android resources, all with type
 * byte 0x07 under package byte 0x7f. The private constructor keeps the class from being
 * instantiated, and the values are inlined wherever they are read.
 */
package cn.galvivo.library;

public final class R$dimen {
  /**
   * The seven compat_ entries run consecutively from 0x0083 to 0x0089.
   */
  public static final int compat_button_inset_horizontal_material = 0x7f070083;

  public static final int compat_button_inset_vertical_material = 0x7f070084;

  public static final int compat_button_padding_horizontal_material = 0x7f070085;

  public static final int compat_button_padding_vertical_material = 0x7f070086;

  public static final int compat_control_corner_material = 0x7f070087;

  public static final int compat_notification_large_icon_max_height = 0x7f070088;

  public static final int compat_notification_large_icon_max_width = 0x7f070089;

  /**
   * The notification_ entries form a separate consecutive run from 0x03d1 to 0x03df, which gives
   * 0x03df - 0x03d1 + 1 = 15 indexes for the fifteen names.
   */
  public static final int notification_action_icon_size = 0x7f0703d1;

  public static final int notification_action_text_size = 0x7f0703d2;

  public static final int notification_big_circle_margin = 0x7f0703d3;

  public static final int notification_content_margin_start = 0x7f0703d4;

  public static final int notification_large_icon_height = 0x7f0703d5;

  public static final int notification_large_icon_width = 0x7f0703d6;

  public static final int notification_main_column_padding_top = 0x7f0703d7;

  public static final int notification_media_narrow_margin = 0x7f0703d8;

  public static final int notification_right_icon_size = 0x7f0703d9;

  public static final int notification_right_side_padding_top = 0x7f0703da;

  public static final int notification_small_icon_background_padding = 0x7f0703db;

  public static final int notification_small_icon_size_as_large = 0x7f0703dc;

  public static final int notification_subtext_size = 0x7f0703dd;

  public static final int notification_top_pad = 0x7f0703de;

  public static final int notification_top_pad_large_text = 0x7f0703df;

  private R$dimen() {}
}
