/*
 * Declares a final class that holds only public static final int constants, one per name, plus a
 * private constructor, so callers use the fields and never an instance. Each value is a constant
 * expression, so Java copies the number itself into every other class that reads the field. A
 * changed value here therefore reaches those classes only after they are compiled again. The
 * values rise in declaration order from 2131886093 to 2131888779 but leave gaps, so no constant
 * can be worked out from a neighbour by adding or subtracting. All values are positive and below
 * Integer.MAX_VALUE.
 */
package cn.galvivo.module_reportbug;

public final class R$string {
    /**
     * The constructor is private and empty, and nothing in the class calls it, so no R$string
     * object is ever made; every field is read statically as R$string.name.
     */
    private R$string() {
    }

    /**
     * From here to abc_toolbar_collapse_description the values step by exactly one: 2131886119 -
     * 2131886093 + 1 = 27, which matches the 27 fields in this run, so no two of them share a
     * value.
     */
    public static final int abc_action_bar_home_description = 2131886093;

    public static final int abc_action_bar_up_description = 2131886094;

    public static final int abc_action_menu_overflow_description = 2131886095;

    public static final int abc_action_mode_done = 2131886096;

    public static final int abc_activity_chooser_view_see_all = 2131886097;

    public static final int abc_activitychooserview_choose_application = 2131886098;

    /**
     * abc_capital_off is 2131886099 and abc_capital_on is 2131886100. Because both are constants
     * they can serve as case labels in one switch, and that compiles only while their values stay
     * different.
     */
    public static final int abc_capital_off = 2131886099;

    public static final int abc_capital_on = 2131886100;

    /**
     * The nine shortcut-label fields from here to abc_menu_sym_shortcut_label take 2131886101
     * through 2131886109 with no gap, in the same order as their names.
     */
    public static final int abc_menu_alt_shortcut_label = 2131886101;

    public static final int abc_menu_ctrl_shortcut_label = 2131886102;

    public static final int abc_menu_delete_shortcut_label = 2131886103;

    public static final int abc_menu_enter_shortcut_label = 2131886104;

    public static final int abc_menu_function_shortcut_label = 2131886105;

    public static final int abc_menu_meta_shortcut_label = 2131886106;

    public static final int abc_menu_shift_shortcut_label = 2131886107;

    public static final int abc_menu_space_shortcut_label = 2131886108;

    public static final int abc_menu_sym_shortcut_label = 2131886109;

    public static final int abc_prepend_shortcut_label = 2131886110;

    public static final int abc_search_hint = 2131886111;

    public static final int abc_searchview_description_clear = 2131886112;

    public static final int abc_searchview_description_query = 2131886113;

    public static final int abc_searchview_description_search = 2131886114;

    public static final int abc_searchview_description_submit = 2131886115;

    public static final int abc_searchview_description_voice = 2131886116;

    public static final int abc_shareactionprovider_share_with = 2131886117;

    public static final int abc_shareactionprovider_share_with_application = 2131886118;

    public static final int abc_toolbar_collapse_description = 2131886119;

    /**
     * app_name jumps to 2131886288, 169 above the 2131886119 of the field before it. Neighbouring
     * names therefore do not mean neighbouring values, and each constant must be referenced by its
     * own name rather than by an offset from another.
     */
    public static final int app_name = 2131886288;

    /**
     * appbar_scrolling_view_behavior is 2131886291, three above app_name's 2131886288, which shows
     * again that the step between adjacent fields is not fixed.
     */
    public static final int appbar_scrolling_view_behavior = 2131886291;

    public static final int bottom_sheet_behavior = 2131886371;

    public static final int bottomsheet_action_expand_halfway = 2131886372;

    /**
     * The four brvah_ fields run 2131886375 to 2131886378. brvah_loading comes last, both in the
     * listing and in value, because the order follows the names and "brvah_load_" sorts ahead of
     * "brvah_loadi".
     */
    public static final int brvah_load_complete = 2131886375;

    public static final int brvah_load_end = 2131886376;

    public static final int brvah_load_failed = 2131886377;

    public static final int brvah_loading = 2131886378;

    /**
     * Several fields share a word with this one and each holds its own value: dialog_cancel
     * 2131886679, permission_req_cancel 2131887747, sensors_analytics_common_cancel 2131888243 and
     * tips_not_wifi_cancel 2131888536. Swapping one name for another changes the number a caller
     * passes.
     */
    public static final int cancel = 2131886412;

    /**
     * The three character_counter_ fields take 2131886433, 2131886434 and 2131886435, one apart,
     * in the order their names are listed.
     */
    public static final int character_counter_content_description = 2131886433;

    public static final int character_counter_overflowed_content_description = 2131886434;

    public static final int character_counter_pattern = 2131886435;

    public static final int chip_text = 2131886481;

    public static final int clear_text_end_icon_content_description = 2131886510;

    public static final int click_to_restart = 2131886518;

    public static final int colorv_group = 2131886543;

    public static final int delete = 2131886660;

    /**
     * The four dialog_ fields from here to dialog_title_default run 2131886679 to 2131886682
     * without a gap. They sit 19 above delete's 2131886660.
     */
    public static final int dialog_cancel = 2131886679;

    public static final int dialog_confirm_delete_title = 2131886680;

    public static final int dialog_ok = 2131886681;

    public static final int dialog_title_default = 2131886682;

    public static final int error_icon_content_description = 2131886754;

    /**
     * From exo_controls_cc_disabled_description at 2131886761 through exo_track_unknown at
     * 2131886813, the values rise by one per field with no gap. 2131886813 - 2131886761 + 1 = 53,
     * which equals the 26 controls, 9 download and 18 remaining exo_ fields declared.
     */
    public static final int exo_controls_cc_disabled_description = 2131886761;

    public static final int exo_controls_cc_enabled_description = 2131886762;

    public static final int exo_controls_custom_playback_speed = 2131886763;

    public static final int exo_controls_fastforward_description = 2131886764;

    public static final int exo_controls_fullscreen_enter_description = 2131886765;

    public static final int exo_controls_fullscreen_exit_description = 2131886766;

    public static final int exo_controls_hide = 2131886767;

    public static final int exo_controls_next_description = 2131886768;

    public static final int exo_controls_overflow_hide_description = 2131886769;

    public static final int exo_controls_overflow_show_description = 2131886770;

    public static final int exo_controls_pause_description = 2131886771;

    public static final int exo_controls_play_description = 2131886772;

    public static final int exo_controls_playback_speed = 2131886773;

    public static final int exo_controls_previous_description = 2131886774;

    public static final int exo_controls_repeat_all_description = 2131886775;

    public static final int exo_controls_repeat_off_description = 2131886776;

    public static final int exo_controls_repeat_one_description = 2131886777;

    public static final int exo_controls_rewind_description = 2131886778;

    public static final int exo_controls_seek_bar_description = 2131886779;

    public static final int exo_controls_settings_description = 2131886780;

    public static final int exo_controls_show = 2131886781;

    public static final int exo_controls_shuffle_off_description = 2131886782;

    public static final int exo_controls_shuffle_on_description = 2131886783;

    public static final int exo_controls_stop_description = 2131886784;

    public static final int exo_controls_time_placeholder = 2131886785;

    public static final int exo_controls_vr_description = 2131886786;

    /**
     * The nine exo_download_ fields take 2131886787 through 2131886795. exo_download_completed
     * carries straight on from exo_controls_vr_description's 2131886786.
     */
    public static final int exo_download_completed = 2131886787;

    public static final int exo_download_description = 2131886788;

    public static final int exo_download_downloading = 2131886789;

    public static final int exo_download_failed = 2131886790;

    public static final int exo_download_notification_channel_name = 2131886791;

    public static final int exo_download_paused = 2131886792;

    public static final int exo_download_paused_for_network = 2131886793;

    public static final int exo_download_paused_for_wifi = 2131886794;

    public static final int exo_download_removing = 2131886795;

    public static final int exo_item_list = 2131886796;

    public static final int exo_track_bitrate = 2131886797;

    public static final int exo_track_mono = 2131886798;

    public static final int exo_track_resolution = 2131886799;

    public static final int exo_track_role_alternate = 2131886800;

    public static final int exo_track_role_closed_captions = 2131886801;

    public static final int exo_track_role_commentary = 2131886802;

    public static final int exo_track_role_supplementary = 2131886803;

    public static final int exo_track_selection_auto = 2131886804;

    public static final int exo_track_selection_none = 2131886805;

    public static final int exo_track_selection_title_audio = 2131886806;

    public static final int exo_track_selection_title_text = 2131886807;

    public static final int exo_track_selection_title_video = 2131886808;

    public static final int exo_track_stereo = 2131886809;

    public static final int exo_track_surround = 2131886810;

    /**
     * exo_track_surround_5_point_1 (2131886811) and exo_track_surround_7_point_1 (2131886812)
     * spell their digits as words joined by underscores. Callers must use the names exactly as
     * written here, because Java field names must match character for character.
     */
    public static final int exo_track_surround_5_point_1 = 2131886811;

    public static final int exo_track_surround_7_point_1 = 2131886812;

    public static final int exo_track_unknown = 2131886813;

    /**
     * exposed_dropdown_menu_content_description is 2131886816, three above exo_track_unknown's
     * 2131886813, so the unbroken exo_ run ends just before this field.
     */
    public static final int exposed_dropdown_menu_content_description = 2131886816;

    public static final int fab_transformation_scrim_behavior = 2131886822;

    public static final int fab_transformation_sheet_behavior = 2131886823;

    /**
     * hello_blank_fragment is 2131887045, 222 above fab_transformation_sheet_behavior's
     * 2131886823. This is one of the widest jumps between adjacent fields in this class.
     */
    public static final int hello_blank_fragment = 2131887045;

    public static final int hide_bottom_view_on_scroll_behavior = 2131887048;

    public static final int icon_content_description = 2131887105;

    public static final int ijkplayer_dummy = 2131887111;

    public static final int item_view_role_description = 2131887190;

    public static final int label = 2131887262;

    public static final int location_disable_content = 2131887309;

    public static final int location_disable_title = 2131887310;

    public static final int location_permission_disable_content = 2131887314;

    public static final int location_permission_disable_title = 2131887315;

    public static final int location_permission_req_content = 2131887318;

    public static final int login_now = 2131887330;

    public static final int login_tip = 2131887335;

    /**
     * The fifteen m3_ fields from here to m3_sys_motion_easing_standard_decelerate take 2131887349
     * through 2131887363, one apart, in name order.
     */
    public static final int m3_ref_typeface_brand_medium = 2131887349;

    public static final int m3_ref_typeface_brand_regular = 2131887350;

    public static final int m3_ref_typeface_plain_medium = 2131887351;

    public static final int m3_ref_typeface_plain_regular = 2131887352;

    public static final int m3_sys_motion_easing_emphasized = 2131887353;

    public static final int m3_sys_motion_easing_emphasized_accelerate = 2131887354;

    public static final int m3_sys_motion_easing_emphasized_decelerate = 2131887355;

    public static final int m3_sys_motion_easing_emphasized_path_data = 2131887356;

    public static final int m3_sys_motion_easing_legacy = 2131887357;

    public static final int m3_sys_motion_easing_legacy_accelerate = 2131887358;

    public static final int m3_sys_motion_easing_legacy_decelerate = 2131887359;

    public static final int m3_sys_motion_easing_linear = 2131887360;

    public static final int m3_sys_motion_easing_standard = 2131887361;

    public static final int m3_sys_motion_easing_standard_accelerate = 2131887362;

    public static final int m3_sys_motion_easing_standard_decelerate = 2131887363;

    /**
     * The material_ fields do not form one run. They go 2131887399 and 2131887400, then 2131887404
     * for material_hour_selection (a step of 4), then 2131887408 to 2131887414, 2131887417 to
     * 2131887418 and 2131887421 to 2131887427.
     */
    public static final int material_clock_display_divider = 2131887399;

    public static final int material_clock_toggle_content_description = 2131887400;

    public static final int material_hour_selection = 2131887404;

    public static final int material_hour_suffix = 2131887405;

    public static final int material_minute_selection = 2131887408;

    public static final int material_minute_suffix = 2131887409;

    public static final int material_motion_easing_accelerated = 2131887410;

    public static final int material_motion_easing_decelerated = 2131887411;

    public static final int material_motion_easing_emphasized = 2131887412;

    public static final int material_motion_easing_linear = 2131887413;

    public static final int material_motion_easing_standard = 2131887414;

    public static final int material_slider_range_end = 2131887417;

    public static final int material_slider_range_start = 2131887418;

    /**
     * The seven material_timepicker_ fields take 2131887421 through 2131887427, the last unbroken
     * stretch of the material_ group.
     */
    public static final int material_timepicker_am = 2131887421;

    public static final int material_timepicker_clock_mode_description = 2131887422;

    public static final int material_timepicker_hour = 2131887423;

    public static final int material_timepicker_minute = 2131887424;

    public static final int material_timepicker_pm = 2131887425;

    public static final int material_timepicker_select_time = 2131887426;

    public static final int material_timepicker_text_input_mode_description = 2131887427;

    /**
     * From mtrl_badge_numberless_content_description to mtrl_timepicker_confirm the values step by
     * one: 2131887523 - 2131887488 + 1 = 36, the number of fields in that run.
     */
    public static final int mtrl_badge_numberless_content_description = 2131887488;

    public static final int mtrl_chip_close_icon_content_description = 2131887489;

    public static final int mtrl_exceed_max_badge_number_content_description = 2131887490;

    public static final int mtrl_exceed_max_badge_number_suffix = 2131887491;

    public static final int mtrl_picker_a11y_next_month = 2131887492;

    public static final int mtrl_picker_a11y_prev_month = 2131887493;

    public static final int mtrl_picker_announce_current_selection = 2131887494;

    public static final int mtrl_picker_cancel = 2131887495;

    public static final int mtrl_picker_confirm = 2131887496;

    public static final int mtrl_picker_date_header_selected = 2131887497;

    public static final int mtrl_picker_date_header_title = 2131887498;

    public static final int mtrl_picker_date_header_unselected = 2131887499;

    public static final int mtrl_picker_day_of_week_column_header = 2131887500;

    public static final int mtrl_picker_invalid_format = 2131887501;

    public static final int mtrl_picker_invalid_format_example = 2131887502;

    public static final int mtrl_picker_invalid_format_use = 2131887503;

    public static final int mtrl_picker_invalid_range = 2131887504;

    public static final int mtrl_picker_navigate_to_year_description = 2131887505;

    public static final int mtrl_picker_out_of_range = 2131887506;

    public static final int mtrl_picker_range_header_only_end_selected = 2131887507;

    public static final int mtrl_picker_range_header_only_start_selected = 2131887508;

    public static final int mtrl_picker_range_header_selected = 2131887509;

    public static final int mtrl_picker_range_header_title = 2131887510;

    public static final int mtrl_picker_range_header_unselected = 2131887511;

    public static final int mtrl_picker_save = 2131887512;

    public static final int mtrl_picker_text_input_date_hint = 2131887513;

    public static final int mtrl_picker_text_input_date_range_end_hint = 2131887514;

    public static final int mtrl_picker_text_input_date_range_start_hint = 2131887515;

    public static final int mtrl_picker_text_input_day_abbr = 2131887516;

    public static final int mtrl_picker_text_input_month_abbr = 2131887517;

    public static final int mtrl_picker_text_input_year_abbr = 2131887518;

    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131887519;

    public static final int mtrl_picker_toggle_to_day_selection = 2131887520;

    public static final int mtrl_picker_toggle_to_text_input_mode = 2131887521;

    public static final int mtrl_picker_toggle_to_year_selection = 2131887522;

    public static final int mtrl_timepicker_confirm = 2131887523;

    public static final int net_work_mobile_connected = 2131887572;

    public static final int net_work_not_connected = 2131887573;

    /**
     * no (2131887612), yes (2131888778) and yes_or_no (2131888779) are three separate constants. A
     * comparison against one of them does not match the others.
     */
    public static final int no = 2131887612;

    public static final int no_url = 2131887643;

    public static final int ok = 2131887686;

    /**
     * password_toggle_content_description and the four path_ fields after it take 2131887729
     * through 2131887733 with no gap.
     */
    public static final int password_toggle_content_description = 2131887729;

    public static final int path_password_eye = 2131887730;

    public static final int path_password_eye_mask_strike_through = 2131887731;

    public static final int path_password_eye_mask_visible = 2131887732;

    public static final int path_password_strike_through = 2131887733;

    /**
     * The four permission_ fields from here to permission_req_title run 2131887746 to 2131887749.
     * The next field, permission_tip_content_camera, is 2131887751, so 2131887750 is skipped.
     */
    public static final int permission_deny_text = 2131887746;

    public static final int permission_req_cancel = 2131887747;

    public static final int permission_req_confirm = 2131887748;

    public static final int permission_req_title = 2131887749;

    /**
     * The seven permission_tip_content_ fields and the seven permission_tip_title_ fields use the
     * same suffixes in the same order. Each content value is therefore 7 below its title: camera
     * is 2131887751 against 2131887758, and storage is 2131887757 against 2131887764. This follows
     * only from that ordering, so the code should not compute one value from the other.
     */
    public static final int permission_tip_content_camera = 2131887751;

    public static final int permission_tip_content_contacts = 2131887752;

    public static final int permission_tip_content_location = 2131887753;

    public static final int permission_tip_content_microphone = 2131887754;

    public static final int permission_tip_content_post_notification = 2131887755;

    public static final int permission_tip_content_sms = 2131887756;

    public static final int permission_tip_content_storage = 2131887757;

    public static final int permission_tip_title_camera = 2131887758;

    public static final int permission_tip_title_contacts = 2131887759;

    public static final int permission_tip_title_location = 2131887760;

    public static final int permission_tip_title_microphone = 2131887761;

    public static final int permission_tip_title_post_notification = 2131887762;

    public static final int permission_tip_title_sms = 2131887763;

    public static final int permission_tip_title_storage = 2131887764;

    public static final int replay = 2131887919;

    public static final int search_menu_title = 2131888160;

    /**
     * From sensors_analytics_ad_channel at 2131888214 to sensors_analytics_visual_wifi_name at
     * 2131888308 the values rise by one per field. 2131888308 - 2131888214 + 1 = 95, matching the
     * 95 sensors_analytics_ fields declared.
     */
    public static final int sensors_analytics_ad_channel = 2131888214;

    public static final int sensors_analytics_ad_create_link_callback_missing = 2131888215;

    public static final int sensors_analytics_ad_create_link_channel_name_missing = 2131888216;

    public static final int sensors_analytics_ad_create_link_common_redirect_url_missing = 2131888217;

    public static final int sensors_analytics_ad_create_link_custom_url_error = 2131888218;

    public static final int sensors_analytics_ad_create_link_no_network = 2131888219;

    public static final int sensors_analytics_ad_create_link_response_data_error = 2131888220;

    public static final int sensors_analytics_ad_create_link_success = 2131888221;

    public static final int sensors_analytics_ad_create_link_template_id_missing = 2131888222;

    public static final int sensors_analytics_ad_create_link_token_missing = 2131888223;

    /**
     * The six sensors_analytics_ad_dialog_ fields take 2131888224 through 2131888229 in name
     * order, so activate is the lowest and title the highest.
     */
    public static final int sensors_analytics_ad_dialog_activate = 2131888224;

    public static final int sensors_analytics_ad_dialog_cancel = 2131888225;

    public static final int sensors_analytics_ad_dialog_content = 2131888226;

    public static final int sensors_analytics_ad_dialog_ok = 2131888227;

    public static final int sensors_analytics_ad_dialog_starting = 2131888228;

    public static final int sensors_analytics_ad_dialog_title = 2131888229;

    public static final int sensors_analytics_ad_error_debug_fail_content = 2131888230;

    public static final int sensors_analytics_ad_error_debug_fail_title = 2131888231;

    public static final int sensors_analytics_ad_error_network = 2131888232;

    public static final int sensors_analytics_ad_error_project = 2131888233;

    public static final int sensors_analytics_ad_error_request = 2131888234;

    public static final int sensors_analytics_ad_error_retry = 2131888235;

    public static final int sensors_analytics_ad_error_url = 2131888236;

    public static final int sensors_analytics_ad_error_whitelist = 2131888237;

    public static final int sensors_analytics_ad_listener = 2131888238;

    public static final int sensors_analytics_ad_whitelist_platform_error = 2131888239;

    public static final int sensors_analytics_ad_whitelist_project_error = 2131888240;

    public static final int sensors_analytics_ad_whitelist_request_falied = 2131888241;

    public static final int sensors_analytics_ad_whitelist_request_success = 2131888242;

    /**
     * The five sensors_analytics_common_ fields run 2131888243 to 2131888247. Their cancel, no and
     * ok values are distinct from the plain cancel, no and ok fields of this class.
     */
    public static final int sensors_analytics_common_cancel = 2131888243;

    public static final int sensors_analytics_common_continue = 2131888244;

    public static final int sensors_analytics_common_no = 2131888245;

    public static final int sensors_analytics_common_ok = 2131888246;

    public static final int sensors_analytics_common_title = 2131888247;

    public static final int sensors_analytics_debug_and_track = 2131888248;

    public static final int sensors_analytics_debug_name_default = 2131888249;

    public static final int sensors_analytics_debug_name_only = 2131888250;

    public static final int sensors_analytics_debug_name_track = 2131888251;

    public static final int sensors_analytics_debug_only = 2131888252;

    public static final int sensors_analytics_debug_tip_off = 2131888253;

    public static final int sensors_analytics_debug_tip_only = 2131888254;

    public static final int sensors_analytics_debug_tip_track = 2131888255;

    public static final int sensors_analytics_debug_view_title = 2131888256;

    /**
     * The seven sensors_analytics_encrypt_ fields take 2131888257 through 2131888263, carrying
     * straight on from sensors_analytics_debug_view_title at 2131888256.
     */
    public static final int sensors_analytics_encrypt_disable = 2131888257;

    public static final int sensors_analytics_encrypt_fail = 2131888258;

    public static final int sensors_analytics_encrypt_key_null = 2131888259;

    public static final int sensors_analytics_encrypt_pass = 2131888260;

    public static final int sensors_analytics_encrypt_sdk_fail = 2131888261;

    public static final int sensors_analytics_encrypt_verify_fail_type = 2131888262;

    public static final int sensors_analytics_encrypt_verify_fail_version = 2131888263;

    public static final int sensors_analytics_heatmap = 2131888264;

    public static final int sensors_analytics_heatmap_dialog_error = 2131888265;

    public static final int sensors_analytics_heatmap_mobile_name = 2131888266;

    public static final int sensors_analytics_heatmap_network_fail = 2131888267;

    public static final int sensors_analytics_heatmap_sdk_fail = 2131888268;

    public static final int sensors_analytics_heatmap_wifi_name = 2131888269;

    public static final int sensors_analytics_popwindow_fail = 2131888270;

    public static final int sensors_analytics_remote_config = 2131888271;

    public static final int sensors_analytics_remote_fail = 2131888272;

    public static final int sensors_analytics_remote_other_error = 2131888273;

    public static final int sensors_analytics_remote_succeed = 2131888274;

    public static final int sensors_analytics_remote_tip_error_appid = 2131888275;

    public static final int sensors_analytics_remote_tip_error_disable_network = 2131888276;

    public static final int sensors_analytics_remote_tip_error_disable_remote = 2131888277;

    public static final int sensors_analytics_remote_tip_error_network = 2131888278;

    public static final int sensors_analytics_remote_tip_error_os = 2131888279;

    public static final int sensors_analytics_remote_tip_error_project = 2131888280;

    public static final int sensors_analytics_remote_tip_error_qrcode = 2131888281;

    public static final int sensors_analytics_remote_version_error = 2131888282;

    public static final int sensors_analytics_remote_version_tip = 2131888283;

    /**
     * The 25 sensors_analytics_visual fields from here to sensors_analytics_visual_wifi_name take
     * 2131888284 through 2131888308, closing the sensors_analytics_ run.
     */
    public static final int sensors_analytics_visual = 2131888284;

    public static final int sensors_analytics_visual_appid_error = 2131888285;

    public static final int sensors_analytics_visual_cache_error = 2131888286;

    public static final int sensors_analytics_visual_cache_no_property_error = 2131888287;

    public static final int sensors_analytics_visual_code_loading = 2131888288;

    public static final int sensors_analytics_visual_code_title = 2131888289;

    public static final int sensors_analytics_visual_config_error = 2131888290;

    public static final int sensors_analytics_visual_dialog_error = 2131888291;

    public static final int sensors_analytics_visual_event_error = 2131888292;

    /**
     * The capital P in getProperty here, and in parseProperty below, is part of the field name.
     * Java names are case-sensitive, so a reference written in all lower case does not compile.
     */
    public static final int sensors_analytics_visual_getProperty_error = 2131888293;

    public static final int sensors_analytics_visual_heatmap_sdk_fail = 2131888294;

    public static final int sensors_analytics_visual_mobile_name = 2131888295;

    public static final int sensors_analytics_visual_network_fail = 2131888296;

    public static final int sensors_analytics_visual_other_error = 2131888297;

    public static final int sensors_analytics_visual_parseProperty_error = 2131888298;

    public static final int sensors_analytics_visual_property_error = 2131888299;

    public static final int sensors_analytics_visual_property_switch_error = 2131888300;

    public static final int sensors_analytics_visual_regex_error = 2131888301;

    public static final int sensors_analytics_visual_sa_flutter_error = 2131888302;

    public static final int sensors_analytics_visual_sa_h5 = 2131888303;

    public static final int sensors_analytics_visual_sa_h5_error = 2131888304;

    public static final int sensors_analytics_visual_sa_h5_error_link = 2131888305;

    public static final int sensors_analytics_visual_sdk_fail = 2131888306;

    public static final int sensors_analytics_visual_switch_error = 2131888307;

    public static final int sensors_analytics_visual_wifi_name = 2131888308;

    /**
     * share_failure is 2131888327 and share_success is 2131888340, 13 apart, so these two
     * paired-looking names are not adjacent values.
     */
    public static final int share_failure = 2131888327;

    public static final int share_success = 2131888340;

    public static final int status_bar_notification_info_overflow = 2131888389;

    public static final int storage_permission_req_content = 2131888395;

    /**
     * tip is 2131888527, while the three tips_not_wifi fields take 2131888535 through 2131888537.
     * The similar names point to unrelated values.
     */
    public static final int tip = 2131888527;

    public static final int tips_not_wifi = 2131888535;

    public static final int tips_not_wifi_cancel = 2131888536;

    public static final int tips_not_wifi_confirm = 2131888537;

    public static final int title_activity_main = 2131888539;

    public static final int video_loading_failed = 2131888675;

    /**
     * The eighteen xrefreshview_ fields from here to xrefreshview_refresh_minutes_ago take
     * 2131888757 through 2131888774, one apart, in name order.
     */
    public static final int xrefreshview_footer_hint_click = 2131888757;

    public static final int xrefreshview_footer_hint_complete = 2131888758;

    public static final int xrefreshview_footer_hint_fail = 2131888759;

    public static final int xrefreshview_footer_hint_normal = 2131888760;

    public static final int xrefreshview_footer_hint_ready = 2131888761;

    public static final int xrefreshview_footer_hint_release = 2131888762;

    public static final int xrefreshview_header_hint_loaded = 2131888763;

    public static final int xrefreshview_header_hint_loaded_fail = 2131888764;

    public static final int xrefreshview_header_hint_loading = 2131888765;

    public static final int xrefreshview_header_hint_normal = 2131888766;

    public static final int xrefreshview_header_hint_ready = 2131888767;

    public static final int xrefreshview_header_hint_refreshing = 2131888768;

    public static final int xrefreshview_header_last_time = 2131888769;

    public static final int xrefreshview_never_refresh = 2131888770;

    public static final int xrefreshview_refresh_days_ago = 2131888771;

    public static final int xrefreshview_refresh_hours_ago = 2131888772;

    public static final int xrefreshview_refresh_justnow = 2131888773;

    public static final int xrefreshview_refresh_minutes_ago = 2131888774;

    /**
     * yes is 2131888778, and yes_or_no after it holds the largest value in the class. The
     * remaining room below Integer.MAX_VALUE is 2147483647 - 2131888779 = 15594868, so every value
     * fits in a signed int.
     */
    public static final int yes = 2131888778;

    public static final int yes_or_no = 2131888779;
}
