/*
 * Declares one int constant for each view identifier name, and nothing else: no methods, no
 * mutable state and no order of calls. Each value is a compile-time constant that other code reads
 * by name.
 */
package cn.galvivo;

/**
 * The class is final and every member is static, so callers use R$id.name directly and never need
 * an instance. Because each field is a static final int initialised with a literal, it is a
 * compile-time constant under Java rules, and javac copies its value into every class compiled
 * against it. If a value here is edited, those other classes must be recompiled, or they keep
 * using the old number.
 */
public final class R$id {

    /**
     * This is the lowest value in the class. Each following field is one higher than the field
     * before it; for example, civ_avatar1 is 0x7f0a0319 + 1 = 0x7f0a031a and civ_avatar2 is
     * 0x7f0a031b.
     */
    public static final int civ_avatar = 0x7f0a0319;

    public static final int civ_avatar1 = 0x7f0a031a;

    public static final int civ_avatar2 = 0x7f0a031b;

    public static final int civ_avatar3 = 0x7f0a031c;

    public static final int civ_avatar_reply = 0x7f0a031d;

    public static final int civ_intro_left = 0x7f0a031e;

    public static final int civ_intro_mid = 0x7f0a031f;

    public static final int civ_intro_right = 0x7f0a0320;

    public static final int civ_user = 0x7f0a0321;

    public static final int civ_user_avatar = 0x7f0a0322;

    /**
     * Names run in character-code order, and the values rise in that same order. That is why
     * clGiftLayout and clRootBox come before cl_activity: 'G' is 71 and 'R' is 82, while '_' is
     * 95. So clGiftLayout gets 0x7f0a0323, right after civ_user_avatar's 0x7f0a0322.
     */
    public static final int clGiftLayout = 0x7f0a0323;

    public static final int clRootBox = 0x7f0a0324;

    /**
     * Every cl_ name sorts after the camel-case cl names above it, since '_' (95) is greater than
     * any uppercase letter. cl_activity therefore takes the next value, 0x7f0a0325.
     */
    public static final int cl_activity = 0x7f0a0325;

    public static final int cl_activity_group = 0x7f0a0326;

    public static final int cl_admin_tips = 0x7f0a0327;

    public static final int cl_all_forbidden = 0x7f0a0328;

    public static final int cl_bc_ground = 0x7f0a0329;

    public static final int cl_blank_view = 0x7f0a032a;

    public static final int cl_blank_view_detail = 0x7f0a032b;

    public static final int cl_bottom_box = 0x7f0a032c;

    public static final int cl_bottom_no_noble = 0x7f0a032d;

    public static final int cl_bottom_noble = 0x7f0a032e;

    public static final int cl_bottom_record_pannel = 0x7f0a032f;

    public static final int cl_box = 0x7f0a0330;

    public static final int cl_class = 0x7f0a0331;

    public static final int cl_class_notify = 0x7f0a0332;

    public static final int cl_class_upload = 0x7f0a0333;

    public static final int cl_confirm = 0x7f0a0334;

    public static final int cl_const = 0x7f0a0335;

    public static final int cl_content = 0x7f0a0336;

    public static final int cl_content_box = 0x7f0a0337;

    public static final int cl_content_member = 0x7f0a0338;

    public static final int cl_coordination_box = 0x7f0a0339;

    public static final int cl_cover = 0x7f0a033a;

    public static final int cl_creat_album = 0x7f0a033b;

    public static final int cl_create_box = 0x7f0a033c;

    public static final int cl_dialog = 0x7f0a033d;

    public static final int cl_empty = 0x7f0a033e;

    public static final int cl_footer = 0x7f0a033f;

    public static final int cl_forbidden_some = 0x7f0a0340;

    public static final int cl_gift_box = 0x7f0a0341;

    public static final int cl_gologin = 0x7f0a0342;

    public static final int cl_group_area = 0x7f0a0343;

    public static final int cl_group_box = 0x7f0a0344;

    public static final int cl_group_content = 0x7f0a0345;

    public static final int cl_group_cover = 0x7f0a0346;

    public static final int cl_group_info = 0x7f0a0347;

    public static final int cl_group_introduce = 0x7f0a0348;

    public static final int cl_group_invite_check = 0x7f0a0349;

    public static final int cl_group_modify = 0x7f0a034a;

    public static final int cl_group_name = 0x7f0a034b;

    public static final int cl_half_admin = 0x7f0a034c;

    public static final int cl_half_create = 0x7f0a034d;

    public static final int cl_header = 0x7f0a034e;

    public static final int cl_honor_title = 0x7f0a034f;

    public static final int cl_hot_video = 0x7f0a0350;

    public static final int cl_hot_video_group = 0x7f0a0351;

    public static final int cl_image = 0x7f0a0352;

    public static final int cl_item = 0x7f0a0353;

    public static final int cl_layout = 0x7f0a0354;

    public static final int cl_live_entry = 0x7f0a0355;

    public static final int cl_loading_page = 0x7f0a0356;

    public static final int cl_main = 0x7f0a0357;

    public static final int cl_manager_setting = 0x7f0a0358;

    public static final int cl_material = 0x7f0a0359;

    public static final int cl_material_group = 0x7f0a035a;

    public static final int cl_material_vertical = 0x7f0a035b;

    public static final int cl_member = 0x7f0a035c;

    public static final int cl_member_kick = 0x7f0a035d;

    public static final int cl_member_root = 0x7f0a035e;

    public static final int cl_no_member_clear = 0x7f0a035f;

    public static final int cl_nolist = 0x7f0a0360;

    public static final int cl_normal_info = 0x7f0a0361;

    public static final int cl_notice = 0x7f0a0362;

    public static final int cl_parent = 0x7f0a0363;

    public static final int cl_phone_video = 0x7f0a0364;

    public static final int cl_player_container = 0x7f0a0365;

    public static final int cl_pro = 0x7f0a0366;

    public static final int cl_problem = 0x7f0a0367;

    public static final int cl_red_content = 0x7f0a0368;

    public static final int cl_result = 0x7f0a0369;

    public static final int cl_root = 0x7f0a036a;

    public static final int cl_save_suc = 0x7f0a036b;

    public static final int cl_select = 0x7f0a036c;

    public static final int cl_select_count = 0x7f0a036d;

    public static final int cl_sending = 0x7f0a036e;

    public static final int cl_share_forbidden = 0x7f0a036f;

    public static final int cl_shield = 0x7f0a0370;

    public static final int cl_title = 0x7f0a0371;

    public static final int cl_top_bg = 0x7f0a0372;

    public static final int cl_topic_box = 0x7f0a0373;

    public static final int cl_turntable = 0x7f0a0374;

    public static final int cl_uploading = 0x7f0a0375;

    public static final int cl_video_hos = 0x7f0a0376;

    public static final int cl_video_vertical = 0x7f0a0377;

    public static final int cl_will_member_clear = 0x7f0a0378;

    /**
     * clamp follows the last cl_ entry because '_' (95) sorts before 'a' (97). The value still
     * steps by one, from cl_will_member_clear's 0x7f0a0378 to 0x7f0a0379.
     */
    public static final int clamp = 0x7f0a0379;

    public static final int clarity = 0x7f0a037a;

    public static final int class_more_tv = 0x7f0a037b;

    public static final int class_rl = 0x7f0a037c;

    public static final int class_title_tv = 0x7f0a037d;

    public static final int clear_history_btn = 0x7f0a037e;

    public static final int clear_space = 0x7f0a037f;

    public static final int clear_system_cache = 0x7f0a0380;

    public static final int clear_text = 0x7f0a0381;

    public static final int clear_work_cache = 0x7f0a0382;

    public static final int click_container = 0x7f0a0383;

    public static final int clip_horizontal = 0x7f0a0384;

    public static final int clip_vertical = 0x7f0a0385;

    public static final int clipboard_switch = 0x7f0a0386;

    public static final int clockwise = 0x7f0a0387;

    public static final int close = 0x7f0a0388;

    public static final int close1 = 0x7f0a0389;

    public static final int close2 = 0x7f0a038a;

    public static final int close4 = 0x7f0a038b;

    public static final int close5 = 0x7f0a038c;

    public static final int close_button = 0x7f0a038d;

    public static final int close_icon = 0x7f0a038e;

    public static final int close_iv = 0x7f0a038f;

    public static final int cm_count = 0x7f0a0390;

    public static final int cmv_view = 0x7f0a0391;

    public static final int collapseActionView = 0x7f0a0392;

    public static final int collapsing = 0x7f0a0393;

    public static final int collapsing_toolbar = 0x7f0a0394;

    public static final int color_content = 0x7f0a0395;

    public static final int color_recycle_view = 0x7f0a0396;

    public static final int color_rlv = 0x7f0a0397;

    public static final int color_selector = 0x7f0a0398;

    public static final int color_selector_bottom = 0x7f0a0399;

    public static final int color_selector_text = 0x7f0a039a;

    public static final int colorv_money = 0x7f0a039b;

    public static final int colorv_top_bar = 0x7f0a039c;

    public static final int column = 0x7f0a039d;

    public static final int columnWidth = 0x7f0a039e;

    public static final int column_reverse = 0x7f0a039f;

    public static final int comment = 0x7f0a03a0;

    public static final int comment_background = 0x7f0a03a1;

    public static final int comment_box = 0x7f0a03a2;

    public static final int comment_container_ll = 0x7f0a03a3;

    public static final int comment_content_tv = 0x7f0a03a4;

    public static final int comment_count = 0x7f0a03a5;

    public static final int comment_count_box = 0x7f0a03a6;

    public static final int comment_edit_root = 0x7f0a03a7;

    public static final int comment_icon_iv = 0x7f0a03a8;

    public static final int comment_list = 0x7f0a03a9;

    public static final int comment_media = 0x7f0a03aa;

    public static final int comment_name_tv = 0x7f0a03ab;

    public static final int comment_new = 0x7f0a03ac;

    public static final int comment_none = 0x7f0a03ad;

    public static final int comment_time_tv = 0x7f0a03ae;

    public static final int comment_topic = 0x7f0a03af;

    public static final int comments_list = 0x7f0a03b0;

    public static final int commit_rl = 0x7f0a03b1;

    public static final int common_box = 0x7f0a03b2;

    public static final int common_box_line = 0x7f0a03b3;

    public static final int common_problem = 0x7f0a03b4;

    public static final int communicate = 0x7f0a03b5;

    public static final int communicate_topic = 0x7f0a03b6;

    public static final int complaint_dialog_close_view = 0x7f0a03b7;

    public static final int complaint_input_other_divider = 0x7f0a03b8;

    public static final int complaint_input_other_edittext = 0x7f0a03b9;

    public static final int complaint_normal_ui = 0x7f0a03ba;

    public static final int complaint_other_suggest_layout = 0x7f0a03bb;

    public static final int complaint_other_suggest_number_textview = 0x7f0a03bc;

    public static final int complaint_other_suggest_submit = 0x7f0a03bd;

    public static final int complaint_other_suggest_title = 0x7f0a03be;

    public static final int complaint_other_suggest_view = 0x7f0a03bf;

    public static final int complaint_reason_item_divider = 0x7f0a03c0;

    public static final int compress = 0x7f0a03c1;

    public static final int con_notify = 0x7f0a03c2;

    public static final int conditionLayout1 = 0x7f0a03c3;

    public static final int conditionLayout2 = 0x7f0a03c4;

    public static final int conditionLayout3 = 0x7f0a03c5;

    public static final int confirm = 0x7f0a03c6;

    public static final int confirm_button = 0x7f0a03c7;

    public static final int constraintLayout = 0x7f0a03c8;

    public static final int constraintLayout3 = 0x7f0a03c9;

    public static final int constraintLayout4 = 0x7f0a03ca;

    public static final int constraintLayout5 = 0x7f0a03cb;

    public static final int constraintLayout7 = 0x7f0a03cc;

    public static final int consult_view = 0x7f0a03cd;

    public static final int contacts_box = 0x7f0a03ce;

    public static final int container = 0x7f0a03cf;

    public static final int content = 0x7f0a03d0;

    public static final int contentPanel = 0x7f0a03d1;

    public static final int content_box = 0x7f0a03d2;

    public static final int content_desc = 0x7f0a03d3;

    public static final int content_frame = 0x7f0a03d4;

    public static final int content_image = 0x7f0a03d5;

    public static final int content_info = 0x7f0a03d6;

    public static final int content_info_2 = 0x7f0a03d7;

    public static final int content_info_box = 0x7f0a03d8;

    public static final int content_info_ll = 0x7f0a03d9;

    public static final int content_iv = 0x7f0a03da;

    public static final int content_layout = 0x7f0a03db;

    public static final int content_pb = 0x7f0a03dc;

    public static final int content_status = 0x7f0a03dd;

    public static final int content_text = 0x7f0a03de;

    public static final int content_textview = 0x7f0a03df;

    public static final int content_title = 0x7f0a03e0;

    public static final int content_view = 0x7f0a03e1;

    public static final int content_wrap = 0x7f0a03e2;

    public static final int contiguous = 0x7f0a03e3;

    public static final int continue_task = 0x7f0a03e4;

    public static final int contribution_box = 0x7f0a03e5;

    public static final int contribution_none = 0x7f0a03e6;

    public static final int contribution_recycler_view = 0x7f0a03e7;

    public static final int control = 0x7f0a03e8;

    public static final int controller = 0x7f0a03e9;

    public static final int coordinator = 0x7f0a03ea;

    public static final int copy = 0x7f0a03eb;

    public static final int cos = 0x7f0a03ec;

    public static final int count = 0x7f0a03ed;

    public static final int count_box = 0x7f0a03ee;

    public static final int count_box_2 = 0x7f0a03ef;

    public static final int count_recycler = 0x7f0a03f0;

    public static final int counterclockwise = 0x7f0a03f1;

    public static final int country = 0x7f0a03f2;

    public static final int coupon_count = 0x7f0a03f3;

    public static final int cover = 0x7f0a03f4;

    public static final int cr_red = 0x7f0a03f5;

    public static final int cr_white = 0x7f0a03f6;

    public static final int create = 0x7f0a03f7;

    public static final int create_group_text = 0x7f0a03f8;

    public static final int create_time = 0x7f0a03f9;

    public static final int create_time_title = 0x7f0a03fa;

    public static final int crop_cursor_box = 0x7f0a03fb;

    public static final int cta_fl = 0x7f0a03fc;

    public static final int current = 0x7f0a03fd;

    public static final int current_count = 0x7f0a03fe;

    /**
     * The low hex digits wrap here. current_play_time_text is 0x7f0a03ff, and the next field,
     * current_score, is 0x7f0a0400, which is still exactly one higher.
     */
    public static final int current_play_time_text = 0x7f0a03ff;

    public static final int current_score = 0x7f0a0400;

    public static final int current_station = 0x7f0a0401;

    public static final int current_user_diamond = 0x7f0a0402;

    public static final int current_user_icon = 0x7f0a0403;

    public static final int current_user_peas = 0x7f0a0404;

    public static final int current_user_rank = 0x7f0a0405;

    public static final int current_user_rank_no = 0x7f0a0406;

    public static final int custom = 0x7f0a0407;

    public static final int customPanel = 0x7f0a0408;

    public static final int cut = 0x7f0a0409;

    public static final int cv = 0x7f0a040a;

    public static final int cv_all_problems = 0x7f0a040b;

    public static final int cv_backg = 0x7f0a040c;

    public static final int cv_content = 0x7f0a040d;

    public static final int cv_cover = 0x7f0a040e;

    public static final int cv_file = 0x7f0a040f;

    public static final int cv_honour = 0x7f0a0410;

    public static final int cv_image_contrast = 0x7f0a0411;

    public static final int cv_image_wraper = 0x7f0a0412;

    public static final int cv_medal = 0x7f0a0413;

    public static final int cv_notification_tip = 0x7f0a0414;

    public static final int cv_open_notice = 0x7f0a0415;

    public static final int cv_player_container = 0x7f0a0416;

    public static final int cvv_view = 0x7f0a0417;

    public static final int daily_score = 0x7f0a0418;

    public static final int dataBinding = 0x7f0a0419;

    public static final int date = 0x7f0a041a;

    public static final int date_box = 0x7f0a041b;

    public static final int date_picker_actions = 0x7f0a041c;

    public static final int datumAuto = 0x7f0a041d;

    public static final int datumHeight = 0x7f0a041e;

    public static final int datumWidth = 0x7f0a041f;

    public static final int deal_history = 0x7f0a0420;

    public static final int decelerate = 0x7f0a0421;

    public static final int decelerateAndComplete = 0x7f0a0422;

    public static final int decor_content_parent = 0x7f0a0423;

    public static final int decorate_icon = 0x7f0a0424;

    public static final int default_activity_button = 0x7f0a0425;

    public static final int default_color_btn = 0x7f0a0426;

    public static final int default_img = 0x7f0a0427;

    public static final int delete = 0x7f0a0428;

    public static final int delete_btn = 0x7f0a0429;

    public static final int delete_mode_btn = 0x7f0a042a;

    public static final int deltaRelative = 0x7f0a042b;

    public static final int dependency_ordering = 0x7f0a042c;

    public static final int des = 0x7f0a042d;

    public static final int desc = 0x7f0a042e;

    public static final int desc_content = 0x7f0a042f;

    public static final int desc_edit = 0x7f0a0430;

    public static final int desc_image = 0x7f0a0431;

    public static final int desc_title = 0x7f0a0432;

    public static final int description_layout = 0x7f0a0433;

    public static final int description_tv = 0x7f0a0434;

    public static final int design_bottom_sheet = 0x7f0a0435;

    public static final int design_menu_item_action_area = 0x7f0a0436;

    public static final int design_menu_item_action_area_stub = 0x7f0a0437;

    public static final int design_menu_item_text = 0x7f0a0438;

    public static final int design_navigation_view = 0x7f0a0439;

    public static final int detail_box = 0x7f0a043a;

    public static final int detail_info_box = 0x7f0a043b;

    public static final int details = 0x7f0a043c;

    public static final int dialog = 0x7f0a043d;

    public static final int dialogView = 0x7f0a043e;

    public static final int dialog_box = 0x7f0a043f;

    public static final int dialog_cancle = 0x7f0a0440;

    public static final int dialog_continue_btn = 0x7f0a0441;

    public static final int dialog_exit_btn = 0x7f0a0442;

    public static final int dialog_hint = 0x7f0a0443;

    public static final int dialog_title = 0x7f0a0444;

    public static final int diamond_count = 0x7f0a0445;

    public static final int dimensions = 0x7f0a0446;

    public static final int direct = 0x7f0a0447;

    public static final int director_btn = 0x7f0a0448;

    public static final int director_text = 0x7f0a0449;

    public static final int disableHome = 0x7f0a044a;

    public static final int disablePostScroll = 0x7f0a044b;

    public static final int disableScroll = 0x7f0a044c;

    public static final int disabled = 0x7f0a044d;

    public static final int disband_room = 0x7f0a044e;

    public static final int disjoint = 0x7f0a044f;

    public static final int dislike_item_multi_one_title = 0x7f0a0450;

    public static final int dislike_reasons_list_recycleview = 0x7f0a0451;

    public static final int display_view = 0x7f0a0452;

    public static final int divide_view = 0x7f0a0453;

    public static final int divide_view_last = 0x7f0a0454;

    public static final int divider = 0x7f0a0455;

    public static final int divider1 = 0x7f0a0456;

    public static final int divider2 = 0x7f0a0457;

    public static final int divider3 = 0x7f0a0458;

    public static final int divider4 = 0x7f0a0459;

    public static final int divider5 = 0x7f0a045a;

    public static final int divider_grid_view = 0x7f0a045b;

    public static final int divider_horizon = 0x7f0a045c;

    public static final int divider_title = 0x7f0a045d;

    public static final int divider_vertical = 0x7f0a045e;

    public static final int dividerx = 0x7f0a045f;

    public static final int done = 0x7f0a0460;

    public static final int dots = 0x7f0a0461;

    public static final int down = 0x7f0a0462;

    public static final int download = 0x7f0a0463;

    public static final int downloadProgressView = 0x7f0a0464;

    public static final int downloadView = 0x7f0a0465;

    public static final int download_btn = 0x7f0a0466;

    public static final int download_confirm_close = 0x7f0a0467;

    public static final int download_confirm_confirm = 0x7f0a0468;

    public static final int download_confirm_content = 0x7f0a0469;

    public static final int download_confirm_holder = 0x7f0a046a;

    public static final int download_confirm_progress_bar = 0x7f0a046b;

    public static final int download_confirm_reload_button = 0x7f0a046c;

    public static final int download_confirm_root = 0x7f0a046d;

    public static final int download_icon = 0x7f0a046e;

    public static final int download_info_progress = 0x7f0a046f;

    public static final int download_progress = 0x7f0a0470;

    public static final int download_progress_tv = 0x7f0a0471;

    public static final int downloading_icon = 0x7f0a0472;

    public static final int dpvProgress = 0x7f0a0473;

    public static final int dragDown = 0x7f0a0474;

    public static final int dragEnd = 0x7f0a0475;

    public static final int dragLeft = 0x7f0a0476;

    public static final int dragRight = 0x7f0a0477;

    public static final int dragStart = 0x7f0a0478;

    public static final int dragUp = 0x7f0a0479;

    public static final int drag_top_info = 0x7f0a047a;

    public static final int draw_ad_detail_title = 0x7f0a047b;

    public static final int drawerLayout = 0x7f0a047c;

    public static final int drawerLayoutContainer = 0x7f0a047d;

    public static final int drawerLayoutView = 0x7f0a047e;

    public static final int dropdown_editable = 0x7f0a047f;

    public static final int dropdown_menu = 0x7f0a0480;

    public static final int dropdown_noneditable = 0x7f0a0481;

    public static final int duang_rlv = 0x7f0a0482;

    public static final int dummy_view1 = 0x7f0a0483;

    public static final int dummy_view2 = 0x7f0a0484;

    public static final int duration_image_tip = 0x7f0a0485;

    public static final int duration_progressbar = 0x7f0a0486;

    public static final int duration_text = 0x7f0a0487;

    public static final int easeIn = 0x7f0a0488;

    public static final int easeInOut = 0x7f0a0489;

    public static final int easeOut = 0x7f0a048a;

    public static final int ed_album_description = 0x7f0a048b;

    public static final int ed_content = 0x7f0a048c;

    public static final int ed_desc = 0x7f0a048d;

    public static final int ed_search = 0x7f0a048e;

    public static final int ed_title = 0x7f0a048f;

    public static final int edit = 0x7f0a0490;

    public static final int editCustom = 0x7f0a0491;

    public static final int editText = 0x7f0a0492;

    public static final int edit_btn = 0x7f0a0493;

    public static final int edit_btn_image = 0x7f0a0494;

    public static final int edit_btn_text = 0x7f0a0495;

    public static final int edit_content = 0x7f0a0496;

    public static final int edit_head = 0x7f0a0497;

    public static final int edit_logo = 0x7f0a0498;

    public static final int edit_query = 0x7f0a0499;

    public static final int edit_reason = 0x7f0a049a;

    public static final int edit_text = 0x7f0a049b;

    public static final int edit_text_id = 0x7f0a049c;

    public static final int edit_text_name = 0x7f0a049d;

    public static final int edit_text_phone = 0x7f0a049e;

    public static final int edit_text_verify = 0x7f0a049f;

    public static final int edit_text_view = 0x7f0a04a0;

    public static final int edit_title = 0x7f0a04a1;

    public static final int edittext_dropdown_editable = 0x7f0a04a2;

    public static final int edittext_dropdown_noneditable = 0x7f0a04a3;

    public static final int eggIconGold = 0x7f0a04a4;

    public static final int eggIconIron = 0x7f0a04a5;

    public static final int eggIconSilver = 0x7f0a04a6;

    public static final int elastic = 0x7f0a04a7;

    public static final int emoji = 0x7f0a04a8;

    public static final int emoji_del = 0x7f0a04a9;

    public static final int emoji_text = 0x7f0a04aa;

    public static final int emoticonPanel = 0x7f0a04ab;

    public static final int empty_view = 0x7f0a04ac;

    public static final int enable_service_text = 0x7f0a04ad;

    public static final int encoding_title_text = 0x7f0a04ae;

    public static final int encoding_view = 0x7f0a04af;

    public static final int end = 0x7f0a04b0;

    public static final int endInside = 0x7f0a04b1;

    public static final int endToStart = 0x7f0a04b2;

    public static final int end_padder = 0x7f0a04b3;

    public static final int enterAlways = 0x7f0a04b4;

    public static final int enterAlwaysCollapsed = 0x7f0a04b5;

    public static final int etAnchorInfo = 0x7f0a04b6;

    public static final int etConfirmPassword = 0x7f0a04b7;

    public static final int etLiveStyle = 0x7f0a04b8;

    public static final int etName = 0x7f0a04b9;

    public static final int etOriginPassword = 0x7f0a04ba;

    public static final int etPassword = 0x7f0a04bb;

    public static final int et_author = 0x7f0a04bc;

    public static final int et_author_name = 0x7f0a04bd;

    public static final int et_bank_card_account = 0x7f0a04be;

    public static final int et_bank_location = 0x7f0a04bf;

    public static final int et_bilibullet = 0x7f0a04c0;

    public static final int et_content = 0x7f0a04c1;

    public static final int et_date_title = 0x7f0a04c2;

    public static final int et_des = 0x7f0a04c3;

    public static final int et_desc = 0x7f0a04c4;

    public static final int et_feedback = 0x7f0a04c5;

    public static final int et_id_number = 0x7f0a04c6;

    public static final int et_input = 0x7f0a04c7;

    public static final int et_input_add = 0x7f0a04c8;

    public static final int et_input_bag_count = 0x7f0a04c9;

    public static final int et_input_content = 0x7f0a04ca;

    public static final int et_input_group_desc = 0x7f0a04cb;

    public static final int et_input_max = 0x7f0a04cc;

    public static final int et_input_minus = 0x7f0a04cd;

    public static final int et_input_money = 0x7f0a04ce;

    public static final int et_input_num = 0x7f0a04cf;

    public static final int et_input_password_bag_count = 0x7f0a04d0;

    public static final int et_input_password_say_content = 0x7f0a04d1;

    public static final int et_input_say_content = 0x7f0a04d2;

    public static final int et_input_title = 0x7f0a04d3;

    public static final int et_name = 0x7f0a04d4;

    public static final int et_password_input_money = 0x7f0a04d5;

    public static final int et_phone_number = 0x7f0a04d6;

    public static final int et_remark = 0x7f0a04d7;

    public static final int et_search = 0x7f0a04d8;

    public static final int et_second_title = 0x7f0a04d9;

    public static final int et_set_bilibullet = 0x7f0a04da;

    public static final int et_sms = 0x7f0a04db;

    public static final int et_star = 0x7f0a04dc;

    public static final int et_story_content = 0x7f0a04dd;

    public static final int et_text = 0x7f0a04de;

    public static final int et_title = 0x7f0a04df;

    public static final int et_user_name = 0x7f0a04e0;

    public static final int etwd_input_new_password = 0x7f0a04e1;

    public static final int etwd_input_next_password = 0x7f0a04e2;

    public static final int etwd_input_old_password = 0x7f0a04e3;

    public static final int ev_edit_content = 0x7f0a04e4;

    public static final int everyday_list_pull_to_refresh_layout = 0x7f0a04e5;

    public static final int everyone_scan = 0x7f0a04e6;

    public static final int exchangeBox = 0x7f0a04e7;

    public static final int exchange_button = 0x7f0a04e8;

    public static final int exchange_cycle_desc = 0x7f0a04e9;

    public static final int exchange_ls = 0x7f0a04ea;

    public static final int exchange_price_tv = 0x7f0a04eb;

    public static final int exitUntilCollapsed = 0x7f0a04ec;

    public static final int exit_group = 0x7f0a04ed;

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

    /**
     * This is the highest value in the class. The range from 0x7f0a0319 up to 0x7f0a04ff holds
     * 0x4ff − 0x319 + 1 = 487 values, and the class declares 487 fields. Since each field is one
     * more than the one before, every value in that range is used exactly once.
     */
    public static final int exo_ffwd_with_amount = 0x7f0a04ff;
}
