/*
 * Holds the integer ID of one integer resource, with type byte 0x0b under package byte 0x7f.
 */
package cn.galvivo.library;

public final class R$integer {
  public static final int status_bar_notification_info_maxnum = 0x7f0b0038;

  private R$integer() {}
}
