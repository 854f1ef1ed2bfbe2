/*
 * Holds integer IDs of style resources under type byte 0x13. The names use underscores where
 * Android style names use dots, so TextAppearance_Compat_Notification refers to the style
 * TextAppearance.Compat.Notification.
 */
package cn.galvivo.library;

public final class R$style {
  public static final int TextAppearance_Compat_Notification = 0x7f13020d;

  public static final int TextAppearance_Compat_Notification_Info = 0x7f13020e;

  public static final int TextAppearance_Compat_Notification_Line2 = 0x7f130210;

  public static final int TextAppearance_Compat_Notification_Time = 0x7f130213;

  public static final int TextAppearance_Compat_Notification_Title = 0x7f130215;

  public static final int Widget_Compat_NotificationActionContainer = 0x7f130370;

  public static final int Widget_Compat_NotificationActionText = 0x7f130371;

  private R$style() {}
}
