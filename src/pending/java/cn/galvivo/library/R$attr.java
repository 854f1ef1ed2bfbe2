/*
 * Maps each custom view attribute name to the integer ID that Android resource lookups use, and
 * holds nothing but constants. Every ID shares the high byte 0x7f and the second byte 0x04, so
 * only the low 16 bits tell entries apart; for example alpha is 0x7f04004d, entry index 0x004d.
 * The constants are compile-time static final ints, so Java inlines them into the code that reads
 * them, and any change here needs that code to be recompiled as well.
 */
package cn.galvivo.library;

public final class R$attr {
  /**
   * Entry indexes rise in the same order as the names are listed, for instance alpha at 0x004d and
   * backColor at 0x006c. The gaps between them mean an index cannot be worked out from its
   * neighbour's.
   */
  public static final int alpha = 0x7f04004d;

  public static final int backColor = 0x7f04006c;

  public static final int borderAlpha = 0x7f0400a2;

  public static final int borderColor = 0x7f0400a3;

  public static final int bringToFrontCurrentSticker = 0x7f0400bc;

  public static final int cacheColorHint = 0x7f0400cb;

  /**
   * The five civ_ entries sit at consecutive indexes 0x104 through 0x108, one for each attribute
   * with that prefix.
   */
  public static final int civ_border_color = 0x7f040104;

  public static final int civ_border_overlay = 0x7f040105;

  public static final int civ_border_width = 0x7f040106;

  public static final int civ_circle_background_color = 0x7f040107;

  public static final int civ_fill_color = 0x7f040108;

  public static final int columnWidth = 0x7f04014e;

  public static final int drawSelectorOnTop = 0x7f0401ae;

  public static final int font = 0x7f04021f;

  /**
   * The six fontProvider entries run from 0x222 to 0x227 without a gap, while fontStyle at 0x229
   * skips 0x228.
   */
  public static final int fontProviderAuthority = 0x7f040222;

  public static final int fontProviderCerts = 0x7f040223;

  public static final int fontProviderFetchStrategy = 0x7f040224;

  public static final int fontProviderFetchTimeout = 0x7f040225;

  public static final int fontProviderPackage = 0x7f040226;

  public static final int fontProviderQuery = 0x7f040227;

  public static final int fontStyle = 0x7f040229;

  public static final int fontVariationSettings = 0x7f04022a;

  public static final int fontWeight = 0x7f04022b;

  public static final int gravity = 0x7f040237;

  public static final int gridViewStyle = 0x7f040238;

  public static final int horizontalSpacing = 0x7f040253;

  public static final int iconColor = 0x7f040256;

  public static final int listSelector = 0x7f0403e0;

  /**
   * The six mv_ entries are consecutive, from 0x468 to 0x46d.
   */
  public static final int mv_backgroundColor = 0x7f040468;

  public static final int mv_cornerRadius = 0x7f040469;

  public static final int mv_isRadiusHalfHeight = 0x7f04046a;

  public static final int mv_isWidthHeightEqual = 0x7f04046b;

  public static final int mv_strokeColor = 0x7f04046c;

  public static final int mv_strokeWidth = 0x7f04046d;

  public static final int numColumns = 0x7f040486;

  public static final int numRows = 0x7f040487;

  public static final int penColor = 0x7f0404a9;

  public static final int penWidth = 0x7f0404aa;

  public static final int rowHeight = 0x7f04052c;

  public static final int scrollDirectionLandscape = 0x7f040533;

  public static final int scrollDirectionPortrait = 0x7f040534;

  public static final int scrollingCache = 0x7f040535;

  public static final int showBorder = 0x7f040551;

  public static final int showIcons = 0x7f040557;

  public static final int smoothScrollbar = 0x7f040572;

  public static final int stackFromBottom = 0x7f04057f;

  public static final int stretchMode = 0x7f040593;

  /**
   * The tl_ entries form the longest unbroken run, from 0x64a for tl_bar_color to 0x671 for
   * tl_underline_height. That is 0x671 - 0x64a + 1 = 40 consecutive indexes for the 40 names.
   */
  public static final int tl_bar_color = 0x7f04064a;

  public static final int tl_bar_stroke_color = 0x7f04064b;

  public static final int tl_bar_stroke_width = 0x7f04064c;

  public static final int tl_divider_color = 0x7f04064d;

  public static final int tl_divider_padding = 0x7f04064e;

  public static final int tl_divider_width = 0x7f04064f;

  public static final int tl_iconGravity = 0x7f040650;

  public static final int tl_iconHeight = 0x7f040651;

  public static final int tl_iconMargin = 0x7f040652;

  public static final int tl_iconVisible = 0x7f040653;

  public static final int tl_iconWidth = 0x7f040654;

  public static final int tl_indicator_anim_duration = 0x7f040655;

  public static final int tl_indicator_anim_enable = 0x7f040656;

  public static final int tl_indicator_bounce_enable = 0x7f040657;

  public static final int tl_indicator_color = 0x7f040658;

  public static final int tl_indicator_corner_radius = 0x7f040659;

  public static final int tl_indicator_gravity = 0x7f04065a;

  public static final int tl_indicator_height = 0x7f04065b;

  public static final int tl_indicator_margin_bottom = 0x7f04065c;

  public static final int tl_indicator_margin_left = 0x7f04065d;

  public static final int tl_indicator_margin_right = 0x7f04065e;

  public static final int tl_indicator_margin_top = 0x7f04065f;

  public static final int tl_indicator_style = 0x7f040660;

  public static final int tl_indicator_width = 0x7f040661;

  public static final int tl_indicator_width_equal_title = 0x7f040662;

  public static final int tl_is_tabs_center = 0x7f040663;

  public static final int tl_selected_textsize = 0x7f040664;

  public static final int tl_tab_padding = 0x7f040665;

  public static final int tl_tab_space_equal = 0x7f040666;

  public static final int tl_tab_width = 0x7f040667;

  public static final int tl_textAllCaps = 0x7f040668;

  public static final int tl_textBold = 0x7f040669;

  public static final int tl_textSelectColor = 0x7f04066a;

  public static final int tl_textUnselectColor = 0x7f04066b;

  public static final int tl_text_selected_size = 0x7f04066c;

  public static final int tl_text_unselected_size = 0x7f04066d;

  public static final int tl_textsize = 0x7f04066e;

  public static final int tl_underline_color = 0x7f04066f;

  public static final int tl_underline_gravity = 0x7f040670;

  public static final int tl_underline_height = 0x7f040671;

  public static final int transcriptMode = 0x7f04068c;

  public static final int ttcIndex = 0x7f040698;

  public static final int verticalSpacing = 0x7f0406a5;

  /**
   * The private constructor keeps the class from being instantiated, so its members are only
   * reached statically.
   */
  private R$attr() {}
}
