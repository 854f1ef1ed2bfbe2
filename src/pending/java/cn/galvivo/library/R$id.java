/*
 * Maps ID names to the integers that Android resource lookups use. Every value has type byte 0x0a
 * under package byte 0x7f, and only the low 16 bits differ. Uppercase names such as BLOCK and TOP
 * come first and hold the lowest indexes, because the list follows ASCII order, where uppercase
 * letters sort before lowercase. As static final ints, the values are inlined where they are read,
 * so changing one here does not reach code that was not recompiled.
 */
package cn.galvivo.library;

public final class R$id {
  public static final int BLOCK = 0x7f0a0001;

  public static final int BOTH = 0x7f0a0002;

  public static final int BOTTOM = 0x7f0a0003;

  public static final int LEFT = 0x7f0a0012;

  public static final int NONE = 0x7f0a0014;

  public static final int NORMAL = 0x7f0a0015;

  public static final int RIGHT = 0x7f0a0017;

  public static final int SELECT = 0x7f0a0018;

  public static final int TOP = 0x7f0a0021;

  public static final int TRIANGLE = 0x7f0a0024;

  public static final int accessibility_action_clickable_span = 0x7f0a0028;

  /**
   * The 32 accessibility_custom_action entries are numbered in string order, not numeric order:
   * _0, _1, then _10 through _19, then _2, _20 and so on. Action N therefore does not sit at base
   * plus N; for example _2 is 0x0035, while base 0x0029 plus 2 gives 0x002b, which belongs to _10.
   */
  public static final int accessibility_custom_action_0 = 0x7f0a0029;

  public static final int accessibility_custom_action_1 = 0x7f0a002a;

  public static final int accessibility_custom_action_10 = 0x7f0a002b;

  public static final int accessibility_custom_action_11 = 0x7f0a002c;

  public static final int accessibility_custom_action_12 = 0x7f0a002d;

  public static final int accessibility_custom_action_13 = 0x7f0a002e;

  public static final int accessibility_custom_action_14 = 0x7f0a002f;

  public static final int accessibility_custom_action_15 = 0x7f0a0030;

  public static final int accessibility_custom_action_16 = 0x7f0a0031;

  public static final int accessibility_custom_action_17 = 0x7f0a0032;

  public static final int accessibility_custom_action_18 = 0x7f0a0033;

  public static final int accessibility_custom_action_19 = 0x7f0a0034;

  public static final int accessibility_custom_action_2 = 0x7f0a0035;

  public static final int accessibility_custom_action_20 = 0x7f0a0036;

  public static final int accessibility_custom_action_21 = 0x7f0a0037;

  public static final int accessibility_custom_action_22 = 0x7f0a0038;

  public static final int accessibility_custom_action_23 = 0x7f0a0039;

  public static final int accessibility_custom_action_24 = 0x7f0a003a;

  public static final int accessibility_custom_action_25 = 0x7f0a003b;

  public static final int accessibility_custom_action_26 = 0x7f0a003c;

  public static final int accessibility_custom_action_27 = 0x7f0a003d;

  public static final int accessibility_custom_action_28 = 0x7f0a003e;

  public static final int accessibility_custom_action_29 = 0x7f0a003f;

  public static final int accessibility_custom_action_3 = 0x7f0a0040;

  public static final int accessibility_custom_action_30 = 0x7f0a0041;

  public static final int accessibility_custom_action_31 = 0x7f0a0042;

  public static final int accessibility_custom_action_4 = 0x7f0a0043;

  public static final int accessibility_custom_action_5 = 0x7f0a0044;

  public static final int accessibility_custom_action_6 = 0x7f0a0045;

  public static final int accessibility_custom_action_7 = 0x7f0a0046;

  public static final int accessibility_custom_action_8 = 0x7f0a0047;

  public static final int accessibility_custom_action_9 = 0x7f0a0048;

  /**
   * After the custom-action block the indexes are no longer consecutive; for example
   * action_container at 0x0053 is followed by action_divider at 0x0055, skipping 0x0054.
   */
  public static final int action_container = 0x7f0a0053;

  public static final int action_divider = 0x7f0a0055;

  public static final int action_image = 0x7f0a0056;

  public static final int action_text = 0x7f0a005c;

  public static final int actions = 0x7f0a005d;

  public static final int alwaysScroll = 0x7f0a0100;

  public static final int async = 0x7f0a017a;

  public static final int auto_fit = 0x7f0a0198;

  public static final int blocking = 0x7f0a024c;

  public static final int chronometer = 0x7f0a0306;

  public static final int columnWidth = 0x7f0a039e;

  public static final int disabled = 0x7f0a044d;

  public static final int forever = 0x7f0a05e2;

  public static final int fragment_container_view_tag = 0x7f0a05f0;

  public static final int horizontal = 0x7f0a06a0;

  public static final int icon = 0x7f0a06bd;

  public static final int icon_group = 0x7f0a06c2;

  public static final int info = 0x7f0a07b4;

  public static final int italic = 0x7f0a07d0;

  /**
   * line1 is 0x0ed7 and line3 is 0x0ed9, with 0x0ed8 not present in this list.
   */
  public static final int line1 = 0x7f0a0ed7;

  public static final int line3 = 0x7f0a0ed9;

  /**
   * This lowercase none is a separate ID from NONE at 0x0014, and normal likewise differs from
   * NORMAL, because names are case sensitive.
   */
  public static final int none = 0x7f0a12b8;

  public static final int normal = 0x7f0a12be;

  public static final int notification_background = 0x7f0a12c5;

  public static final int notification_main_column = 0x7f0a12c7;

  public static final int notification_main_column_container = 0x7f0a12c8;

  public static final int right_icon = 0x7f0a145f;

  public static final int right_side = 0x7f0a1462;

  public static final int spacingWidth = 0x7f0a1872;

  public static final int spacingWidthUniform = 0x7f0a1873;

  /**
   * The tag_ entries run consecutively from 0x1909 to 0x190c, resume alone at 0x1924, and then run
   * again from 0x192d to 0x192f.
   */
  public static final int tag_accessibility_actions = 0x7f0a1909;

  public static final int tag_accessibility_clickable_spans = 0x7f0a190a;

  public static final int tag_accessibility_heading = 0x7f0a190b;

  public static final int tag_accessibility_pane_title = 0x7f0a190c;

  public static final int tag_screen_reader_focusable = 0x7f0a1924;

  public static final int tag_transition_group = 0x7f0a192d;

  public static final int tag_unhandled_key_event_manager = 0x7f0a192e;

  public static final int tag_unhandled_key_listeners = 0x7f0a192f;

  public static final int text = 0x7f0a194a;

  public static final int text2 = 0x7f0a194c;

  public static final int time = 0x7f0a1a95;

  public static final int title = 0x7f0a1aa0;

  public static final int vertical = 0x7f0a2225;

  public static final int visible_removing_fragment_view_tag = 0x7f0a234c;

  private R$id() {}
}
