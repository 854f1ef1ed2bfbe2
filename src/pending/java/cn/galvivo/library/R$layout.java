/*
 * Holds integer IDs of layout resources for inflation through Android resources, all sharing type
 * byte 0x0d. The notification entries are not consecutive; they jump from 0x07ca to 0x07d1 and
 * again from 0x07d2 to 0x07d6.
 */
package cn.galvivo.library;

public final class R$layout {
  public static final int custom_dialog = 0x7f0d0247;

  public static final int notification_action = 0x7f0d07c9;

  public static final int notification_action_tombstone = 0x7f0d07ca;

  public static final int notification_template_custom_big = 0x7f0d07d1;

  public static final int notification_template_icon_group = 0x7f0d07d2;

  public static final int notification_template_part_chronometer = 0x7f0d07d6;

  public static final int notification_template_part_time = 0x7f0d07d7;

  private R$layout() {}
}
