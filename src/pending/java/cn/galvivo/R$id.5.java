/*
 * Holds 476 public int constants, one per name, with values running from 2131370449 for
 * tv_xs_title to 2131370924 for zoom, each exactly one above the field before it. The class has no
 * behaviour, no state and no required call order. It cannot be instantiated, and callers only read
 * its static fields. Each field is a static final int set from a literal, so Java treats it as a
 * compile-time constant and copies the number into every class that references it. A changed value
 * therefore reaches those callers only after they are recompiled.
 */
package cn.galvivo;

// Constant view identifiers, from tv_xs_title through zoom.
public final class R$id {

    /**
     * This private constructor is the only constructor, so no code outside the class can create an
     * instance. Every member is static and is read as R$id.name without an object. Without this
     * declaration the compiler would add a public default constructor, which would allow instances
     * that hold nothing but would change no value.
     */
    private R$id() {
    }

    /**
     * This is the start of the sequence. Each later field equals 2131370449 plus its distance from
     * this one: tv_year is 2131370450, and the field forty places on, user_into_bg2, is
     * 2131370489.
     */
    public static final int tv_xs_title = 2131370449;
    public static final int tv_year = 2131370450;
    public static final int tv_year_title = 2131370451;
    public static final int tv_zfb_pay = 2131370452;
    /**
     * The names mix underscore and camel-case styles, as tvbeanCount next to tv_zfb_pay shows.
     * Java field names are case-sensitive and the class offers no lookup by string, so callers
     * must spell each name exactly.
     */
    public static final int tvbeanCount = 2131370453;
    public static final int twist_right_first_image = 2131370454;
    /**
     * Short generic names such as two, up, unit and uniform carry no extra meaning here; each is
     * just a distinct int, here 2131370455. Code that matches one should compare against the field
     * rather than a retyped literal, so both sides still agree after the number changes and
     * callers are recompiled.
     */
    public static final int two = 2131370455;
    public static final int txCloudVideoView = 2131370456;
    public static final int tx_live = 2131370457;
    public static final int tx_live_second = 2131370458;
    public static final int un_full_screen = 2131370459;
    public static final int unchecked = 2131370460;
    public static final int ungroup_avatar = 2131370461;
    public static final int uniform = 2131370462;
    public static final int unit = 2131370463;
    public static final int unlabeled = 2131370464;
    public static final int unlike = 2131370465;
    public static final int unread_num = 2131370466;
    /**
     * Because every field is a constant expression, any of them, such as up with 2131370467, can
     * serve as a case label in a switch on an int. The compiler rejects a switch that lists two
     * fields with the same value, which cannot happen here since every value is distinct.
     */
    public static final int up = 2131370467;
    public static final int update_img = 2131370468;
    public static final int update_time = 2131370469;
    public static final int update_way_summary = 2131370470;
    public static final int update_way_title = 2131370471;
    public static final int upgrade_score = 2131370472;
    public static final int upgrades_recycler = 2131370473;
    public static final int upload_content_ev = 2131370474;
    public static final int upload_length_tv = 2131370475;
    public static final int useLogo = 2131370476;
    public static final int use_button = 2131370477;
    public static final int user_address = 2131370478;
    public static final int user_box = 2131370479;
    public static final int user_count = 2131370480;
    public static final int user_follow_down = 2131370481;
    /**
     * user_follow_down and user_follow_up are adjacent in value, 2131370481 and 2131370482, but
     * the class states no link between them. Deriving one from the other by adding or subtracting
     * one rests only on these exact numbers.
     */
    public static final int user_follow_up = 2131370482;
    public static final int user_head = 2131370483;
    public static final int user_icon = 2131370484;
    public static final int user_icon_editor = 2131370485;
    /**
     * user_id holds the fixed number 2131370486 like every field here and stores no per-user data.
     * Its value does not change at run time.
     */
    public static final int user_id = 2131370486;
    public static final int user_info = 2131370487;
    public static final int user_into_bg1 = 2131370488;
    public static final int user_into_bg2 = 2131370489;
    public static final int user_into_box = 2131370490;
    public static final int user_into_icon = 2131370491;
    public static final int user_into_svga = 2131370492;
    /**
     * Numbered names such as user_item_1 and user_item_2 are separate fields, not an array. Code
     * that picks one by index needs its own mapping, because the class gives no way to reach
     * user_item_2 from the number 2.
     */
    public static final int user_item_1 = 2131370493;
    public static final int user_item_2 = 2131370494;
    public static final int user_list = 2131370495;
    public static final int user_name = 2131370496;
    public static final int user_name_rl = 2131370497;
    public static final int user_pendent = 2131370498;
    public static final int user_photo = 2131370499;
    public static final int user_right_btn = 2131370500;
    public static final int user_vip = 2131370501;
    public static final int utvBottomIconView = 2131370502;
    public static final int utvLeftIconView = 2131370503;
    public static final int utvRightIconView = 2131370504;
    public static final int utvTopIconView = 2131370505;
    /**
     * vBlock (2131370507) and v_block (2131370510) differ only in spelling style yet hold
     * different values. Code that sets one and reads the other gets two unrelated numbers.
     */
    public static final int vAvatarBg = 2131370506;
    public static final int vBlock = 2131370507;
    public static final int vRankBox = 2131370508;
    public static final int v_bg = 2131370509;
    public static final int v_block = 2131370510;
    public static final int v_bottom_divider = 2131370511;
    public static final int v_color = 2131370512;
    public static final int v_create_bg = 2131370513;
    public static final int v_create_block = 2131370514;
    public static final int v_divider_line = 2131370515;
    public static final int v_gift_block = 2131370516;
    /**
     * v_index0 to v_index3 run from 2131370517 to 2131370520, so the suffix digit equals the value
     * minus 2131370517. That holds for these four shown numbers only and is not a rule the class
     * enforces, so index arithmetic on them depends on these exact literals.
     */
    public static final int v_index0 = 2131370517;
    public static final int v_index1 = 2131370518;
    public static final int v_index2 = 2131370519;
    public static final int v_index3 = 2131370520;
    public static final int v_picture_bg = 2131370521;
    public static final int v_progress_full = 2131370522;
    public static final int v_rank_divider = 2131370523;
    public static final int v_red_notice = 2131370524;
    public static final int v_sep_block = 2131370525;
    public static final int v_text_alpha = 2131370526;
    public static final int v_user_box = 2131370527;
    public static final int v_works_bg = 2131370528;
    public static final int vctbv_thumb_box = 2131370529;
    public static final int verify_code_view = 2131370530;
    public static final int version_layout = 2131370531;
    public static final int version_textview = 2131370532;
    public static final int vertical = 2131370533;
    public static final int verticalPullToRefreshView = 2131370534;
    public static final int vertical_line = 2131370535;
    public static final int vf_xs_main = 2131370536;
    public static final int vg_friends = 2131370537;
    public static final int vg_song = 2131370538;
    /**
     * videoView (2131370539), video_view (2131370574) and videoview (2131370577) are three
     * distinct constants. Java treats the names as unrelated despite differences in case or
     * underscores, so the spelling a caller uses decides which number it gets.
     */
    public static final int videoView = 2131370539;
    public static final int videoViewLayout = 2131370540;
    public static final int video_box = 2131370541;
    public static final int video_box_wrapper = 2131370542;
    public static final int video_comments_list_view = 2131370543;
    public static final int video_count = 2131370544;
    public static final int video_cover = 2131370545;
    public static final int video_current_time = 2131370546;
    public static final int video_decoder_gl_surface_view = 2131370547;
    public static final int video_edit_view = 2131370548;
    public static final int video_gift_list_ranking = 2131370549;
    public static final int video_gift_list_ranking_info = 2131370550;
    public static final int video_image = 2131370551;
    public static final int video_item = 2131370552;
    public static final int video_iv = 2131370553;
    public static final int video_list = 2131370554;
    public static final int video_list_grid_view = 2131370555;
    public static final int video_name = 2131370556;
    /**
     * The video_play_ fields form one unbroken run of ten, from 2131370557 to 2131370566.
     * video_play_time_left (2131370564) and video_play_time_right (2131370565) are neighbours but
     * still separate values.
     */
    public static final int video_play_bottom_bar = 2131370557;
    public static final int video_play_full_screen = 2131370558;
    public static final int video_play_image = 2131370559;
    public static final int video_play_list_view = 2131370560;
    public static final int video_play_progress = 2131370561;
    public static final int video_play_seekbar = 2131370562;
    public static final int video_play_time = 2131370563;
    public static final int video_play_time_left = 2131370564;
    public static final int video_play_time_right = 2131370565;
    public static final int video_play_video_view = 2131370566;
    public static final int video_quality_wrapper_area = 2131370567;
    public static final int video_record_button = 2131370568;
    public static final int video_selected = 2131370569;
    public static final int video_thumb_bar = 2131370570;
    public static final int video_time = 2131370571;
    public static final int video_tip_summary = 2131370572;
    public static final int video_tip_title = 2131370573;
    public static final int video_view = 2131370574;
    public static final int videos_count = 2131370575;
    public static final int videos_desc = 2131370576;
    public static final int videoview = 2131370577;
    public static final int view = 2131370578;
    public static final int view10 = 2131370579;
    public static final int view11 = 2131370580;
    public static final int view12 = 2131370581;
    public static final int view13 = 2131370582;
    public static final int view14 = 2131370583;
    public static final int view15 = 2131370584;
    public static final int view16 = 2131370585;
    public static final int view17 = 2131370586;
    public static final int view18 = 2131370587;
    public static final int view19 = 2131370588;
    /**
     * The numbered view fields follow character order, not numeric order. view19 is 2131370588,
     * view2 is 2131370589 and view20 is 2131370590, so a suffix cannot be turned into a value by
     * adding it to a base.
     */
    public static final int view2 = 2131370589;
    public static final int view20 = 2131370590;
    public static final int view21 = 2131370591;
    public static final int view22 = 2131370592;
    public static final int view23 = 2131370593;
    public static final int view24 = 2131370594;
    public static final int view25 = 2131370595;
    public static final int view26 = 2131370596;
    public static final int view27 = 2131370597;
    public static final int view28 = 2131370598;
    public static final int view29 = 2131370599;
    public static final int view3 = 2131370600;
    public static final int view30 = 2131370601;
    public static final int view31 = 2131370602;
    public static final int view32 = 2131370603;
    public static final int view33 = 2131370604;
    public static final int view4 = 2131370605;
    public static final int view5 = 2131370606;
    public static final int view6 = 2131370607;
    public static final int view7 = 2131370608;
    public static final int view8 = 2131370609;
    public static final int view9 = 2131370610;
    public static final int viewAnchorTask = 2131370611;
    /**
     * viewJalmeTro sits between viewAnchorTask and viewAvatarLevel, breaking the alphabetical run
     * of its neighbours. Its value, 2131370612, still keeps the one-step sequence, so in this
     * listing each number follows position, not name.
     */
    public static final int viewJalmeTro = 2131370612;
    public static final int viewAvatarLevel = 2131370613;
    public static final int viewBack = 2131370614;
    public static final int viewBannerBg = 2131370615;
    public static final int viewBg = 2131370616;
    public static final int viewBgBottom = 2131370617;
    public static final int viewBlank = 2131370618;
    public static final int viewBlurBg = 2131370619;
    public static final int viewBottomBg = 2131370620;
    public static final int viewBottomNotifyBg = 2131370621;
    public static final int viewClickLeft = 2131370622;
    public static final int viewClickRight = 2131370623;
    public static final int viewContentBg = 2131370624;
    public static final int viewContentBottom = 2131370625;
    public static final int viewContentTop = 2131370626;
    public static final int viewContentTopWhite = 2131370627;
    public static final int viewDummy1 = 2131370628;
    public static final int viewDummy2 = 2131370629;
    public static final int viewEditClose = 2131370630;
    public static final int viewEmpty = 2131370631;
    public static final int viewFansInfoBg = 2131370632;
    public static final int viewFansListLayoutBg = 2131370633;
    public static final int viewFansListLayoutTopMiddleLint = 2131370634;
    public static final int viewFansListTipMembersLine = 2131370635;
    public static final int viewFansListTipTaskLine = 2131370636;
    public static final int viewFansRankInfoBg = 2131370637;
    public static final int viewFlipper = 2131370638;
    public static final int viewFlipperWeekStar = 2131370639;
    public static final int viewGiftBg = 2131370640;
    public static final int viewHelper = 2131370641;
    public static final int viewIdCardPhotoAdd = 2131370642;
    public static final int viewIdCardPhotoBg = 2131370643;
    public static final int viewIdPhotoAdd = 2131370644;
    public static final int viewIdPhotoBg = 2131370645;
    public static final int viewIvBg = 2131370646;
    public static final int viewIvBgSelectOut = 2131370647;
    public static final int viewIvGiftBg = 2131370648;
    public static final int viewLeftBlank = 2131370649;
    public static final int viewLeftPadding = 2131370650;
    /**
     * viewLine (2131370651), view_line (2131370756) and v_divider_line (2131370515) are three
     * different numbers. Similar names give no hint of which one a given piece of code expects.
     */
    public static final int viewLine = 2131370651;
    public static final int viewLineBelowTip = 2131370652;
    public static final int viewLineBelowTvQuit = 2131370653;
    public static final int viewLineBelowTvQuitWithFocus = 2131370654;
    public static final int viewLineBottomMiddle = 2131370655;
    public static final int viewLineFollowLeft = 2131370656;
    public static final int viewLineFollowRight = 2131370657;
    public static final int viewListTop = 2131370658;
    public static final int viewListTopOption = 2131370659;
    public static final int viewListTopState = 2131370660;
    public static final int viewLiveBgPhotoAdd = 2131370661;
    public static final int viewLiveBgPhotoBg = 2131370662;
    public static final int viewLiveLevelBg = 2131370663;
    public static final int viewLiveStatusBg = 2131370664;
    public static final int viewMiddleLine = 2131370665;
    public static final int viewMore = 2131370666;
    public static final int viewNotUse = 2131370667;
    /**
     * viewPager (2131370668), viewPager_material (2131370669), view_pager (2131370766), viewpager
     * (2131370820) and vp (2131370834) are five different constants. Both sides of a lookup must
     * use the same field, because any of the others yields a different int.
     */
    public static final int viewPager = 2131370668;
    public static final int viewPager_material = 2131370669;
    public static final int viewPager_selectContent = 2131370670;
    public static final int viewPkCountdownTime = 2131370671;
    public static final int viewPkProgressBg = 2131370672;
    public static final int viewPkUserBg = 2131370673;
    public static final int viewPlaceHolder = 2131370674;
    public static final int viewPoint = 2131370675;
    public static final int viewRightBlank = 2131370676;
    public static final int viewRightPadding = 2131370677;
    public static final int viewRvBg = 2131370678;
    public static final int viewRvBottomBg = 2131370679;
    public static final int viewSelectDiamond = 2131370680;
    public static final int viewSelectRedPackage = 2131370681;
    public static final int viewTipLineLeft = 2131370682;
    public static final int viewTipLineRight = 2131370683;
    public static final int viewTitle = 2131370684;
    public static final int viewTitleLine = 2131370685;
    public static final int viewTop = 2131370686;
    public static final int viewTopBg = 2131370687;
    public static final int viewTopLine = 2131370688;
    public static final int viewTopLineLeft = 2131370689;
    public static final int viewTopLineRight = 2131370690;
    /**
     * Names are used exactly as written, including the capital B in view_Box_right_bottom. It
     * sorts before view_accept because 'B' (66) comes before 'a' (97) in character order.
     */
    public static final int view_Box_right_bottom = 2131370691;
    public static final int view_accept = 2131370692;
    public static final int view_activity = 2131370693;
    public static final int view_back_shield = 2131370694;
    public static final int view_background = 2131370695;
    public static final int view_background_login = 2131370696;
    public static final int view_bc = 2131370697;
    public static final int view_bg = 2131370698;
    public static final int view_bg_2 = 2131370699;
    public static final int view_bg_bottom = 2131370700;
    public static final int view_bg_top = 2131370701;
    public static final int view_block = 2131370702;
    public static final int view_border = 2131370703;
    public static final int view_bottom = 2131370704;
    public static final int view_bottom0 = 2131370705;
    public static final int view_bottom1 = 2131370706;
    public static final int view_bottom2 = 2131370707;
    public static final int view_bottom3 = 2131370708;
    public static final int view_bottom_divider = 2131370709;
    public static final int view_bottom_volume = 2131370710;
    public static final int view_box = 2131370711;
    public static final int view_buy_vip = 2131370712;
    public static final int view_center = 2131370713;
    public static final int view_center0 = 2131370714;
    public static final int view_center1 = 2131370715;
    public static final int view_center2 = 2131370716;
    public static final int view_center3 = 2131370717;
    public static final int view_center_divider = 2131370718;
    public static final int view_check = 2131370719;
    public static final int view_circle = 2131370720;
    public static final int view_color_hint = 2131370721;
    public static final int view_container = 2131370722;
    public static final int view_content = 2131370723;
    public static final int view_copy_make_download = 2131370724;
    public static final int view_cover = 2131370725;
    public static final int view_cursor = 2131370726;
    public static final int view_cursor1 = 2131370727;
    public static final int view_deal_fail = 2131370728;
    public static final int view_divide = 2131370729;
    public static final int view_divide1 = 2131370730;
    public static final int view_divide2 = 2131370731;
    public static final int view_divide3 = 2131370732;
    public static final int view_divide_line = 2131370733;
    /**
     * view_divide (2131370729) and view_divider (2131370734) differ by one letter, and so do
     * view_divide1 and view_divider1. A slip between them still compiles, because both names
     * exist, yet it selects a different number.
     */
    public static final int view_divider = 2131370734;
    public static final int view_divider1 = 2131370735;
    public static final int view_divider2 = 2131370736;
    public static final int view_dot = 2131370737;
    public static final int view_duang_hint = 2131370738;
    public static final int view_follow = 2131370739;
    public static final int view_font_hint = 2131370740;
    public static final int view_four_points_pick = 2131370741;
    public static final int view_gradient = 2131370742;
    public static final int view_guide_newphotoselect = 2131370743;
    public static final int view_guide_shortfilmedit = 2131370744;
    public static final int view_hide_comment_box = 2131370745;
    public static final int view_hot_video = 2131370746;
    public static final int view_image_compare = 2131370747;
    public static final int view_image_contrast = 2131370748;
    public static final int view_image_with_pick_box = 2131370749;
    public static final int view_indicator = 2131370750;
    public static final int view_invalid = 2131370751;
    public static final int view_layer = 2131370752;
    public static final int view_left = 2131370753;
    public static final int view_left_empty = 2131370754;
    public static final int view_light = 2131370755;
    public static final int view_line = 2131370756;
    public static final int view_living_bg = 2131370757;
    public static final int view_main = 2131370758;
    public static final int view_mask = 2131370759;
    public static final int view_material = 2131370760;
    public static final int view_member = 2131370761;
    public static final int view_middle = 2131370762;
    public static final int view_normal = 2131370763;
    public static final int view_offset_helper = 2131370764;
    public static final int view_padding = 2131370765;
    public static final int view_pager = 2131370766;
    public static final int view_pager_rl = 2131370767;
    public static final int view_password = 2131370768;
    public static final int view_photo_bg = 2131370769;
    public static final int view_photo_index = 2131370770;
    public static final int view_pick_box = 2131370771;
    /**
     * view_placeHolder (2131370772) and view_place_holder (2131370773) differ only by an
     * underscore and a capital, and viewPlaceHolder is 2131370674. Each of the three is its own
     * value.
     */
    public static final int view_placeHolder = 2131370772;
    public static final int view_place_holder = 2131370773;
    public static final int view_play = 2131370774;
    public static final int view_player = 2131370775;
    public static final int view_point_indicator = 2131370776;
    public static final int view_problew = 2131370777;
    public static final int view_recommend_box = 2131370778;
    public static final int view_reward_box = 2131370779;
    public static final int view_right = 2131370780;
    public static final int view_right_empty = 2131370781;
    public static final int view_root = 2131370782;
    public static final int view_select_logo = 2131370783;
    public static final int view_sep_line = 2131370784;
    public static final int view_seprator_1 = 2131370785;
    public static final int view_seprator_2 = 2131370786;
    public static final int view_shadow = 2131370787;
    public static final int view_shield = 2131370788;
    public static final int view_signature = 2131370789;
    public static final int view_space = 2131370790;
    public static final int view_status = 2131370791;
    /**
     * view_stub_action_bar (2131370792) and view_stub_action_bar_landscape (2131370793) are
     * unrelated ints. Code that chooses between them by orientation must name each field itself,
     * because the class offers no mapping.
     */
    public static final int view_stub_action_bar = 2131370792;
    public static final int view_stub_action_bar_landscape = 2131370793;
    public static final int view_switch = 2131370794;
    public static final int view_tail = 2131370795;
    public static final int view_text_hint_progress = 2131370796;
    public static final int view_top = 2131370797;
    public static final int view_top_blank = 2131370798;
    public static final int view_top_divider = 2131370799;
    public static final int view_top_line = 2131370800;
    public static final int view_topbar = 2131370801;
    /**
     * The four view_tree_ fields are consecutive, from 2131370802 to 2131370805. Like every other
     * entry they are plain constants with no attached type or behaviour, and only their values
     * tell them apart.
     */
    public static final int view_tree_lifecycle_owner = 2131370802;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131370803;
    public static final int view_tree_saved_state_registry_owner = 2131370804;
    public static final int view_tree_view_model_store_owner = 2131370805;
    public static final int view_unread = 2131370806;
    public static final int view_unsaved = 2131370807;
    public static final int view_video_image = 2131370808;
    public static final int view_video_index = 2131370809;
    public static final int view_wall = 2131370810;
    public static final int viewer_bottom = 2131370811;
    public static final int viewer_box = 2131370812;
    public static final int viewer_cm_count = 2131370813;
    public static final int viewer_count_box = 2131370814;
    public static final int viewer_go_user_detail = 2131370815;
    public static final int viewer_host_icon = 2131370816;
    public static final int viewer_return_home = 2131370817;
    public static final int viewer_user_name = 2131370818;
    public static final int viewer_watch_count = 2131370819;
    public static final int viewpager = 2131370820;
    public static final int vip = 2131370821;
    public static final int vipPendantHeaderView = 2131370822;
    public static final int vip_header_view = 2131370823;
    public static final int vip_icon = 2131370824;
    public static final int vip_item = 2131370825;
    public static final int vip_template = 2131370826;
    /**
     * visible, like width, wrap and wrap_content further down, is only a number in this sequence,
     * here 2131370827. Nothing in the class sets such names apart from the others.
     */
    public static final int visible = 2131370827;
    public static final int visible_removing_fragment_view_tag = 2131370828;
    public static final int voice_panel = 2131370829;
    public static final int voice_sending = 2131370830;
    public static final int volume_image_tip = 2131370831;
    public static final int volume_progressbar = 2131370832;
    public static final int votes_count = 2131370833;
    public static final int vp = 2131370834;
    /**
     * The camel-case vp fields, vpAnimal through vpLiveGiftBox, come before the vp_ fields. This
     * matches character order, in which upper-case letters (65 to 90) precede the underscore (95).
     * vpGift (2131370838) and vp_gift (2131370843) are therefore separate values.
     */
    public static final int vpAnimal = 2131370835;
    public static final int vpBagPack = 2131370836;
    public static final int vpBox = 2131370837;
    public static final int vpGift = 2131370838;
    public static final int vpGuard = 2131370839;
    public static final int vpLiveGiftBox = 2131370840;
    public static final int vp_album = 2131370841;
    public static final int vp_content = 2131370842;
    public static final int vp_gift = 2131370843;
    public static final int vp_gift_item = 2131370844;
    public static final int vp_group = 2131370845;
    public static final int vp_group_zone = 2131370846;
    public static final int vp_music_material = 2131370847;
    public static final int vp_photo_demo = 2131370848;
    public static final int vp_post = 2131370849;
    public static final int vp_show = 2131370850;
    public static final int vp_subtitle = 2131370851;
    public static final int vs_op = 2131370852;
    public static final int vs_op_sub = 2131370853;
    public static final int vs_tips_stub = 2131370854;
    /**
     * watch_count (2131370855) and viewer_watch_count (2131370819) share a suffix but are distinct
     * fields. Renaming or removing either breaks compilation of every class that names it.
     */
    public static final int watch_count = 2131370855;
    public static final int watcher_number_textview = 2131370856;
    public static final int watcher_number_view = 2131370857;
    public static final int water_mark_view = 2131370858;
    public static final int weak = 2131370859;
    public static final int wealth_icon = 2131370860;
    public static final int wealth_level_icon = 2131370861;
    public static final int wealth_level_info = 2131370862;
    public static final int wealth_level_progress_bar = 2131370863;
    public static final int wealth_level_upgrade_text = 2131370864;
    public static final int wealth_list_hide = 2131370865;
    public static final int web_box = 2131370866;
    public static final int web_image = 2131370867;
    public static final int web_info = 2131370868;
    /**
     * web_view (2131370869) and webview (2131370870) are neighbours in value and near-twins in
     * name. Swapping them compiles without error and silently refers to the other identifier.
     */
    public static final int web_view = 2131370869;
    public static final int webview = 2131370870;
    public static final int webview_desc = 2131370871;
    public static final int wechat = 2131370872;
    /**
     * wheel_day, wheel_gender, wheel_month and wheel_year are four independent values in name
     * order, not in day-month-year order. Code that treats them as a group has to list them
     * itself.
     */
    public static final int wheel_day = 2131370873;
    public static final int wheel_gender = 2131370874;
    public static final int wheel_month = 2131370875;
    public static final int wheel_year = 2131370876;
    public static final int when_playing = 2131370877;
    public static final int width = 2131370878;
    public static final int withText = 2131370879;
    public static final int withdraw_bonus_tv = 2131370880;
    public static final int withdraw_record = 2131370881;
    public static final int withdrawals = 2131370882;
    public static final int withinBounds = 2131370883;
    public static final int works_count = 2131370884;
    public static final int wrap = 2131370885;
    public static final int wrap_content = 2131370886;
    public static final int wrap_reverse = 2131370887;
    public static final int wx = 2131370888;
    public static final int wx_box = 2131370889;
    public static final int x_base_view = 2131370890;
    public static final int x_base_view_account = 2131370891;
    public static final int x_base_view_hot = 2131370892;
    public static final int x_base_view_message = 2131370893;
    public static final int xbanner = 2131370894;
    public static final int xbanner_group_logo = 2131370895;
    public static final int xbanner_pointId = 2131370896;
    public static final int xbv_find_channel = 2131370897;
    public static final int xbv_group = 2131370898;
    public static final int xbv_group_dynamic = 2131370899;
    public static final int xbv_group_member = 2131370900;
    public static final int xbv_group_work = 2131370901;
    public static final int xbv_my_followes = 2131370902;
    public static final int xbv_post_creat_join = 2131370903;
    public static final int xbv_topic_list = 2131370904;
    public static final int xn_banner_pager = 2131370905;
    /**
     * The ten xrefreshview_ fields run from 2131370906 to 2131370915. No value among them is
     * shared with any other field in the class, so each can key a map or switch without clashing.
     */
    public static final int xrefreshview_footer_click_textview = 2131370906;
    public static final int xrefreshview_footer_content = 2131370907;
    public static final int xrefreshview_footer_hint_textview = 2131370908;
    public static final int xrefreshview_footer_progressbar = 2131370909;
    public static final int xrefreshview_header_arrow = 2131370910;
    public static final int xrefreshview_header_hint_textview = 2131370911;
    public static final int xrefreshview_header_ok = 2131370912;
    public static final int xrefreshview_header_progressbar = 2131370913;
    public static final int xrefreshview_header_text = 2131370914;
    public static final int xrefreshview_header_time = 2131370915;
    public static final int xrv_refresh = 2131370916;
    public static final int xs_activity_box = 2131370917;
    public static final int zero_corner_chip = 2131370918;
    /**
     * zfb (2131370919) and zfb_box (2131370920) are separate from tv_zfb_pay (2131370452) earlier
     * in the class. A shared fragment in a name implies no shared or related value.
     */
    public static final int zfb = 2131370919;
    public static final int zfb_box = 2131370920;
    public static final int zone_list = 2131370921;
    public static final int zone_title = 2131370922;
    public static final int zones_next = 2131370923;
    /**
     * zoom closes the sequence at 2131370924, which is 475 above tv_xs_title. That is far below
     * Integer.MAX_VALUE (2147483647), so no value overflows an int. None is zero or negative, so a
     * zero int never equals any field here.
     */
    public static final int zoom = 2131370924;
}
