/*
 * Holds integer IDs of two string resources, with type byte 0x12 under package byte 0x7f.
 */
package cn.galvivo.library;

public final class R$string {
  public static final int app_name = 0x7f1200d0;

  public static final int status_bar_notification_info_overflow = 0x7f120905;

  private R$string() {}
}
