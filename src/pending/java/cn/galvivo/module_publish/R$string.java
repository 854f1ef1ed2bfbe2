/*
 * Maps string resource names to the int ids that Android lookups such as Context.getString and
 * Resources.getString take, with one public static final int per name and no other state or
 * methods. A caller reads a field and passes its value to one of those APIs, which finds the text
 * for the current configuration in the packaged resource table. Each number here is therefore only
 * useful while it equals the id that table gives the same name. Every field carries @StringRes, so
 * lint can flag an int from elsewhere passed where a string resource id is expected. All but two
 * fields are compile-time constants; those two are blank finals that the static block at the end
 * fills in.
 */
package cn.galvivo.module_publish;

import androidx.annotation.StringRes;

/**
 * Final, so no subclass can add members to this namespace; fields are reached statically as
 * R$string.name and never through an instance.
 */
public final class R$string {

    /**
     * The abc_ fields hold 2131886093 through 2131886119, 27 values one apart for 27 fields. If a
     * number here is edited by hand so it no longer equals the table's id for that name, getString
     * returns whichever entry does own that id, or throws Resources.NotFoundException when none
     * does. Nothing at compile time catches this, because the field is just an int.
     */
    @StringRes
    public static final int abc_action_bar_home_description = 2131886093;

    @StringRes
    public static final int abc_action_bar_up_description = 2131886094;

    @StringRes
    public static final int abc_action_menu_overflow_description = 2131886095;

    @StringRes
    public static final int abc_action_mode_done = 2131886096;

    @StringRes
    public static final int abc_activity_chooser_view_see_all = 2131886097;

    @StringRes
    public static final int abc_activitychooserview_choose_application = 2131886098;

    @StringRes
    public static final int abc_capital_off = 2131886099;

    @StringRes
    public static final int abc_capital_on = 2131886100;

    @StringRes
    public static final int abc_menu_alt_shortcut_label = 2131886101;

    @StringRes
    public static final int abc_menu_ctrl_shortcut_label = 2131886102;

    @StringRes
    public static final int abc_menu_delete_shortcut_label = 2131886103;

    @StringRes
    public static final int abc_menu_enter_shortcut_label = 2131886104;

    @StringRes
    public static final int abc_menu_function_shortcut_label = 2131886105;

    @StringRes
    public static final int abc_menu_meta_shortcut_label = 2131886106;

    @StringRes
    public static final int abc_menu_shift_shortcut_label = 2131886107;

    @StringRes
    public static final int abc_menu_space_shortcut_label = 2131886108;

    @StringRes
    public static final int abc_menu_sym_shortcut_label = 2131886109;

    @StringRes
    public static final int abc_prepend_shortcut_label = 2131886110;

    @StringRes
    public static final int abc_search_hint = 2131886111;

    @StringRes
    public static final int abc_searchview_description_clear = 2131886112;

    @StringRes
    public static final int abc_searchview_description_query = 2131886113;

    @StringRes
    public static final int abc_searchview_description_search = 2131886114;

    @StringRes
    public static final int abc_searchview_description_submit = 2131886115;

    @StringRes
    public static final int abc_searchview_description_voice = 2131886116;

    @StringRes
    public static final int abc_shareactionprovider_share_with = 2131886117;

    @StringRes
    public static final int abc_shareactionprovider_share_with_application = 2131886118;

    @StringRes
    public static final int abc_toolbar_collapse_description = 2131886119;

    /**
     * Values rise in the same order as the names down this listing, but they are not one apart
     * across prefixes: abc_toolbar_collapse_description is 2131886119 and app_name is 2131886288,
     * a step of 169, so the distance between two values does not count the fields between them.
     */
    @StringRes
    public static final int app_name = 2131886288;

    @StringRes
    public static final int appbar_scrolling_view_behavior = 2131886291;

    @StringRes
    public static final int bottom_sheet_behavior = 2131886371;

    @StringRes
    public static final int bottomsheet_action_expand_halfway = 2131886372;

    /**
     * The four brvah_ fields take 2131886375 to 2131886378 as brvah_load_complete, brvah_load_end,
     * brvah_load_failed and brvah_loading; the last comes after the others because '_' (95) has a
     * lower character code than 'i' (105), which matches ordering by plain character code.
     */
    @StringRes
    public static final int brvah_load_complete = 2131886375;

    @StringRes
    public static final int brvah_load_end = 2131886376;

    @StringRes
    public static final int brvah_load_failed = 2131886377;

    @StringRes
    public static final int brvah_loading = 2131886378;

    /**
     * cancel (2131886412) and dialog_cancel (2131886679) are separate resources with separate ids,
     * so moving a caller from one field to the other changes which entry it displays, even though
     * both names end in cancel.
     */
    @StringRes
    public static final int cancel = 2131886412;

    @StringRes
    public static final int character_counter_content_description = 2131886433;

    @StringRes
    public static final int character_counter_overflowed_content_description = 2131886434;

    @StringRes
    public static final int character_counter_pattern = 2131886435;

    @StringRes
    public static final int chip_text = 2131886481;

    @StringRes
    public static final int clear_text_end_icon_content_description = 2131886510;

    @StringRes
    public static final int click_to_restart = 2131886518;

    @StringRes
    public static final int colorv_group = 2131886543;

    @StringRes
    public static final int delete = 2131886660;

    @StringRes
    public static final int dialog_cancel = 2131886679;

    @StringRes
    public static final int dialog_confirm_delete_title = 2131886680;

    @StringRes
    public static final int dialog_ok = 2131886681;

    @StringRes
    public static final int dialog_title_default = 2131886682;

    @StringRes
    public static final int error_icon_content_description = 2131886754;

    /**
     * The exo_ block runs unbroken from 2131886761 to 2131886813: 53 fields on 53 consecutive ids,
     * from exo_controls_cc_disabled_description to exo_track_unknown.
     */
    @StringRes
    public static final int exo_controls_cc_disabled_description = 2131886761;

    @StringRes
    public static final int exo_controls_cc_enabled_description = 2131886762;

    @StringRes
    public static final int exo_controls_custom_playback_speed = 2131886763;

    @StringRes
    public static final int exo_controls_fastforward_description = 2131886764;

    @StringRes
    public static final int exo_controls_fullscreen_enter_description = 2131886765;

    @StringRes
    public static final int exo_controls_fullscreen_exit_description = 2131886766;

    @StringRes
    public static final int exo_controls_hide = 2131886767;

    @StringRes
    public static final int exo_controls_next_description = 2131886768;

    @StringRes
    public static final int exo_controls_overflow_hide_description = 2131886769;

    @StringRes
    public static final int exo_controls_overflow_show_description = 2131886770;

    @StringRes
    public static final int exo_controls_pause_description = 2131886771;

    @StringRes
    public static final int exo_controls_play_description = 2131886772;

    @StringRes
    public static final int exo_controls_playback_speed = 2131886773;

    @StringRes
    public static final int exo_controls_previous_description = 2131886774;

    @StringRes
    public static final int exo_controls_repeat_all_description = 2131886775;

    @StringRes
    public static final int exo_controls_repeat_off_description = 2131886776;

    @StringRes
    public static final int exo_controls_repeat_one_description = 2131886777;

    @StringRes
    public static final int exo_controls_rewind_description = 2131886778;

    @StringRes
    public static final int exo_controls_seek_bar_description = 2131886779;

    @StringRes
    public static final int exo_controls_settings_description = 2131886780;

    @StringRes
    public static final int exo_controls_show = 2131886781;

    @StringRes
    public static final int exo_controls_shuffle_off_description = 2131886782;

    @StringRes
    public static final int exo_controls_shuffle_on_description = 2131886783;

    @StringRes
    public static final int exo_controls_stop_description = 2131886784;

    @StringRes
    public static final int exo_controls_time_placeholder = 2131886785;

    @StringRes
    public static final int exo_controls_vr_description = 2131886786;

    /**
     * Like every field given its value in the declaration, this is a constant variable: javac
     * copies 2131886787 into each class that reads exo_download_completed instead of loading it
     * from R$string, and such a read does not initialise R$string. A changed value here reaches
     * those classes only when they are compiled again.
     */
    @StringRes
    public static final int exo_download_completed = 2131886787;

    @StringRes
    public static final int exo_download_description = 2131886788;

    @StringRes
    public static final int exo_download_downloading = 2131886789;

    @StringRes
    public static final int exo_download_failed = 2131886790;

    @StringRes
    public static final int exo_download_notification_channel_name = 2131886791;

    @StringRes
    public static final int exo_download_paused = 2131886792;

    @StringRes
    public static final int exo_download_paused_for_network = 2131886793;

    @StringRes
    public static final int exo_download_paused_for_wifi = 2131886794;

    @StringRes
    public static final int exo_download_removing = 2131886795;

    @StringRes
    public static final int exo_item_list = 2131886796;

    @StringRes
    public static final int exo_track_bitrate = 2131886797;

    @StringRes
    public static final int exo_track_mono = 2131886798;

    @StringRes
    public static final int exo_track_resolution = 2131886799;

    @StringRes
    public static final int exo_track_role_alternate = 2131886800;

    @StringRes
    public static final int exo_track_role_closed_captions = 2131886801;

    @StringRes
    public static final int exo_track_role_commentary = 2131886802;

    @StringRes
    public static final int exo_track_role_supplementary = 2131886803;

    @StringRes
    public static final int exo_track_selection_auto = 2131886804;

    @StringRes
    public static final int exo_track_selection_none = 2131886805;

    @StringRes
    public static final int exo_track_selection_title_audio = 2131886806;

    @StringRes
    public static final int exo_track_selection_title_text = 2131886807;

    @StringRes
    public static final int exo_track_selection_title_video = 2131886808;

    @StringRes
    public static final int exo_track_stereo = 2131886809;

    @StringRes
    public static final int exo_track_surround = 2131886810;

    @StringRes
    public static final int exo_track_surround_5_point_1 = 2131886811;

    @StringRes
    public static final int exo_track_surround_7_point_1 = 2131886812;

    @StringRes
    public static final int exo_track_unknown = 2131886813;

    @StringRes
    public static final int exposed_dropdown_menu_content_description = 2131886816;

    @StringRes
    public static final int fab_transformation_scrim_behavior = 2131886822;

    @StringRes
    public static final int fab_transformation_sheet_behavior = 2131886823;

    @StringRes
    public static final int hello_blank_fragment = 2131887045;

    @StringRes
    public static final int hide_bottom_view_on_scroll_behavior = 2131887048;

    @StringRes
    public static final int icon_content_description = 2131887105;

    @StringRes
    public static final int ijkplayer_dummy = 2131887111;

    @StringRes
    public static final int item_view_role_description = 2131887190;

    /**
     * Every name shares one flat namespace in this class whatever its prefix, so a field such as
     * label can be declared only once; a second declaration with the same name would not compile.
     */
    @StringRes
    public static final int label = 2131887262;

    /**
     * The five location_ fields take 2131887309, 2131887310, 2131887314, 2131887315 and
     * 2131887318. Because of these gaps, an id here cannot be derived as a neighbour's value plus
     * one, as it can inside the m3_ run.
     */
    @StringRes
    public static final int location_disable_content = 2131887309;

    @StringRes
    public static final int location_disable_title = 2131887310;

    @StringRes
    public static final int location_permission_disable_content = 2131887314;

    @StringRes
    public static final int location_permission_disable_title = 2131887315;

    @StringRes
    public static final int location_permission_req_content = 2131887318;

    @StringRes
    public static final int login_now = 2131887330;

    @StringRes
    public static final int login_tip = 2131887335;

    /**
     * The 15 m3_ fields sit on 2131887349 through 2131887363 with no gaps, the same
     * one-id-per-field run that the abc_, exo_, mtrl_, sensors_analytics_ and xrefreshview_ groups
     * show.
     */
    @StringRes
    public static final int m3_ref_typeface_brand_medium = 2131887349;

    @StringRes
    public static final int m3_ref_typeface_brand_regular = 2131887350;

    @StringRes
    public static final int m3_ref_typeface_plain_medium = 2131887351;

    @StringRes
    public static final int m3_ref_typeface_plain_regular = 2131887352;

    @StringRes
    public static final int m3_sys_motion_easing_emphasized = 2131887353;

    @StringRes
    public static final int m3_sys_motion_easing_emphasized_accelerate = 2131887354;

    @StringRes
    public static final int m3_sys_motion_easing_emphasized_decelerate = 2131887355;

    @StringRes
    public static final int m3_sys_motion_easing_emphasized_path_data = 2131887356;

    @StringRes
    public static final int m3_sys_motion_easing_legacy = 2131887357;

    @StringRes
    public static final int m3_sys_motion_easing_legacy_accelerate = 2131887358;

    @StringRes
    public static final int m3_sys_motion_easing_legacy_decelerate = 2131887359;

    @StringRes
    public static final int m3_sys_motion_easing_linear = 2131887360;

    @StringRes
    public static final int m3_sys_motion_easing_standard = 2131887361;

    @StringRes
    public static final int m3_sys_motion_easing_standard_accelerate = 2131887362;

    @StringRes
    public static final int m3_sys_motion_easing_standard_decelerate = 2131887363;

    /**
     * The material_ fields are not consecutive: material_clock_toggle_content_description is
     * 2131887400 and material_hour_selection is 2131887404. A free-looking number between
     * neighbours is no value to hand a new field, since an id works only when it equals what the
     * resource table assigned to that name.
     */
    @StringRes
    public static final int material_clock_display_divider = 2131887399;

    @StringRes
    public static final int material_clock_toggle_content_description = 2131887400;

    @StringRes
    public static final int material_hour_selection = 2131887404;

    @StringRes
    public static final int material_hour_suffix = 2131887405;

    @StringRes
    public static final int material_minute_selection = 2131887408;

    @StringRes
    public static final int material_minute_suffix = 2131887409;

    @StringRes
    public static final int material_motion_easing_accelerated = 2131887410;

    @StringRes
    public static final int material_motion_easing_decelerated = 2131887411;

    @StringRes
    public static final int material_motion_easing_emphasized = 2131887412;

    @StringRes
    public static final int material_motion_easing_linear = 2131887413;

    @StringRes
    public static final int material_motion_easing_standard = 2131887414;

    @StringRes
    public static final int material_slider_range_end = 2131887417;

    @StringRes
    public static final int material_slider_range_start = 2131887418;

    @StringRes
    public static final int material_timepicker_am = 2131887421;

    @StringRes
    public static final int material_timepicker_clock_mode_description = 2131887422;

    @StringRes
    public static final int material_timepicker_hour = 2131887423;

    @StringRes
    public static final int material_timepicker_minute = 2131887424;

    @StringRes
    public static final int material_timepicker_pm = 2131887425;

    @StringRes
    public static final int material_timepicker_select_time = 2131887426;

    @StringRes
    public static final int material_timepicker_text_input_mode_description = 2131887427;

    /**
     * The 36 mtrl_ fields take 2131887488 through 2131887523, one apart.
     */
    @StringRes
    public static final int mtrl_badge_numberless_content_description = 2131887488;

    @StringRes
    public static final int mtrl_chip_close_icon_content_description = 2131887489;

    @StringRes
    public static final int mtrl_exceed_max_badge_number_content_description = 2131887490;

    @StringRes
    public static final int mtrl_exceed_max_badge_number_suffix = 2131887491;

    @StringRes
    public static final int mtrl_picker_a11y_next_month = 2131887492;

    @StringRes
    public static final int mtrl_picker_a11y_prev_month = 2131887493;

    @StringRes
    public static final int mtrl_picker_announce_current_selection = 2131887494;

    @StringRes
    public static final int mtrl_picker_cancel = 2131887495;

    @StringRes
    public static final int mtrl_picker_confirm = 2131887496;

    @StringRes
    public static final int mtrl_picker_date_header_selected = 2131887497;

    @StringRes
    public static final int mtrl_picker_date_header_title = 2131887498;

    @StringRes
    public static final int mtrl_picker_date_header_unselected = 2131887499;

    @StringRes
    public static final int mtrl_picker_day_of_week_column_header = 2131887500;

    @StringRes
    public static final int mtrl_picker_invalid_format = 2131887501;

    @StringRes
    public static final int mtrl_picker_invalid_format_example = 2131887502;

    @StringRes
    public static final int mtrl_picker_invalid_format_use = 2131887503;

    @StringRes
    public static final int mtrl_picker_invalid_range = 2131887504;

    @StringRes
    public static final int mtrl_picker_navigate_to_year_description = 2131887505;

    @StringRes
    public static final int mtrl_picker_out_of_range = 2131887506;

    @StringRes
    public static final int mtrl_picker_range_header_only_end_selected = 2131887507;

    @StringRes
    public static final int mtrl_picker_range_header_only_start_selected = 2131887508;

    @StringRes
    public static final int mtrl_picker_range_header_selected = 2131887509;

    @StringRes
    public static final int mtrl_picker_range_header_title = 2131887510;

    @StringRes
    public static final int mtrl_picker_range_header_unselected = 2131887511;

    @StringRes
    public static final int mtrl_picker_save = 2131887512;

    @StringRes
    public static final int mtrl_picker_text_input_date_hint = 2131887513;

    @StringRes
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131887514;

    @StringRes
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131887515;

    @StringRes
    public static final int mtrl_picker_text_input_day_abbr = 2131887516;

    @StringRes
    public static final int mtrl_picker_text_input_month_abbr = 2131887517;

    @StringRes
    public static final int mtrl_picker_text_input_year_abbr = 2131887518;

    @StringRes
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131887519;

    @StringRes
    public static final int mtrl_picker_toggle_to_day_selection = 2131887520;

    @StringRes
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131887521;

    @StringRes
    public static final int mtrl_picker_toggle_to_year_selection = 2131887522;

    @StringRes
    public static final int mtrl_timepicker_confirm = 2131887523;

    @StringRes
    public static final int net_work_mobile_connected = 2131887572;

    @StringRes
    public static final int net_work_not_connected = 2131887573;

    @StringRes
    public static final int no = 2131887612;

    /**
     * no_url (2131887643) is a separate id from no (2131887612) despite the shared start of its
     * name, and each is looked up only through its own value.
     */
    @StringRes
    public static final int no_url = 2131887643;

    /**
     * ok is 2131887686, while dialog_ok is 2131886681 and sensors_analytics_common_ok is
     * 2131888246; a caller gets whichever of these three entries its chosen field names.
     */
    @StringRes
    public static final int ok = 2131887686;

    @StringRes
    public static final int password_toggle_content_description = 2131887729;

    @StringRes
    public static final int path_password_eye = 2131887730;

    @StringRes
    public static final int path_password_eye_mask_strike_through = 2131887731;

    @StringRes
    public static final int path_password_eye_mask_visible = 2131887732;

    @StringRes
    public static final int path_password_strike_through = 2131887733;

    /**
     * The permission_ fields from permission_deny_text at 2131887746 to
     * permission_tip_title_storage at 2131887764 form one run with a single skipped number,
     * 2131887750, between permission_req_title and permission_tip_content_camera. The two storage
     * ids set in the static block fit that run at 2131887757 and 2131887764.
     */
    @StringRes
    public static final int permission_deny_text = 2131887746;

    @StringRes
    public static final int permission_req_cancel = 2131887747;

    @StringRes
    public static final int permission_req_confirm = 2131887748;

    @StringRes
    public static final int permission_req_title = 2131887749;

    @StringRes
    public static final int permission_tip_content_camera = 2131887751;

    @StringRes
    public static final int permission_tip_content_contacts = 2131887752;

    @StringRes
    public static final int permission_tip_content_location = 2131887753;

    @StringRes
    public static final int permission_tip_content_microphone = 2131887754;

    @StringRes
    public static final int permission_tip_content_post_notification = 2131887755;

    @StringRes
    public static final int permission_tip_content_sms = 2131887756;

    /**
     * Declared with no value, so this is a blank final rather than a constant variable. The static
     * block must assign it exactly once, and other classes read it from R$string at run time
     * instead of having 2131887757 copied in; the first such read initialises R$string. It cannot
     * be used as a switch case label or an annotation element value. Its value is one above
     * permission_tip_content_sms at 2131887756, keeping name order.
     */
    @StringRes
    public static final int permission_tip_content_storage;

    @StringRes
    public static final int permission_tip_title_camera = 2131887758;

    @StringRes
    public static final int permission_tip_title_contacts = 2131887759;

    @StringRes
    public static final int permission_tip_title_location = 2131887760;

    @StringRes
    public static final int permission_tip_title_microphone = 2131887761;

    @StringRes
    public static final int permission_tip_title_post_notification = 2131887762;

    @StringRes
    public static final int permission_tip_title_sms = 2131887763;

    /**
     * Same blank-final form as permission_tip_content_storage; the static block gives it
     * 2131887764, one above permission_tip_title_sms at 2131887763.
     */
    @StringRes
    public static final int permission_tip_title_storage;

    @StringRes
    public static final int replay = 2131887919;

    @StringRes
    public static final int search_menu_title = 2131888160;

    /**
     * The 95 sensors_analytics_ fields take 2131888214 through 2131888308 with none skipped, so
     * within this block each id is the previous one plus 1; for example,
     * sensors_analytics_ad_dialog_activate is 2131888224 and sensors_analytics_ad_dialog_cancel is
     * 2131888225.
     */
    @StringRes
    public static final int sensors_analytics_ad_channel = 2131888214;

    @StringRes
    public static final int sensors_analytics_ad_create_link_callback_missing = 2131888215;

    @StringRes
    public static final int sensors_analytics_ad_create_link_channel_name_missing = 2131888216;

    @StringRes
    public static final int sensors_analytics_ad_create_link_common_redirect_url_missing = 2131888217;

    @StringRes
    public static final int sensors_analytics_ad_create_link_custom_url_error = 2131888218;

    @StringRes
    public static final int sensors_analytics_ad_create_link_no_network = 2131888219;

    @StringRes
    public static final int sensors_analytics_ad_create_link_response_data_error = 2131888220;

    @StringRes
    public static final int sensors_analytics_ad_create_link_success = 2131888221;

    @StringRes
    public static final int sensors_analytics_ad_create_link_template_id_missing = 2131888222;

    @StringRes
    public static final int sensors_analytics_ad_create_link_token_missing = 2131888223;

    @StringRes
    public static final int sensors_analytics_ad_dialog_activate = 2131888224;

    @StringRes
    public static final int sensors_analytics_ad_dialog_cancel = 2131888225;

    @StringRes
    public static final int sensors_analytics_ad_dialog_content = 2131888226;

    @StringRes
    public static final int sensors_analytics_ad_dialog_ok = 2131888227;

    @StringRes
    public static final int sensors_analytics_ad_dialog_starting = 2131888228;

    @StringRes
    public static final int sensors_analytics_ad_dialog_title = 2131888229;

    @StringRes
    public static final int sensors_analytics_ad_error_debug_fail_content = 2131888230;

    @StringRes
    public static final int sensors_analytics_ad_error_debug_fail_title = 2131888231;

    @StringRes
    public static final int sensors_analytics_ad_error_network = 2131888232;

    @StringRes
    public static final int sensors_analytics_ad_error_project = 2131888233;

    @StringRes
    public static final int sensors_analytics_ad_error_request = 2131888234;

    @StringRes
    public static final int sensors_analytics_ad_error_retry = 2131888235;

    @StringRes
    public static final int sensors_analytics_ad_error_url = 2131888236;

    @StringRes
    public static final int sensors_analytics_ad_error_whitelist = 2131888237;

    @StringRes
    public static final int sensors_analytics_ad_listener = 2131888238;

    @StringRes
    public static final int sensors_analytics_ad_whitelist_platform_error = 2131888239;

    @StringRes
    public static final int sensors_analytics_ad_whitelist_project_error = 2131888240;

    @StringRes
    public static final int sensors_analytics_ad_whitelist_request_falied = 2131888241;

    @StringRes
    public static final int sensors_analytics_ad_whitelist_request_success = 2131888242;

    @StringRes
    public static final int sensors_analytics_common_cancel = 2131888243;

    @StringRes
    public static final int sensors_analytics_common_continue = 2131888244;

    @StringRes
    public static final int sensors_analytics_common_no = 2131888245;

    @StringRes
    public static final int sensors_analytics_common_ok = 2131888246;

    @StringRes
    public static final int sensors_analytics_common_title = 2131888247;

    @StringRes
    public static final int sensors_analytics_debug_and_track = 2131888248;

    @StringRes
    public static final int sensors_analytics_debug_name_default = 2131888249;

    @StringRes
    public static final int sensors_analytics_debug_name_only = 2131888250;

    @StringRes
    public static final int sensors_analytics_debug_name_track = 2131888251;

    @StringRes
    public static final int sensors_analytics_debug_only = 2131888252;

    @StringRes
    public static final int sensors_analytics_debug_tip_off = 2131888253;

    @StringRes
    public static final int sensors_analytics_debug_tip_only = 2131888254;

    @StringRes
    public static final int sensors_analytics_debug_tip_track = 2131888255;

    @StringRes
    public static final int sensors_analytics_debug_view_title = 2131888256;

    @StringRes
    public static final int sensors_analytics_encrypt_disable = 2131888257;

    @StringRes
    public static final int sensors_analytics_encrypt_fail = 2131888258;

    @StringRes
    public static final int sensors_analytics_encrypt_key_null = 2131888259;

    @StringRes
    public static final int sensors_analytics_encrypt_pass = 2131888260;

    @StringRes
    public static final int sensors_analytics_encrypt_sdk_fail = 2131888261;

    @StringRes
    public static final int sensors_analytics_encrypt_verify_fail_type = 2131888262;

    @StringRes
    public static final int sensors_analytics_encrypt_verify_fail_version = 2131888263;

    @StringRes
    public static final int sensors_analytics_heatmap = 2131888264;

    @StringRes
    public static final int sensors_analytics_heatmap_dialog_error = 2131888265;

    @StringRes
    public static final int sensors_analytics_heatmap_mobile_name = 2131888266;

    @StringRes
    public static final int sensors_analytics_heatmap_network_fail = 2131888267;

    @StringRes
    public static final int sensors_analytics_heatmap_sdk_fail = 2131888268;

    @StringRes
    public static final int sensors_analytics_heatmap_wifi_name = 2131888269;

    @StringRes
    public static final int sensors_analytics_popwindow_fail = 2131888270;

    @StringRes
    public static final int sensors_analytics_remote_config = 2131888271;

    @StringRes
    public static final int sensors_analytics_remote_fail = 2131888272;

    @StringRes
    public static final int sensors_analytics_remote_other_error = 2131888273;

    @StringRes
    public static final int sensors_analytics_remote_succeed = 2131888274;

    @StringRes
    public static final int sensors_analytics_remote_tip_error_appid = 2131888275;

    @StringRes
    public static final int sensors_analytics_remote_tip_error_disable_network = 2131888276;

    @StringRes
    public static final int sensors_analytics_remote_tip_error_disable_remote = 2131888277;

    @StringRes
    public static final int sensors_analytics_remote_tip_error_network = 2131888278;

    @StringRes
    public static final int sensors_analytics_remote_tip_error_os = 2131888279;

    @StringRes
    public static final int sensors_analytics_remote_tip_error_project = 2131888280;

    @StringRes
    public static final int sensors_analytics_remote_tip_error_qrcode = 2131888281;

    @StringRes
    public static final int sensors_analytics_remote_version_error = 2131888282;

    @StringRes
    public static final int sensors_analytics_remote_version_tip = 2131888283;

    @StringRes
    public static final int sensors_analytics_visual = 2131888284;

    @StringRes
    public static final int sensors_analytics_visual_appid_error = 2131888285;

    @StringRes
    public static final int sensors_analytics_visual_cache_error = 2131888286;

    @StringRes
    public static final int sensors_analytics_visual_cache_no_property_error = 2131888287;

    @StringRes
    public static final int sensors_analytics_visual_code_loading = 2131888288;

    @StringRes
    public static final int sensors_analytics_visual_code_title = 2131888289;

    @StringRes
    public static final int sensors_analytics_visual_config_error = 2131888290;

    @StringRes
    public static final int sensors_analytics_visual_dialog_error = 2131888291;

    @StringRes
    public static final int sensors_analytics_visual_event_error = 2131888292;

    /**
     * Field names keep the mixed case of their resource names, as getProperty does here; Java
     * identifiers are case-sensitive, so a reference must match this spelling exactly.
     */
    @StringRes
    public static final int sensors_analytics_visual_getProperty_error = 2131888293;

    @StringRes
    public static final int sensors_analytics_visual_heatmap_sdk_fail = 2131888294;

    @StringRes
    public static final int sensors_analytics_visual_mobile_name = 2131888295;

    @StringRes
    public static final int sensors_analytics_visual_network_fail = 2131888296;

    @StringRes
    public static final int sensors_analytics_visual_other_error = 2131888297;

    @StringRes
    public static final int sensors_analytics_visual_parseProperty_error = 2131888298;

    @StringRes
    public static final int sensors_analytics_visual_property_error = 2131888299;

    @StringRes
    public static final int sensors_analytics_visual_property_switch_error = 2131888300;

    @StringRes
    public static final int sensors_analytics_visual_regex_error = 2131888301;

    @StringRes
    public static final int sensors_analytics_visual_sa_flutter_error = 2131888302;

    @StringRes
    public static final int sensors_analytics_visual_sa_h5 = 2131888303;

    @StringRes
    public static final int sensors_analytics_visual_sa_h5_error = 2131888304;

    @StringRes
    public static final int sensors_analytics_visual_sa_h5_error_link = 2131888305;

    @StringRes
    public static final int sensors_analytics_visual_sdk_fail = 2131888306;

    @StringRes
    public static final int sensors_analytics_visual_switch_error = 2131888307;

    @StringRes
    public static final int sensors_analytics_visual_wifi_name = 2131888308;

    @StringRes
    public static final int share_failure = 2131888327;

    @StringRes
    public static final int share_success = 2131888340;

    @StringRes
    public static final int status_bar_notification_info_overflow = 2131888389;

    @StringRes
    public static final int storage_permission_req_content = 2131888395;

    /**
     * tip (2131888527) sorts before tips_not_wifi (2131888535) because, in character order, a name
     * that is a prefix of another comes first.
     */
    @StringRes
    public static final int tip = 2131888527;

    @StringRes
    public static final int tips_not_wifi = 2131888535;

    @StringRes
    public static final int tips_not_wifi_cancel = 2131888536;

    @StringRes
    public static final int tips_not_wifi_confirm = 2131888537;

    @StringRes
    public static final int title_activity_main = 2131888539;

    @StringRes
    public static final int video_loading_failed = 2131888675;

    /**
     * The 18 xrefreshview_ fields fill 2131888757 through 2131888774, one apart.
     */
    @StringRes
    public static final int xrefreshview_footer_hint_click = 2131888757;

    @StringRes
    public static final int xrefreshview_footer_hint_complete = 2131888758;

    @StringRes
    public static final int xrefreshview_footer_hint_fail = 2131888759;

    @StringRes
    public static final int xrefreshview_footer_hint_normal = 2131888760;

    @StringRes
    public static final int xrefreshview_footer_hint_ready = 2131888761;

    @StringRes
    public static final int xrefreshview_footer_hint_release = 2131888762;

    @StringRes
    public static final int xrefreshview_header_hint_loaded = 2131888763;

    @StringRes
    public static final int xrefreshview_header_hint_loaded_fail = 2131888764;

    @StringRes
    public static final int xrefreshview_header_hint_loading = 2131888765;

    @StringRes
    public static final int xrefreshview_header_hint_normal = 2131888766;

    @StringRes
    public static final int xrefreshview_header_hint_ready = 2131888767;

    @StringRes
    public static final int xrefreshview_header_hint_refreshing = 2131888768;

    @StringRes
    public static final int xrefreshview_header_last_time = 2131888769;

    @StringRes
    public static final int xrefreshview_never_refresh = 2131888770;

    @StringRes
    public static final int xrefreshview_refresh_days_ago = 2131888771;

    @StringRes
    public static final int xrefreshview_refresh_hours_ago = 2131888772;

    @StringRes
    public static final int xrefreshview_refresh_justnow = 2131888773;

    @StringRes
    public static final int xrefreshview_refresh_minutes_ago = 2131888774;

    @StringRes
    public static final int yes = 2131888778;

    /**
     * yes_or_no holds 2131888779, one above yes and the largest id in this class.
     */
    @StringRes
    public static final int yes_or_no = 2131888779;

    static {
        // Runs once, when R$string is first initialised. Reads of every other field are inlined
        // and do not initialise the class, so this normally happens on the first read of either
        // storage field. Both assignments must stay, because without one a blank final is left
        // unassigned and the class fails to compile.
        permission_tip_content_storage = 2131887757;
        permission_tip_title_storage = 2131887764;
    }

    /**
     * Private and empty, so no other class can construct an R$string; the class is used only
     * through its static fields.
     */
    private R$string() {
    }
}
