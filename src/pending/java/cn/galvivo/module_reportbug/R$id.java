/*
 * Holds int identifiers in Android's packed resource-id layout: a high byte, a type byte and a
 * 16-bit entry number. Every value here shares the high half 0x7f0a and differs only in its low 16
 * bits. Most fields get their value where they are declared, so they are compile-time constants.
 * Eighteen are blank finals that the static initializer at the end assigns, which makes them
 * ordinary static fields that are read at run time. Nothing is ever instantiated, so the class is
 * used only through its static fields.
 */
package cn.galvivo.module_reportbug;

/**
 * The declared-with-value fields are constant variables, so javac copies their numbers straight
 * into any class that reads them. Changing one of those numbers here only reaches a caller after
 * that caller is recompiled. The blank finals are instead loaded from this class each time, and
 * the first such read initializes it.
 */
public final class R$id {
  /**
   * Worked value: 0x7f0a0001 is 0x7f0a × 65536 + 1 = 2131361792 + 1 = 2131361793. Because the top
   * byte 0x7f is below 0x80, the sign bit is clear and every id in this class is a positive int.
   */
  public static final int BLOCK = 0x7f0a0001;

  /**
   * Field names are case-sensitive, so this upper-case name and the lower-case bottom further down
   * are separate fields with different values: 0x0003 here against 0x0256 there. Passing one where
   * the other is meant would address a different id.
   */
  public static final int BOTH = 0x7f0a0002;

  /**
   * Within this opening run the low halves climb by one per field (BLOCK 0x0001 through
   * BOTTOM_START 0x0005). The upper-case names sort before lower-case ones, so these upper-case
   * fields hold the smallest entries.
   */
  public static final int BOTTOM = 0x7f0a0003;

  public static final int BOTTOM_END = 0x7f0a0004;

  public static final int BOTTOM_START = 0x7f0a0005;

  /**
   * This mixed-case name sits after the all-capital BOTTOM_* names because its value follows
   * character order: 'O' (0x4F) sorts before 'a' (0x61). That gives 0x0006 here, right after
   * BOTTOM_START's 0x0005.
   */
  public static final int Backward = 0x7f0a0006;

  public static final int BaseQuickAdapter_databinding_support = 0x7f0a0007;

  public static final int BaseQuickAdapter_dragging_support = 0x7f0a0008;

  public static final int BaseQuickAdapter_swiping_support = 0x7f0a0009;

  public static final int BaseQuickAdapter_viewholder_support = 0x7f0a000a;

  /**
   * Distinct from the lower-case center (0x02dc), centerCrop (0x02df) and the other center* fields
   * further down. Each of them is a separate id and none is a variant of this one.
   */
  public static final int CENTER = 0x7f0a000b;

  public static final int Clear = 0x7f0a000d;

  public static final int Forward = 0x7f0a0010;

  public static final int LEFT = 0x7f0a0012;

  /**
   * Not interchangeable with the lower-case none: NONE has low half 0x0014 (20), while none has
   * 0x12b8 (4792). Code that compares an id against one of them matches only that exact value.
   */
  public static final int NONE = 0x7f0a0014;

  /**
   * Paired by spelling, not by value, with the lower-case normal (0x12be). This one is 0x0015.
   */
  public static final int NORMAL = 0x7f0a0015;

  public static final int NO_DEBUG = 0x7f0a0016;

  /**
   * The upper-case RIGHT is 0x0017, while right is 0x1447, so they are two ids. The same split
   * holds for LEFT (0x0012) and left (0x0ea7), and for TOP (0x0021) and top (0x1abd).
   */
  public static final int RIGHT = 0x7f0a0017;

  public static final int SELECT = 0x7f0a0018;

  public static final int SHOW_ALL = 0x7f0a001a;

  public static final int SHOW_PATH = 0x7f0a001b;

  public static final int SHOW_PROGRESS = 0x7f0a001c;

  public static final int TOP = 0x7f0a0021;

  public static final int TOP_END = 0x7f0a0022;

  public static final int TOP_START = 0x7f0a0023;

  public static final int TRIANGLE = 0x7f0a0024;

  public static final int accelerate = 0x7f0a0027;

  public static final int accessibility_action_clickable_span = 0x7f0a0028;

  /**
   * The thirty-two accessibility_custom_action_N fields occupy one unbroken run, 0x0029 to 0x0048.
   * The run is ordered by name text, not by N, so _1 is 0x002a, _10 is 0x002b and _2 is only
   * 0x0035. The id for action N therefore cannot be computed as the id for _0 plus N; it has to be
   * read from its own field.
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

  /**
   * Worked example of the text ordering: _2 follows _19 (0x0034) with 0x0035, because the
   * character '2' sorts after "19". Only after _2 do _20 to _29 follow.
   */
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

  /**
   * _3 follows _29 (0x003f), and _30 and _31 come right after it at 0x0041 and 0x0042. _4 to _9
   * then fill 0x0043 to 0x0048, closing the run.
   */
  public static final int accessibility_custom_action_3 = 0x7f0a0040;

  public static final int accessibility_custom_action_30 = 0x7f0a0041;

  public static final int accessibility_custom_action_31 = 0x7f0a0042;

  public static final int accessibility_custom_action_4 = 0x7f0a0043;

  public static final int accessibility_custom_action_5 = 0x7f0a0044;

  public static final int accessibility_custom_action_6 = 0x7f0a0045;

  public static final int accessibility_custom_action_7 = 0x7f0a0046;

  public static final int accessibility_custom_action_8 = 0x7f0a0047;

  public static final int accessibility_custom_action_9 = 0x7f0a0048;

  public static final int action0 = 0x7f0a004b;

  public static final int action_bar = 0x7f0a004c;

  public static final int action_bar_activity_content = 0x7f0a004d;

  public static final int action_bar_container = 0x7f0a004e;

  public static final int action_bar_root = 0x7f0a004f;

  public static final int action_bar_spinner = 0x7f0a0050;

  public static final int action_bar_subtitle = 0x7f0a0051;

  public static final int action_bar_title = 0x7f0a0052;

  public static final int action_container = 0x7f0a0053;

  public static final int action_context_bar = 0x7f0a0054;

  public static final int action_divider = 0x7f0a0055;

  public static final int action_image = 0x7f0a0056;

  public static final int action_menu_divider = 0x7f0a0057;

  public static final int action_menu_presenter = 0x7f0a0058;

  public static final int action_mode_bar = 0x7f0a0059;

  public static final int action_mode_bar_stub = 0x7f0a005a;

  public static final int action_mode_close_button = 0x7f0a005b;

  public static final int action_text = 0x7f0a005c;

  public static final int actions = 0x7f0a005d;

  public static final int activity_chooser_view_content = 0x7f0a0060;

  /**
   * The nine ad_id_* fields run 0x0063 to 0x006b in the alphabetical order of their word suffixes:
   * eight, five, four, one, seven, six, three, two, zero. So ad_id_zero has the highest value and
   * ad_id_eight the lowest. A loop that adds an index to one of them would land on the wrong
   * field.
   */
  public static final int ad_id_eight = 0x7f0a0063;

  public static final int ad_id_five = 0x7f0a0064;

  public static final int ad_id_four = 0x7f0a0065;

  public static final int ad_id_one = 0x7f0a0066;

  public static final int ad_id_seven = 0x7f0a0067;

  public static final int ad_id_six = 0x7f0a0068;

  public static final int ad_id_three = 0x7f0a0069;

  public static final int ad_id_two = 0x7f0a006a;

  /**
   * Highest of the ad_id_* run at 0x006b, despite its name.
   */
  public static final int ad_id_zero = 0x7f0a006b;

  public static final int add = 0x7f0a006d;

  /**
   * From here the low halves rise in larger, uneven steps (add 0x006d, then albumView 0x00ed,
   * alertTitle 0x00f6). Nearby values give no way to predict the next entry.
   */
  public static final int albumView = 0x7f0a00ed;

  public static final int alertTitle = 0x7f0a00f6;

  public static final int aligned = 0x7f0a00f7;

  public static final int always = 0x7f0a00ff;

  public static final int animateToEnd = 0x7f0a0109;

  public static final int animateToStart = 0x7f0a010a;

  public static final int arc = 0x7f0a0177;

  public static final int asConfigured = 0x7f0a0178;

  public static final int async = 0x7f0a017a;

  public static final int auto = 0x7f0a0190;

  public static final int autoComplete = 0x7f0a0191;

  public static final int autoCompleteToEnd = 0x7f0a0192;

  public static final int autoCompleteToStart = 0x7f0a0193;

  /**
   * A different id from back_tiny (0x01a0), iv_back (0x090d), img_back (0x070c) and iv_left_back
   * (0x0ea7 range). Each name has its own number.
   */
  public static final int back = 0x7f0a019c;

  public static final int back_tiny = 0x7f0a01a0;

  public static final int barrier = 0x7f0a01ab;

  public static final int baseline = 0x7f0a01ad;

  public static final int battery_level = 0x7f0a01ae;

  public static final int battery_time_layout = 0x7f0a01af;

  public static final int blank_image = 0x7f0a0248;

  public static final int blank_info = 0x7f0a0249;

  public static final int blocking = 0x7f0a024c;

  public static final int bottom = 0x7f0a0256;

  public static final int bottom_pop_root_view = 0x7f0a0263;

  public static final int bottom_progress = 0x7f0a0264;

  public static final int bottom_seek_progress = 0x7f0a0266;

  public static final int bounce = 0x7f0a026b;

  public static final int brightness_progressbar = 0x7f0a0278;

  /**
   * Blank final: no value at the declaration, exactly one assignment in the static initializer
   * (0x7f0a0281, decimal 2131362433). It is not a constant expression, so it cannot serve as a
   * switch case label or an annotation element. Any read loads it from this class, which triggers
   * the static initializer on first use.
   */
  public static final int bt_report;

  /**
   * btn_left (0x0292) sorts after the blank-final bt_report (0x0281) because '_' (0x5F) comes
   * before 'n' (0x6E). The blank finals keep their place in the value order even though their
   * values are set later.
   */
  public static final int btn_left = 0x7f0a0292;

  public static final int btn_right = 0x7f0a0297;

  public static final int buttonPanel = 0x7f0a02a1;

  public static final int cancel_action = 0x7f0a02b3;

  public static final int cancel_button = 0x7f0a02b6;

  public static final int center = 0x7f0a02dc;

  public static final int centerBottom = 0x7f0a02dd;

  public static final int centerBottomCrop = 0x7f0a02de;

  public static final int centerCrop = 0x7f0a02df;

  public static final int centerInside = 0x7f0a02e0;

  public static final int centerTop = 0x7f0a02e1;

  public static final int centerTopCrop = 0x7f0a02e2;

  public static final int chain = 0x7f0a02eb;

  /**
   * chip, chip1, chip2, chip3 and chip_group take consecutive low halves 0x02fc to 0x0300. Each is
   * still a separate field.
   */
  public static final int checkbox = 0x7f0a02fa;

  public static final int checked = 0x7f0a02fb;

  public static final int chip = 0x7f0a02fc;

  public static final int chip1 = 0x7f0a02fd;

  public static final int chip2 = 0x7f0a02fe;

  public static final int chip3 = 0x7f0a02ff;

  public static final int chip_group = 0x7f0a0300;

  public static final int chronometer = 0x7f0a0306;

  public static final int circle_center = 0x7f0a030b;

  public static final int cl_content = 0x7f0a0336;

  public static final int cl_empty = 0x7f0a033e;

  public static final int clarity = 0x7f0a037a;

  public static final int clear_text = 0x7f0a0381;

  public static final int clockwise = 0x7f0a0387;

  public static final int compress = 0x7f0a03c1;

  public static final int confirm_button = 0x7f0a03c7;

  /**
   * Blank final, assigned 0x7f0a03cf in the static initializer. That is one below content (0x03d0)
   * on the next line, so the two differ only in their last bit. Using the wrong one addresses a
   * different id rather than failing at compile time.
   */
  public static final int container;

  /**
   * Initialized in place with 0x7f0a03d0, so unlike container above it this one is a compile-time
   * constant.
   */
  public static final int content = 0x7f0a03d0;

  public static final int contentPanel = 0x7f0a03d1;

  public static final int contiguous = 0x7f0a03e3;

  public static final int coordinator = 0x7f0a03ea;

  public static final int cos = 0x7f0a03ec;

  public static final int counterclockwise = 0x7f0a03f1;

  public static final int crop_cursor_box = 0x7f0a03fb;

  public static final int current = 0x7f0a03fd;

  public static final int current_count = 0x7f0a03fe;

  public static final int custom = 0x7f0a0407;

  public static final int customPanel = 0x7f0a0408;

  public static final int cut = 0x7f0a0409;

  public static final int cvv_view = 0x7f0a0417;

  public static final int dataBinding = 0x7f0a0419;

  public static final int date_picker_actions = 0x7f0a041c;

  public static final int decelerate = 0x7f0a0421;

  public static final int decelerateAndComplete = 0x7f0a0422;

  public static final int decor_content_parent = 0x7f0a0423;

  public static final int default_activity_button = 0x7f0a0425;

  public static final int deltaRelative = 0x7f0a042b;

  public static final int design_bottom_sheet = 0x7f0a0435;

  public static final int design_menu_item_action_area = 0x7f0a0436;

  public static final int design_menu_item_action_area_stub = 0x7f0a0437;

  public static final int design_menu_item_text = 0x7f0a0438;

  public static final int design_navigation_view = 0x7f0a0439;

  public static final int disjoint = 0x7f0a044f;

  public static final int display_view = 0x7f0a0452;

  /**
   * divider1 (0x0456) and divider2 (0x0457) are adjacent values but unrelated to divider_horizon
   * (0x045c) and divider_vertical (0x045e).
   */
  public static final int divider1 = 0x7f0a0456;

  public static final int divider2 = 0x7f0a0457;

  public static final int divider_horizon = 0x7f0a045c;

  public static final int divider_vertical = 0x7f0a045e;

  public static final int dragDown = 0x7f0a0474;

  public static final int dragEnd = 0x7f0a0475;

  public static final int dragLeft = 0x7f0a0476;

  public static final int dragRight = 0x7f0a0477;

  public static final int dragStart = 0x7f0a0478;

  public static final int dragUp = 0x7f0a0479;

  public static final int dropdown_editable = 0x7f0a047f;

  public static final int dropdown_menu = 0x7f0a0480;

  public static final int dropdown_noneditable = 0x7f0a0481;

  public static final int duration_image_tip = 0x7f0a0485;

  public static final int duration_progressbar = 0x7f0a0486;

  public static final int easeIn = 0x7f0a0488;

  public static final int easeInOut = 0x7f0a0489;

  public static final int easeOut = 0x7f0a048a;

  /**
   * Blank final; the static initializer gives it 0x7f0a048d. It lies between easeOut (0x048a) and
   * edit_query (0x0499).
   */
  public static final int ed_desc;

  /**
   * Blank final set to 0x7f0a048f, two above ed_desc. Both are read at run time rather than
   * inlined.
   */
  public static final int ed_title;

  public static final int edit_query = 0x7f0a0499;

  public static final int edit_text_view = 0x7f0a04a0;

  public static final int edittext_dropdown_editable = 0x7f0a04a2;

  public static final int edittext_dropdown_noneditable = 0x7f0a04a3;

  public static final int elastic = 0x7f0a04a7;

  public static final int end = 0x7f0a04b0;

  public static final int endInside = 0x7f0a04b1;

  public static final int endToStart = 0x7f0a04b2;

  public static final int end_padder = 0x7f0a04b3;

  /**
   * The exo_* fields form one contiguous run from 0x04ee to 0x051e, with one entry per name in
   * text order.
   */
  public static final int exo_ad_overlay = 0x7f0a04ee;

  public static final int exo_artwork = 0x7f0a04ef;

  public static final int exo_audio_track = 0x7f0a04f0;

  public static final int exo_basic_controls = 0x7f0a04f1;

  public static final int exo_bottom_bar = 0x7f0a04f2;

  public static final int exo_buffering = 0x7f0a04f3;

  public static final int exo_center_controls = 0x7f0a04f4;

  public static final int exo_check = 0x7f0a04f5;

  public static final int exo_content_frame = 0x7f0a04f6;

  public static final int exo_controller = 0x7f0a04f7;

  public static final int exo_controller_placeholder = 0x7f0a04f8;

  public static final int exo_controls_background = 0x7f0a04f9;

  public static final int exo_duration = 0x7f0a04fa;

  public static final int exo_error_message = 0x7f0a04fb;

  public static final int exo_extra_controls = 0x7f0a04fc;

  public static final int exo_extra_controls_scroll_view = 0x7f0a04fd;

  public static final int exo_ffwd = 0x7f0a04fe;

  public static final int exo_ffwd_with_amount = 0x7f0a04ff;

  public static final int exo_fullscreen = 0x7f0a0500;

  public static final int exo_icon = 0x7f0a0501;

  public static final int exo_main_text = 0x7f0a0502;

  public static final int exo_minimal_controls = 0x7f0a0503;

  public static final int exo_minimal_fullscreen = 0x7f0a0504;

  public static final int exo_next = 0x7f0a0505;

  public static final int exo_overflow_hide = 0x7f0a0506;

  public static final int exo_overflow_show = 0x7f0a0507;

  public static final int exo_overlay = 0x7f0a0508;

  public static final int exo_pause = 0x7f0a0509;

  public static final int exo_play = 0x7f0a050a;

  public static final int exo_play_pause = 0x7f0a050b;

  public static final int exo_playback_speed = 0x7f0a050c;

  public static final int exo_position = 0x7f0a050d;

  public static final int exo_prev = 0x7f0a050e;

  public static final int exo_progress = 0x7f0a050f;

  public static final int exo_progress_placeholder = 0x7f0a0510;

  public static final int exo_repeat_toggle = 0x7f0a0511;

  public static final int exo_rew = 0x7f0a0512;

  public static final int exo_rew_with_amount = 0x7f0a0513;

  public static final int exo_settings = 0x7f0a0514;

  public static final int exo_settings_listview = 0x7f0a0515;

  public static final int exo_shuffle = 0x7f0a0516;

  public static final int exo_shutter = 0x7f0a0517;

  public static final int exo_sub_text = 0x7f0a0518;

  public static final int exo_subtitle = 0x7f0a0519;

  public static final int exo_subtitles = 0x7f0a051a;

  public static final int exo_text = 0x7f0a051b;

  public static final int exo_time = 0x7f0a051c;

  public static final int exo_track_selection_view = 0x7f0a051d;

  public static final int exo_vr = 0x7f0a051e;

  public static final int expand_activities_button = 0x7f0a0520;

  public static final int expanded_menu = 0x7f0a0524;

  public static final int fade = 0x7f0a052d;

  public static final int fake_view = 0x7f0a052e;

  public static final int fill = 0x7f0a054c;

  public static final int filled = 0x7f0a054f;

  public static final int fit = 0x7f0a056a;

  public static final int fitCenter = 0x7f0a056c;

  public static final int fitEnd = 0x7f0a056d;

  public static final int fitStart = 0x7f0a056e;

  public static final int fitXY = 0x7f0a0570;

  public static final int fixed = 0x7f0a0572;

  public static final int fixed_height = 0x7f0a0573;

  public static final int fixed_width = 0x7f0a0574;

  public static final int fl_root = 0x7f0a05ad;

  public static final int fl_select = 0x7f0a05ae;

  public static final int fl_selectContainer = 0x7f0a05af;

  public static final int flip = 0x7f0a05c6;

  public static final int floating = 0x7f0a05ca;

  public static final int flutter_base_event_sink = 0x7f0a05cb;

  public static final int font_item = 0x7f0a05d7;

  public static final int forever = 0x7f0a05e2;

  public static final int fragment_container = 0x7f0a05ef;

  public static final int fragment_container_view_tag = 0x7f0a05f0;

  public static final int fullscreen = 0x7f0a05fe;

  public static final int fullscreen_header = 0x7f0a05ff;

  public static final int ghost_view = 0x7f0a0605;

  public static final int ghost_view_holder = 0x7f0a0606;

  public static final int glide_custom_view_target_tag = 0x7f0a0637;

  public static final int gone = 0x7f0a0638;

  public static final int group_divider = 0x7f0a064d;

  public static final int guideline = 0x7f0a0662;

  public static final int guideline2 = 0x7f0a0666;

  public static final int header_title = 0x7f0a067f;

  public static final int height = 0x7f0a0684;

  public static final int home = 0x7f0a069b;

  public static final int honorRequest = 0x7f0a069d;

  public static final int icon = 0x7f0a06bd;

  public static final int icon_group = 0x7f0a06c2;

  public static final int id_tv_loadingmsg = 0x7f0a06c7;

  public static final int ignore = 0x7f0a06c9;

  public static final int ignoreRequest = 0x7f0a06ca;

  /**
   * image (0x06d3), imageView (0x06d5) and image_view (0x0702) are three different ids. The
   * underscore and camel-case spellings do not collapse to one value.
   */
  public static final int image = 0x7f0a06d3;

  public static final int imageView = 0x7f0a06d5;

  public static final int image_view = 0x7f0a0702;

  /**
   * Blank final assigned 0x7f0a0707, five above image_view's 0x0702.
   */
  public static final int img_add;

  /**
   * Blank final assigned 0x7f0a070c. It is a different id from iv_back (0x090d) despite the
   * similar meaning of the names.
   */
  public static final int img_back;

  public static final int img_delete = 0x7f0a0724;

  public static final int img_directory = 0x7f0a0725;

  public static final int img_gameIcon = 0x7f0a0735;

  public static final int img_noStart = 0x7f0a0763;

  /**
   * Blank final assigned 0x7f0a076f, between img_noStart (0x0763) and img_preview (0x0772).
   */
  public static final int img_play;

  public static final int img_preview = 0x7f0a0772;

  public static final int img_select = 0x7f0a0786;

  public static final int img_selected = 0x7f0a0788;

  public static final int img_share_pengyouquan = 0x7f0a078f;

  public static final int img_share_qq = 0x7f0a0790;

  public static final int img_share_qzone = 0x7f0a0791;

  public static final int img_share_wechat = 0x7f0a0792;

  public static final int img_spread = 0x7f0a0798;

  public static final int img_start = 0x7f0a0799;

  public static final int img_startOrEnd = 0x7f0a079a;

  public static final int img_title = 0x7f0a07a1;

  public static final int info = 0x7f0a07b4;

  public static final int invisible = 0x7f0a07c6;

  public static final int inward = 0x7f0a07cb;

  public static final int italic = 0x7f0a07d0;

  public static final int item_img = 0x7f0a07f0;

  public static final int item_text = 0x7f0a0813;

  public static final int item_text_box = 0x7f0a0814;

  public static final int item_touch_helper_previous_elevation = 0x7f0a0818;

  public static final int iv_back = 0x7f0a090d;

  public static final int iv_background = 0x7f0a0912;

  public static final int iv_close = 0x7f0a093a;

  public static final int iv_cover = 0x7f0a0959;

  public static final int iv_delete = 0x7f0a0965;

  public static final int iv_empty = 0x7f0a0979;

  public static final int iv_foreground = 0x7f0a0993;

  /**
   * Blank final assigned 0x7f0a09da. tv_item (0x1ec5) and item_img (0x07f0) are separate ids.
   */
  public static final int iv_item;

  public static final int iv_left_back = 0x7f0a09e4;

  public static final int iv_left_cursor = 0x7f0a09e5;

  public static final int iv_net_error = 0x7f0a0a26;

  public static final int iv_play_cursor = 0x7f0a0a5e;

  public static final int iv_right_cursor = 0x7f0a0a84;

  public static final int iv_right_go = 0x7f0a0a85;

  public static final int iv_rotate = 0x7f0a0a8d;

  public static final int iv_select = 0x7f0a0a93;

  public static final int iv_topic_shoot = 0x7f0a0ada;

  public static final int iv_user_icon = 0x7f0a0aeb;

  public static final int iv_vip = 0x7f0a0af4;

  public static final int iv_vip_close = 0x7f0a0af6;

  public static final int iv_vip_pendant = 0x7f0a0afd;

  public static final int jumpToEnd = 0x7f0a0b14;

  public static final int jumpToStart = 0x7f0a0b15;

  public static final int labeled = 0x7f0a0dd5;

  public static final int layout = 0x7f0a0ddd;

  public static final int layout_bottom = 0x7f0a0e99;

  public static final int layout_top = 0x7f0a0ea6;

  public static final int left = 0x7f0a0ea7;

  public static final int leftBottom = 0x7f0a0ea9;

  public static final int leftBottomCrop = 0x7f0a0eaa;

  public static final int leftCenter = 0x7f0a0eab;

  public static final int leftCenterCrop = 0x7f0a0eac;

  public static final int leftToRight = 0x7f0a0eaf;

  public static final int leftTop = 0x7f0a0eb0;

  public static final int leftTopCrop = 0x7f0a0eb1;

  public static final int left_images = 0x7f0a0eba;

  public static final int left_line = 0x7f0a0ebb;

  public static final int level = 0x7f0a0ec2;

  public static final int line = 0x7f0a0ed5;

  /**
   * line1 (0x0ed7) and line3 (0x0ed9) are two apart. Any other field that falls between them in
   * name order would hold the value in between.
   */
  public static final int line1 = 0x7f0a0ed7;

  public static final int line3 = 0x7f0a0ed9;

  public static final int linear = 0x7f0a0ef6;

  public static final int listMode = 0x7f0a0f01;

  public static final int list_item = 0x7f0a0f02;

  public static final int ll_content = 0x7f0a0f84;

  public static final int ll_dialog = 0x7f0a0f98;

  public static final int ll_directory = 0x7f0a0f9c;

  public static final int ll_optionListContainer = 0x7f0a102a;

  public static final int ll_pop_center_dialog = 0x7f0a103b;

  public static final int ll_remind = 0x7f0a104d;

  public static final int ll_share_box = 0x7f0a106a;

  public static final int load_more_load_complete_view = 0x7f0a10ba;

  public static final int load_more_load_end_view = 0x7f0a10bb;

  public static final int load_more_load_fail_view = 0x7f0a10bc;

  public static final int load_more_loading_view = 0x7f0a10bd;

  public static final int loading = 0x7f0a10bf;

  public static final int loading_page = 0x7f0a10c2;

  public static final int loading_progress = 0x7f0a10c3;

  public static final int loading_text = 0x7f0a10c4;

  public static final int logo = 0x7f0a10d7;

  public static final int mRootView = 0x7f0a10e9;

  public static final int mask = 0x7f0a1103;

  public static final int masked = 0x7f0a1104;

  public static final int material_clock_display = 0x7f0a110b;

  public static final int material_clock_face = 0x7f0a110c;

  public static final int material_clock_hand = 0x7f0a110d;

  public static final int material_clock_period_am_button = 0x7f0a110e;

  public static final int material_clock_period_pm_button = 0x7f0a110f;

  public static final int material_clock_period_toggle = 0x7f0a1110;

  public static final int material_hour_text_input = 0x7f0a1112;

  public static final int material_hour_tv = 0x7f0a1113;

  public static final int material_label = 0x7f0a1114;

  public static final int material_minute_text_input = 0x7f0a1117;

  public static final int material_minute_tv = 0x7f0a1118;

  public static final int material_textinput_timepicker = 0x7f0a1119;

  public static final int material_timepicker_cancel_button = 0x7f0a111a;

  public static final int material_timepicker_container = 0x7f0a111b;

  public static final int material_timepicker_edit_text = 0x7f0a111c;

  public static final int material_timepicker_mode_button = 0x7f0a111d;

  public static final int material_timepicker_ok_button = 0x7f0a111e;

  public static final int material_timepicker_view = 0x7f0a111f;

  public static final int material_value_index = 0x7f0a1120;

  public static final int matrix = 0x7f0a1121;

  public static final int medal = 0x7f0a1122;

  public static final int media_actions = 0x7f0a112f;

  public static final int media_controller_compat_view_tag = 0x7f0a1130;

  public static final int message = 0x7f0a1137;

  public static final int middle = 0x7f0a113e;

  public static final int mini = 0x7f0a1140;

  public static final int month_grid = 0x7f0a1145;

  public static final int month_navigation_bar = 0x7f0a1146;

  public static final int month_navigation_fragment_toggle = 0x7f0a1147;

  public static final int month_navigation_next = 0x7f0a1148;

  public static final int month_navigation_previous = 0x7f0a1149;

  public static final int month_title = 0x7f0a114a;

  public static final int motion_base = 0x7f0a1150;

  public static final int mtrl_anchor_parent = 0x7f0a1251;

  public static final int mtrl_calendar_day_selector_frame = 0x7f0a1252;

  public static final int mtrl_calendar_days_of_week = 0x7f0a1253;

  public static final int mtrl_calendar_frame = 0x7f0a1254;

  public static final int mtrl_calendar_main_pane = 0x7f0a1255;

  public static final int mtrl_calendar_months = 0x7f0a1256;

  public static final int mtrl_calendar_selection_frame = 0x7f0a1257;

  public static final int mtrl_calendar_text_input_frame = 0x7f0a1258;

  public static final int mtrl_calendar_year_selector_frame = 0x7f0a1259;

  public static final int mtrl_card_checked_layer_id = 0x7f0a125a;

  public static final int mtrl_child_content_container = 0x7f0a125b;

  public static final int mtrl_internal_children_alpha_tag = 0x7f0a125c;

  public static final int mtrl_motion_snapshot_view = 0x7f0a125d;

  public static final int mtrl_picker_fullscreen = 0x7f0a125e;

  public static final int mtrl_picker_header = 0x7f0a125f;

  public static final int mtrl_picker_header_selection_text = 0x7f0a1260;

  public static final int mtrl_picker_header_title_and_selection = 0x7f0a1261;

  public static final int mtrl_picker_header_toggle = 0x7f0a1262;

  public static final int mtrl_picker_text_input_date = 0x7f0a1263;

  public static final int mtrl_picker_text_input_range_end = 0x7f0a1264;

  public static final int mtrl_picker_text_input_range_start = 0x7f0a1265;

  public static final int mtrl_picker_title_text = 0x7f0a1266;

  public static final int mtrl_view_tag_bottom_padding = 0x7f0a1267;

  public static final int multiply = 0x7f0a1269;

  public static final int music_view_holder = 0x7f0a127b;

  public static final int navigation_bar_item_active_indicator_view = 0x7f0a12a0;

  public static final int navigation_bar_item_icon_container = 0x7f0a12a1;

  public static final int navigation_bar_item_icon_view = 0x7f0a12a2;

  public static final int navigation_bar_item_labels_group = 0x7f0a12a3;

  public static final int navigation_bar_item_large_label_view = 0x7f0a12a4;

  public static final int navigation_bar_item_small_label_view = 0x7f0a12a5;

  public static final int navigation_header_container = 0x7f0a12a6;

  public static final int net_error_page = 0x7f0a12a8;

  public static final int never = 0x7f0a12a9;

  /**
   * Lower-case counterpart of NONE (0x0014); here the low half is 0x12b8, decimal 2131366584 in
   * full.
   */
  public static final int none = 0x7f0a12b8;

  public static final int normal = 0x7f0a12be;

  public static final int notification_background = 0x7f0a12c5;

  public static final int notification_main_column = 0x7f0a12c7;

  public static final int notification_main_column_container = 0x7f0a12c8;

  public static final int np_minute = 0x7f0a12cd;

  public static final int np_point_second = 0x7f0a12ce;

  public static final int np_second = 0x7f0a12cf;

  public static final int off = 0x7f0a12d8;

  public static final int on = 0x7f0a12da;

  public static final int option_text = 0x7f0a12e0;

  public static final int outline = 0x7f0a12ee;

  public static final int outward = 0x7f0a12ef;

  public static final int packed = 0x7f0a12f5;

  public static final int parallax = 0x7f0a12f9;

  public static final int parent = 0x7f0a12fa;

  public static final int parentPanel = 0x7f0a12fb;

  public static final int parentRelative = 0x7f0a12fc;

  public static final int parent_matrix = 0x7f0a12fd;

  /**
   * password_0 to password_3 are consecutive, 0x1300 to 0x1303. That only holds because each
   * suffix is a single digit; compare the accessibility_custom_action_N run, where two-digit
   * suffixes break the pattern.
   */
  public static final int password_0 = 0x7f0a1300;

  public static final int password_1 = 0x7f0a1301;

  public static final int password_2 = 0x7f0a1302;

  public static final int password_3 = 0x7f0a1303;

  public static final int password_toggle = 0x7f0a1304;

  public static final int path = 0x7f0a1306;

  public static final int pathRelative = 0x7f0a1307;

  public static final int pb_loading = 0x7f0a1316;

  public static final int percent = 0x7f0a131f;

  public static final int permission = 0x7f0a1321;

  public static final int pin = 0x7f0a1332;

  public static final int play_finish_share_view = 0x7f0a133c;

  public static final int play_finish_share_view_root = 0x7f0a133d;

  public static final int player = 0x7f0a1349;

  public static final int player_root = 0x7f0a134c;

  public static final int player_view = 0x7f0a134e;

  public static final int position = 0x7f0a1359;

  public static final int postLayout = 0x7f0a135a;

  public static final int progress_bar = 0x7f0a1383;

  public static final int progress_circular = 0x7f0a1385;

  public static final int progress_horizontal = 0x7f0a1389;

  public static final int progress_text = 0x7f0a138a;

  public static final int progress_view = 0x7f0a138d;

  public static final int pull_box = 0x7f0a1393;

  public static final int pull_img = 0x7f0a1394;

  public static final int pull_to_refresh_header = 0x7f0a139a;

  public static final int radio = 0x7f0a13c2;

  public static final int range_slider = 0x7f0a13c4;

  public static final int rcv_dialog = 0x7f0a13e5;

  public static final int rectangles = 0x7f0a1419;

  public static final int recycler_bottom = 0x7f0a141d;

  public static final int recycler_top = 0x7f0a1421;

  public static final int recycler_view = 0x7f0a1423;

  public static final int refresh_text = 0x7f0a142c;

  public static final int replay_text = 0x7f0a1435;

  public static final int request_code_1 = 0x7f0a1439;

  public static final int request_code_2 = 0x7f0a143a;

  public static final int retry_btn = 0x7f0a143d;

  public static final int retry_layout = 0x7f0a143e;

  public static final int reverseSawtooth = 0x7f0a1441;

  public static final int right = 0x7f0a1447;

  public static final int rightBottom = 0x7f0a144e;

  public static final int rightBottomCrop = 0x7f0a144f;

  public static final int rightCenter = 0x7f0a1450;

  public static final int rightCenterCrop = 0x7f0a1451;

  public static final int rightToLeft = 0x7f0a1455;

  public static final int rightTop = 0x7f0a1456;

  public static final int rightTopCrop = 0x7f0a1457;

  public static final int right_icon = 0x7f0a145f;

  public static final int right_line = 0x7f0a1460;

  public static final int right_side = 0x7f0a1462;

  public static final int right_text = 0x7f0a1463;

  /**
   * Blank final set to 0x7f0a14a6 in the static initializer, just below rl_container (0x14ac).
   */
  public static final int rl_close;

  public static final int rl_container = 0x7f0a14ac;

  public static final int rl_content = 0x7f0a14af;

  public static final int rl_left_cursor = 0x7f0a1507;

  public static final int rl_open_vip_wraper = 0x7f0a152f;

  /**
   * Blank final set to 0x7f0a153a, between rl_open_vip_wraper (0x152f) and rl_thumb_box (0x1586).
   */
  public static final int rl_photo;

  public static final int rl_thumb_box = 0x7f0a1586;

  public static final int rl_title_box = 0x7f0a158a;

  public static final int rl_topbar = 0x7f0a1590;

  public static final int rl_video_container = 0x7f0a15a3;

  public static final int root_view = 0x7f0a15c8;

  public static final int rounded = 0x7f0a15d3;

  public static final int row_index_key = 0x7f0a15d5;

  public static final int rv_albumTab = 0x7f0a1607;

  public static final int rv_directory = 0x7f0a1616;

  public static final int rv_gameInfo = 0x7f0a161c;

  /**
   * Blank final set to 0x7f0a162d, after rv_gameInfo (0x161c).
   */
  public static final int rv_list;

  /**
   * Blank final set to 0x7f0a1632, five above rv_list. The static initializer assigns both.
   */
  public static final int rv_medias;

  public static final int rvv_play = 0x7f0a165e;

  public static final int save_non_transition_alpha = 0x7f0a1661;

  public static final int save_overlay_view = 0x7f0a1662;

  public static final int sawtooth = 0x7f0a1663;

  public static final int scale = 0x7f0a166f;

  public static final int screen = 0x7f0a167e;

  public static final int scrollIndicatorDown = 0x7f0a1680;

  public static final int scrollIndicatorUp = 0x7f0a1681;

  /**
   * scrollView (0x1682) and scroll_view (0x1688) are different ids, so a lookup with the wrong
   * spelling targets another entry.
   */
  public static final int scrollView = 0x7f0a1682;

  public static final int scroll_view = 0x7f0a1688;

  public static final int scrollable = 0x7f0a1689;

  public static final int search_badge = 0x7f0a17b5;

  public static final int search_bar = 0x7f0a17b6;

  public static final int search_button = 0x7f0a17b9;

  public static final int search_close_btn = 0x7f0a17ba;

  public static final int search_edit_frame = 0x7f0a17bc;

  public static final int search_go_btn = 0x7f0a17bd;

  public static final int search_mag_icon = 0x7f0a17c0;

  public static final int search_plate = 0x7f0a17c1;

  public static final int search_src_text = 0x7f0a17c3;

  public static final int search_voice_btn = 0x7f0a17c5;

  public static final int select_dialog_listview = 0x7f0a17dd;

  public static final int selected = 0x7f0a17e2;

  public static final int selection_type = 0x7f0a17e6;

  public static final int sensors_analytics_debug_mode_cancel = 0x7f0a1802;

  public static final int sensors_analytics_debug_mode_message = 0x7f0a1803;

  public static final int sensors_analytics_debug_mode_only = 0x7f0a1804;

  public static final int sensors_analytics_debug_mode_title = 0x7f0a1805;

  public static final int sensors_analytics_debug_mode_track = 0x7f0a1806;

  public static final int sensors_analytics_loading = 0x7f0a1807;

  public static final int sensors_analytics_pairing_code = 0x7f0a1808;

  public static final int sensors_analytics_rotate_layout = 0x7f0a1809;

  public static final int sensors_analytics_tag_view_activity = 0x7f0a180a;

  public static final int sensors_analytics_tag_view_exposure_key = 0x7f0a180b;

  public static final int sensors_analytics_tag_view_fragment_name = 0x7f0a180c;

  public static final int sensors_analytics_tag_view_fragment_name2 = 0x7f0a180d;

  public static final int sensors_analytics_tag_view_id = 0x7f0a180e;

  public static final int sensors_analytics_tag_view_ignored = 0x7f0a180f;

  public static final int sensors_analytics_tag_view_keyboard = 0x7f0a1810;

  public static final int sensors_analytics_tag_view_onclick_timestamp = 0x7f0a1811;

  public static final int sensors_analytics_tag_view_properties = 0x7f0a1812;

  public static final int sensors_analytics_tag_view_rn_key = 0x7f0a1813;

  public static final int sensors_analytics_tag_view_value = 0x7f0a1814;

  public static final int sensors_analytics_tag_view_webview = 0x7f0a1815;

  public static final int sensors_analytics_tag_view_webview_visual = 0x7f0a1816;

  public static final int sensors_analytics_verification_code_title = 0x7f0a1817;

  /**
   * The four loading_image fields run 0x1818 to 0x181b in digit order, again because each suffix
   * is a single digit.
   */
  public static final int sensorsdata_analytics_loading_image1 = 0x7f0a1818;

  public static final int sensorsdata_analytics_loading_image2 = 0x7f0a1819;

  public static final int sensorsdata_analytics_loading_image3 = 0x7f0a181a;

  public static final int sensorsdata_analytics_loading_image4 = 0x7f0a181b;

  public static final int shadow = 0x7f0a1830;

  public static final int share_logo = 0x7f0a1836;

  public static final int share_name = 0x7f0a1837;

  public static final int shortcut = 0x7f0a1843;

  public static final int sin = 0x7f0a184e;

  public static final int slide = 0x7f0a1858;

  public static final int snackbar_action = 0x7f0a1868;

  public static final int snackbar_text = 0x7f0a1869;

  public static final int spacer = 0x7f0a1871;

  public static final int special_effects_controller_view_tag = 0x7f0a187d;

  public static final int spherical_gl_surface_view = 0x7f0a187e;

  public static final int spline = 0x7f0a1883;

  public static final int split_action_bar = 0x7f0a1885;

  public static final int split_view = 0x7f0a1887;

  public static final int spread = 0x7f0a1888;

  public static final int spread_inside = 0x7f0a1889;

  public static final int square = 0x7f0a188a;

  public static final int src_atop = 0x7f0a1892;

  public static final int src_in = 0x7f0a1893;

  public static final int src_over = 0x7f0a1894;

  public static final int standard = 0x7f0a189b;

  public static final int start = 0x7f0a189d;

  public static final int startHorizontal = 0x7f0a189e;

  public static final int startInside = 0x7f0a189f;

  public static final int startToEnd = 0x7f0a18a0;

  public static final int startVertical = 0x7f0a18a1;

  public static final int start_layout = 0x7f0a18a2;

  public static final int staticLayout = 0x7f0a18a4;

  public static final int staticPostLayout = 0x7f0a18a5;

  public static final int status_bar_latest_event_content = 0x7f0a18a8;

  public static final int statusbarutil_fake_status_bar_view = 0x7f0a18aa;

  public static final int statusbarutil_translucent_view = 0x7f0a18ab;

  public static final int stop = 0x7f0a18ad;

  public static final int stretch = 0x7f0a18af;

  public static final int studio_cover_editor = 0x7f0a18b3;

  public static final int submenuarrow = 0x7f0a18ba;

  public static final int submit_area = 0x7f0a18bc;

  public static final int surface_container = 0x7f0a18c0;

  public static final int surface_view = 0x7f0a18c1;

  public static final int tabMode = 0x7f0a18f6;

  public static final int tab_album = 0x7f0a18f7;

  /**
   * Every value here has 0x7f as its top byte, so (key >>> 24) is 127. The Android
   * View.setTag(int, Object) overload rejects keys whose top byte is below 2, so any of these
   * tag_* ids passes that check when used as a key.
   */
  public static final int tag_accessibility_actions = 0x7f0a1909;

  public static final int tag_accessibility_clickable_spans = 0x7f0a190a;

  public static final int tag_accessibility_heading = 0x7f0a190b;

  public static final int tag_accessibility_pane_title = 0x7f0a190c;

  /**
   * Worked check for one key: 0x7f0a190d >>> 24 = 0x7f = 127, which is at least 2.
   */
  public static final int tag_ad = 0x7f0a190d;

  public static final int tag_clips = 0x7f0a190f;

  public static final int tag_compound_img = 0x7f0a1910;

  public static final int tag_delay_show_image = 0x7f0a1911;

  public static final int tag_dm_item_id = 0x7f0a1912;

  public static final int tag_dm_time = 0x7f0a1913;

  public static final int tag_first = 0x7f0a1914;

  /**
   * tag_first1 (0x1915) is a separate key from tag_first (0x1914). Tags stored under one are not
   * visible under the other. The same holds for tag_imgPath and tag_imgPath1, and for
   * tag_view_holder and tag_view_holder1.
   */
  public static final int tag_first1 = 0x7f0a1915;

  public static final int tag_imageloader_img_path = 0x7f0a1919;

  public static final int tag_imageloader_user_id = 0x7f0a191a;

  public static final int tag_imgPath = 0x7f0a191b;

  public static final int tag_imgPath1 = 0x7f0a191c;

  /**
   * tag_img_Path (0x191d) is a third key besides tag_imgPath and tag_imgPath1. The names differ
   * only in an underscore and case, but the values differ.
   */
  public static final int tag_img_Path = 0x7f0a191d;

  public static final int tag_on_apply_window_listener = 0x7f0a191f;

  public static final int tag_on_receive_content_listener = 0x7f0a1920;

  public static final int tag_on_receive_content_mime_types = 0x7f0a1921;

  public static final int tag_photo = 0x7f0a1922;

  public static final int tag_post_feed_type = 0x7f0a1923;

  public static final int tag_screen_reader_focusable = 0x7f0a1924;

  public static final int tag_second = 0x7f0a1925;

  public static final int tag_select = 0x7f0a1926;

  public static final int tag_select_materials = 0x7f0a1927;

  public static final int tag_state_description = 0x7f0a1929;

  public static final int tag_template_cat = 0x7f0a192a;

  public static final int tag_template_list = 0x7f0a192b;

  public static final int tag_third = 0x7f0a192c;

  public static final int tag_transition_group = 0x7f0a192d;

  public static final int tag_unhandled_key_event_manager = 0x7f0a192e;

  public static final int tag_unhandled_key_listeners = 0x7f0a192f;

  public static final int tag_user = 0x7f0a1930;

  public static final int tag_view_holder = 0x7f0a1932;

  public static final int tag_view_holder1 = 0x7f0a1933;

  public static final int tag_window_insets_animation_callback = 0x7f0a1934;

  public static final int test_checkbox_android_button_tint = 0x7f0a1946;

  public static final int test_checkbox_app_button_tint = 0x7f0a1947;

  public static final int test_radiobutton_android_button_tint = 0x7f0a1948;

  public static final int test_radiobutton_app_button_tint = 0x7f0a1949;

  public static final int text = 0x7f0a194a;

  public static final int text2 = 0x7f0a194c;

  public static final int textSpacerNoButtons = 0x7f0a1954;

  public static final int textSpacerNoTitle = 0x7f0a1955;

  public static final int text_box = 0x7f0a19b6;

  public static final int text_input_end_icon = 0x7f0a19b7;

  public static final int text_input_error_icon = 0x7f0a19b8;

  public static final int text_input_start_icon = 0x7f0a19b9;

  public static final int textinput_counter = 0x7f0a19be;

  public static final int textinput_error = 0x7f0a19bf;

  public static final int textinput_helper_text = 0x7f0a19c0;

  public static final int textinput_placeholder = 0x7f0a19c1;

  public static final int textinput_prefix_text = 0x7f0a19c2;

  public static final int textinput_suffix_text = 0x7f0a19c3;

  public static final int texture_view = 0x7f0a19c4;

  public static final int thumb = 0x7f0a19c9;

  public static final int time = 0x7f0a1a95;

  public static final int title = 0x7f0a1aa0;

  public static final int titleDividerNoCustom = 0x7f0a1aa1;

  public static final int title_bar = 0x7f0a1aa2;

  public static final int title_img = 0x7f0a1aa7;

  public static final int title_template = 0x7f0a1aa9;

  public static final int top = 0x7f0a1abd;

  public static final int topBarLeftBtn = 0x7f0a1ac0;

  public static final int topBarRightBtn = 0x7f0a1ac2;

  public static final int topBarTitleTv = 0x7f0a1ac6;

  public static final int topPanel = 0x7f0a1aca;

  public static final int top_bar = 0x7f0a1acc;

  public static final int top_bar_container = 0x7f0a1acf;

  public static final int top_bar_root_view = 0x7f0a1ad2;

  public static final int total = 0x7f0a1b08;

  public static final int touch_outside = 0x7f0a1b0e;

  public static final int transition_current_scene = 0x7f0a1b15;

  public static final int transition_layout_save = 0x7f0a1b16;

  public static final int transition_position = 0x7f0a1b17;

  public static final int transition_scene_layoutid_cache = 0x7f0a1b18;

  public static final int transition_transform = 0x7f0a1b19;

  public static final int triangle = 0x7f0a1b1c;

  public static final int tv_album = 0x7f0a1cbe;

  public static final int tv_brightness = 0x7f0a1d01;

  public static final int tv_cancel = 0x7f0a1d10;

  public static final int tv_center = 0x7f0a1d16;

  public static final int tv_choosed_time = 0x7f0a1d23;

  public static final int tv_confirm = 0x7f0a1d53;

  public static final int tv_content = 0x7f0a1d57;

  public static final int tv_count = 0x7f0a1d6a;

  public static final int tv_crop_time = 0x7f0a1d87;

  public static final int tv_current = 0x7f0a1d8a;

  public static final int tv_directoryName = 0x7f0a1db5;

  public static final int tv_done = 0x7f0a1dc8;

  public static final int tv_duration = 0x7f0a1dd3;

  public static final int tv_empty_msg = 0x7f0a1de0;

  public static final int tv_gameName = 0x7f0a1e27;

  public static final int tv_item = 0x7f0a1ec5;

  public static final int tv_left_cursor_time = 0x7f0a1eda;

  public static final int tv_login = 0x7f0a1f04;

  public static final int tv_maxDuration = 0x7f0a1f1e;

  /**
   * Blank final set to 0x7f0a1f68, between tv_maxDuration (0x1f1e) and tv_next (0x1f75).
   */
  public static final int tv_name;

  public static final int tv_next = 0x7f0a1f75;

  public static final int tv_ok = 0x7f0a1f9b;

  public static final int tv_open_vip_desc = 0x7f0a1fad;

  public static final int tv_permission_content = 0x7f0a1fd2;

  public static final int tv_permission_title = 0x7f0a1fd4;

  /**
   * Blank final set to 0x7f0a1ff9.
   */
  public static final int tv_priority;

  /**
   * Blank final set to 0x7f0a2002, four below tv_prompt (0x2006), which is an ordinary constant.
   */
  public static final int tv_project;

  public static final int tv_prompt = 0x7f0a2006;

  public static final int tv_recommend = 0x7f0a202f;

  /**
   * Blank final set to 0x7f0a2043, ahead of tv_replay (0x2053).
   */
  public static final int tv_refresh;

  public static final int tv_replay = 0x7f0a2053;

  public static final int tv_retry = 0x7f0a205a;

  public static final int tv_right_cursor_time = 0x7f0a2064;

  public static final int tv_select_count = 0x7f0a2089;

  public static final int tv_share_name = 0x7f0a20a6;

  public static final int tv_text_tip = 0x7f0a211c;

  public static final int tv_tips = 0x7f0a212d;

  public static final int tv_title = 0x7f0a212f;

  public static final int tv_toast = 0x7f0a213c;

  /**
   * Blank final set to 0x7f0a216f, between tv_toast (0x213c) and tv_volume (0x21b3).
   */
  public static final int tv_user;

  public static final int tv_volume = 0x7f0a21b3;

  public static final int unchecked = 0x7f0a21dc;

  public static final int uniform = 0x7f0a21de;

  public static final int unlabeled = 0x7f0a21e0;

  public static final int up = 0x7f0a21e3;

  public static final int update_img = 0x7f0a21e4;

  public static final int utvBottomIconView = 0x7f0a2206;

  public static final int utvLeftIconView = 0x7f0a2207;

  public static final int utvRightIconView = 0x7f0a2208;

  public static final int utvTopIconView = 0x7f0a2209;

  public static final int vctbv_thumb_box = 0x7f0a2221;

  public static final int video_current_time = 0x7f0a2232;

  public static final int video_decoder_gl_surface_view = 0x7f0a2233;

  public static final int video_edit_view = 0x7f0a2234;

  public static final int video_image = 0x7f0a2237;

  public static final int video_item = 0x7f0a2238;

  public static final int video_quality_wrapper_area = 0x7f0a2247;

  public static final int video_time = 0x7f0a224b;

  public static final int view16 = 0x7f0a2259;

  public static final int view17 = 0x7f0a225a;

  public static final int view_cursor = 0x7f0a22e6;

  /**
   * Blank final set to 0x7f0a2304, between view_cursor (0x22e6) and view_offset_helper (0x230c).
   * view_top_line (0x2330) is a different id.
   */
  public static final int view_line;

  public static final int view_offset_helper = 0x7f0a230c;

  public static final int view_top_line = 0x7f0a2330;

  public static final int view_tree_lifecycle_owner = 0x7f0a2332;

  public static final int view_tree_on_back_pressed_dispatcher_owner = 0x7f0a2333;

  public static final int view_tree_saved_state_registry_owner = 0x7f0a2334;

  public static final int view_tree_view_model_store_owner = 0x7f0a2335;

  public static final int vip_item = 0x7f0a2349;

  public static final int visible = 0x7f0a234b;

  public static final int visible_removing_fragment_view_tag = 0x7f0a234c;

  public static final int volume_image_tip = 0x7f0a234f;

  public static final int volume_progressbar = 0x7f0a2350;

  public static final int vp_album = 0x7f0a2359;

  /**
   * web_view (0x2375) and webview (0x2376) differ by one and are two separate ids.
   */
  public static final int web_view = 0x7f0a2375;

  public static final int webview = 0x7f0a2376;

  public static final int when_playing = 0x7f0a237d;

  public static final int width = 0x7f0a237e;

  public static final int withinBounds = 0x7f0a2383;

  public static final int wrap = 0x7f0a2385;

  public static final int wrap_content = 0x7f0a2386;

  /**
   * The ten xrefreshview_* fields are consecutive, 0x239a to 0x23a3, in name order.
   */
  public static final int xrefreshview_footer_click_textview = 0x7f0a239a;

  public static final int xrefreshview_footer_content = 0x7f0a239b;

  public static final int xrefreshview_footer_hint_textview = 0x7f0a239c;

  public static final int xrefreshview_footer_progressbar = 0x7f0a239d;

  public static final int xrefreshview_header_arrow = 0x7f0a239e;

  public static final int xrefreshview_header_hint_textview = 0x7f0a239f;

  public static final int xrefreshview_header_ok = 0x7f0a23a0;

  public static final int xrefreshview_header_progressbar = 0x7f0a23a1;

  public static final int xrefreshview_header_text = 0x7f0a23a2;

  public static final int xrefreshview_header_time = 0x7f0a23a3;

  public static final int zero_corner_chip = 0x7f0a23a6;

  /**
   * Highest value in the class: 0x23ac is 9132, so the full id is 2131361792 + 9132 = 2131370924.
   */
  public static final int zoom = 0x7f0a23ac;

  static {
    // Runs once, when the class is first initialized. Java requires each blank final above to be
    // assigned exactly once here, so adding or removing one of those fields needs a matching line,
    // or compilation fails. The eighteen assignments give the same kind of 0x7f0a ids as the
    // declared constants; only how the value is bound differs.
    bt_report = 0x7f0a0281;
    container = 0x7f0a03cf;
    ed_desc = 0x7f0a048d;
    ed_title = 0x7f0a048f;
    img_add = 0x7f0a0707;
    img_back = 0x7f0a070c;
    img_play = 0x7f0a076f;
    iv_item = 0x7f0a09da;
    rl_close = 0x7f0a14a6;
    rl_photo = 0x7f0a153a;
    rv_list = 0x7f0a162d;
    rv_medias = 0x7f0a1632;
    tv_name = 0x7f0a1f68;
    tv_priority = 0x7f0a1ff9;
    tv_project = 0x7f0a2002;
    tv_refresh = 0x7f0a2043;
    tv_user = 0x7f0a216f;
    // Last of the eighteen assignments; the static initializer has no other work.
    view_line = 0x7f0a2304;
  }

  /**
   * Private and empty, so no instance can be created outside this class. Every member is static,
   * and none of them needs one.
   */
  private R$id() {
  }
}
