/*
 * Holds the integer ID of one animation resource, with type byte 0x01 under package byte 0x7f.
 */
package cn.galvivo.library;

public final class R$anim {
  public static final int fragment_fast_out_extra_slow_in = 0x7f010052;

  private R$anim() {}
}
