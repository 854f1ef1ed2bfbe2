/*
 * Holds integer IDs of drawable resources under type byte 0x08 and package byte 0x7f, for lookup
 * through Android resources.
 */
package cn.galvivo.library;

public final class R$drawable {
  /**
   * The twelve notification entries occupy consecutive indexes from 0x0c09 to 0x0c14.
   */
  public static final int notification_action_background = 0x7f080c09;

  public static final int notification_bg = 0x7f080c0a;

  public static final int notification_bg_low = 0x7f080c0b;

  public static final int notification_bg_low_normal = 0x7f080c0c;

  public static final int notification_bg_low_pressed = 0x7f080c0d;

  public static final int notification_bg_normal = 0x7f080c0e;

  public static final int notification_bg_normal_pressed = 0x7f080c0f;

  public static final int notification_icon_background = 0x7f080c10;

  public static final int notification_template_icon_bg = 0x7f080c11;

  public static final int notification_template_icon_low_bg = 0x7f080c12;

  public static final int notification_tile_bg = 0x7f080c13;

  public static final int notify_panel_notification_icon_bg = 0x7f080c14;

  /**
   * This entry stands apart at 0x1051, far past the notification run, so the index reflects
   * listing order rather than any grouping.
   */
  public static final int sticker_transparent_background = 0x7f081051;

  private R$drawable() {}
}
