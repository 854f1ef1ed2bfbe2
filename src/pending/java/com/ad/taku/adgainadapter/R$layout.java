/*
 * Maps each layout name to a fixed int resource id, held as static final constants and read by
 * name elsewhere in the program. There is no behaviour and no shared mutable state: the only
 * members are the constants and a private constructor. The names fall into three prefix groups,
 * milavex_, anythink_ and sdm_, and each group sits in its own ascending block of values. The
 * declarations run in strictly increasing numeric order, so no two names share an id. The values
 * are not contiguous, so code must look ids up by name rather than compute them.
 */
package com.ad.taku.adgainadapter;

/**
 * Declared final with only static members, so it is never subclassed and serves purely as a
 * namespace for the ids. Every value begins with 0x7f0d. Because the top byte 0x7f is below 0x80,
 * every constant is a positive int; for example, 0x7f0d01d7 equals 2131558871 in decimal. A
 * negative or zero value therefore cannot be one of these ids.
 */
public final class R$layout {

    /**
     * Each constant has a literal initializer, which makes it a compile-time constant under Java
     * rules: classes that reference it compile the number itself into their own bytecode. Changing
     * a value here has no effect on callers that are already compiled until they are recompiled.
     * Until then they keep using the old number, which may point to a different resource than the
     * name suggests.
     */
    public static final int milavex_dialog_open = 0x7f0d01d7;
    public static final int milavex_dialog_skip_intercept = 0x7f0d01d8;
    public static final int milavex_layout_app_info = 0x7f0d01d9;
    /**
     * The value jumps from 0x7f0d01d9 to 0x7f0d01db, skipping 0x7f0d01da. Consecutive names are
     * therefore not consecutive ids, and no id here can be found by adding an offset to another.
     */
    public static final int milavex_layout_feedback = 0x7f0d01db;
    public static final int milavex_layout_interstitial = 0x7f0d01dc;
    public static final int milavex_layout_interstitial_container = 0x7f0d01dd;
    public static final int milavex_layout_multi_reward = 0x7f0d01de;
    public static final int milavex_layout_native_privacy = 0x7f0d01df;
    public static final int milavex_layout_open_ad = 0x7f0d01e0;
    public static final int milavex_layout_reward = 0x7f0d01e1;
    public static final int milavex_layout_splash = 0x7f0d01e2;
    public static final int milavex_notification_download = 0x7f0d01e3;
    public static final int milavex_video_player_layout = 0x7f0d01e4;
    /**
     * The anythink_ block starts at 0x7f0d01e7, three steps past the last milavex_ value
     * 0x7f0d01e4, so 0x7f0d01e5 and 0x7f0d01e6 belong to no constant in this class.
     */
    public static final int anythink_base_myoffer_media_ad_view = 0x7f0d01e7;
    public static final int anythink_interstitial_loading_layout = 0x7f0d01e8;
    public static final int anythink_myoffer_banner_ad_layout_template = 0x7f0d01e9;
    public static final int anythink_myoffer_banner_native_ad_layout_300x250 = 0x7f0d01ea;
    public static final int anythink_myoffer_banner_native_ad_layout_320x50 = 0x7f0d01eb;
    public static final int anythink_myoffer_banner_native_ad_layout_320x90 = 0x7f0d01ec;
    public static final int anythink_myoffer_banner_native_ad_layout_728x90 = 0x7f0d01ed;
    public static final int anythink_myoffer_banner_native_ad_layout_no_main_res_320x90 = 0x7f0d01ee;
    public static final int anythink_myoffer_feedback_button = 0x7f0d01ef;
    public static final int anythink_myoffer_half_screen_empty_info = 0x7f0d01f0;
    public static final int anythink_myoffer_half_screen_horizontal = 0x7f0d01f1;
    public static final int anythink_myoffer_half_screen_vertical = 0x7f0d01f2;
    public static final int anythink_myoffer_include_4_element = 0x7f0d01f3;
    public static final int anythink_myoffer_include_4_element_banner = 0x7f0d01f4;
    public static final int anythink_myoffer_include_4_element_with_feedback = 0x7f0d01f5;
    public static final int anythink_myoffer_include_guide2click_container = 0x7f0d01f6;
    public static final int anythink_myoffer_include_guide2click_mask = 0x7f0d01f7;
    public static final int anythink_myoffer_include_invalid_button = 0x7f0d01f8;
    public static final int anythink_myoffer_include_splash_ad_layout_ad_label = 0x7f0d01f9;
    public static final int anythink_myoffer_include_splash_ad_layout_skip_area = 0x7f0d01fa;
    /**
     * Names that differ only in prefix hold different ids: anythink_myoffer_media_ad_view is
     * 0x7f0d01fb, while sdm_myoffer_media_ad_view is 0x7f0d0872. Switching a caller from one
     * prefix to the other changes which layout it receives; the two names are not aliases for the
     * same one.
     */
    public static final int anythink_myoffer_media_ad_view = 0x7f0d01fb;
    public static final int anythink_myoffer_panel_view_bottom_banner = 0x7f0d01fc;
    public static final int anythink_myoffer_panel_view_bottom_banner_without_icon = 0x7f0d01fd;
    public static final int anythink_myoffer_panel_view_empty_info = 0x7f0d01fe;
    public static final int anythink_myoffer_panel_view_endcard_horizontal_portrait = 0x7f0d01ff;
    public static final int anythink_myoffer_panel_view_endcard_landscape = 0x7f0d0200;
    public static final int anythink_myoffer_panel_view_endcard_landscape_without_icon = 0x7f0d0201;
    public static final int anythink_myoffer_panel_view_endcard_portrait_without_icon = 0x7f0d0202;
    public static final int anythink_myoffer_panel_view_endcard_vertical_portrait = 0x7f0d0203;
    public static final int anythink_myoffer_panel_view_full_screen_empty_info = 0x7f0d0204;
    public static final int anythink_myoffer_panel_view_horizontal = 0x7f0d0205;
    public static final int anythink_myoffer_panel_view_horizontal_without_icon = 0x7f0d0206;
    public static final int anythink_myoffer_panel_view_letter = 0x7f0d0207;
    public static final int anythink_myoffer_panel_view_vertical = 0x7f0d0208;
    public static final int anythink_myoffer_panel_view_vertical_without_icon = 0x7f0d0209;
    public static final int anythink_myoffer_simple_guide_to_click_cta = 0x7f0d020a;
    public static final int anythink_myoffer_splash_ad_layout_asseblem_vertical_land = 0x7f0d020b;
    public static final int anythink_myoffer_splash_ad_layout_asseblem_vertical_port = 0x7f0d020c;
    public static final int anythink_myoffer_template_left_image = 0x7f0d020d;
    public static final int anythink_myoffer_template_left_text = 0x7f0d020e;
    public static final int anythink_myoffer_template_text_float = 0x7f0d020f;
    public static final int anythink_myoffer_template_top_image = 0x7f0d0210;
    public static final int anythink_myoffer_template_top_text = 0x7f0d0211;
    public static final int anythink_myoffer_thirdparty_full_screen = 0x7f0d0212;
    public static final int anythink_privace_policy_layout = 0x7f0d0213;
    public static final int anythink_web_load_fail_refresh = 0x7f0d0214;
    /**
     * The sdm_ block starts at 0x7f0d0831, far above the last anythink_ value 0x7f0d0214. A range
     * check meant to recognise ids from one prefix group must use that group's own bounds:
     * 0x7f0d01e7 to 0x7f0d0214 for anythink_ and 0x7f0d0831 to 0x7f0d08ad for sdm_.
     */
    public static final int sdm_base_myoffer_media_ad_view = 0x7f0d0831;
    public static final int sdm_confirm = 0x7f0d0832;
    /**
     * Each size listed here appears again below with native in its name, and the two ids are
     * exactly 7 apart. For example, 300x250 is 0x7f0d0833 here and 0x7f0d083a in the native form,
     * and 320x50 is 0x7f0d0834 against 0x7f0d083b. That spacing comes only from how the values are
     * listed, so it should not be used to convert one id into the other.
     */
    public static final int sdm_myoffer_banner_ad_layout_300x250 = 0x7f0d0833;
    public static final int sdm_myoffer_banner_ad_layout_320x50 = 0x7f0d0834;
    public static final int sdm_myoffer_banner_ad_layout_320x90 = 0x7f0d0835;
    public static final int sdm_myoffer_banner_ad_layout_728x90 = 0x7f0d0836;
    public static final int sdm_myoffer_banner_ad_layout_no_main_res_320x90 = 0x7f0d0837;
    public static final int sdm_myoffer_banner_ad_layout_pure_picture = 0x7f0d0838;
    public static final int sdm_myoffer_banner_ad_layout_template = 0x7f0d0839;
    public static final int sdm_myoffer_banner_native_ad_layout_300x250 = 0x7f0d083a;
    public static final int sdm_myoffer_banner_native_ad_layout_320x50 = 0x7f0d083b;
    public static final int sdm_myoffer_banner_native_ad_layout_320x90 = 0x7f0d083c;
    public static final int sdm_myoffer_banner_native_ad_layout_728x90 = 0x7f0d083d;
    public static final int sdm_myoffer_banner_native_ad_layout_no_main_res_320x90 = 0x7f0d083e;
    public static final int sdm_myoffer_close_cta_button_layout = 0x7f0d083f;
    public static final int sdm_myoffer_close_header_view = 0x7f0d0840;
    public static final int sdm_myoffer_confirm_dialog = 0x7f0d0841;
    public static final int sdm_myoffer_cta_button_layout = 0x7f0d0842;
    public static final int sdm_myoffer_endcard_improve_red_packet = 0x7f0d0843;
    public static final int sdm_myoffer_endcard_improve_rp_second_endcard = 0x7f0d0844;
    public static final int sdm_myoffer_endcard_improve_second_endcard = 0x7f0d0845;
    public static final int sdm_myoffer_feedback = 0x7f0d0846;
    public static final int sdm_myoffer_feedback_button = 0x7f0d0847;
    public static final int sdm_myoffer_feedback_land = 0x7f0d0848;
    public static final int sdm_myoffer_full_screen = 0x7f0d0849;
    public static final int sdm_myoffer_full_screen_top_panel = 0x7f0d084a;
    public static final int sdm_myoffer_g2c_inner_count_down_view = 0x7f0d084b;
    public static final int sdm_myoffer_g2c_v2_chop_once = 0x7f0d084c;
    public static final int sdm_myoffer_g2c_v2_finger_slide_up = 0x7f0d084d;
    public static final int sdm_myoffer_g2c_v2_finger_slide_up_s = 0x7f0d084e;
    public static final int sdm_myoffer_g2c_v2_full_orientation = 0x7f0d084f;
    public static final int sdm_myoffer_g2c_v2_gesture = 0x7f0d0850;
    public static final int sdm_myoffer_g2c_v2_gesture_v2 = 0x7f0d0851;
    public static final int sdm_myoffer_g2c_v2_hint_text = 0x7f0d0852;
    public static final int sdm_myoffer_g2c_v2_jump_confirm = 0x7f0d0853;
    public static final int sdm_myoffer_g2c_v2_lucky_bag = 0x7f0d0854;
    public static final int sdm_myoffer_g2c_v2_pic_vertify = 0x7f0d0855;
    public static final int sdm_myoffer_g2c_v2_puzzle_v2 = 0x7f0d0856;
    public static final int sdm_myoffer_g2c_v2_question_dialog = 0x7f0d0857;
    public static final int sdm_myoffer_guide_to_click = 0x7f0d0858;
    public static final int sdm_myoffer_guide_to_click_v2 = 0x7f0d0859;
    public static final int sdm_myoffer_h5_template_half_screen = 0x7f0d085a;
    public static final int sdm_myoffer_h5_template_splash = 0x7f0d085b;
    public static final int sdm_myoffer_half_screen_empty_info = 0x7f0d085c;
    public static final int sdm_myoffer_half_screen_horizontal = 0x7f0d085d;
    public static final int sdm_myoffer_half_screen_letter_vertical = 0x7f0d085e;
    public static final int sdm_myoffer_half_screen_vertical = 0x7f0d085f;
    public static final int sdm_myoffer_include_4_element = 0x7f0d0860;
    public static final int sdm_myoffer_include_4_element_banner = 0x7f0d0861;
    public static final int sdm_myoffer_include_4_element_with_disclaimer = 0x7f0d0862;
    public static final int sdm_myoffer_include_4_element_with_feedback = 0x7f0d0863;
    public static final int sdm_myoffer_include_4_element_withbg = 0x7f0d0864;
    public static final int sdm_myoffer_include_banner_video_play_fail = 0x7f0d0865;
    public static final int sdm_myoffer_include_guide2click_container = 0x7f0d0866;
    public static final int sdm_myoffer_include_guide2click_mask = 0x7f0d0867;
    public static final int sdm_myoffer_include_invalid_button = 0x7f0d0868;
    public static final int sdm_myoffer_include_splash_ad_layout_ad_label = 0x7f0d0869;
    public static final int sdm_myoffer_include_splash_ad_layout_skip_area = 0x7f0d086a;
    public static final int sdm_myoffer_include_video_play_fail = 0x7f0d086b;
    public static final int sdm_myoffer_inctask_count_down_skip = 0x7f0d086c;
    /**
     * 0x7f0d086d is skipped between the two inctask constants, 0x7f0d086c and 0x7f0d086e.
     */
    public static final int sdm_myoffer_inctask_qa = 0x7f0d086e;
    public static final int sdm_myoffer_large_cta_button_layout = 0x7f0d086f;
    public static final int sdm_myoffer_letter_full_screen = 0x7f0d0870;
    public static final int sdm_myoffer_letter_top_layout = 0x7f0d0871;
    public static final int sdm_myoffer_media_ad_view = 0x7f0d0872;
    public static final int sdm_myoffer_native_player_view = 0x7f0d0873;
    public static final int sdm_myoffer_panel_view_bottom_banner = 0x7f0d0874;
    public static final int sdm_myoffer_panel_view_bottom_banner_without_icon = 0x7f0d0875;
    public static final int sdm_myoffer_panel_view_empty_info = 0x7f0d0876;
    public static final int sdm_myoffer_panel_view_endcard_horizontal_portrait = 0x7f0d0877;
    public static final int sdm_myoffer_panel_view_endcard_landscape = 0x7f0d0878;
    public static final int sdm_myoffer_panel_view_endcard_landscape_without_icon = 0x7f0d0879;
    public static final int sdm_myoffer_panel_view_endcard_portrait_without_icon = 0x7f0d087a;
    public static final int sdm_myoffer_panel_view_endcard_vertical_portrait = 0x7f0d087b;
    public static final int sdm_myoffer_panel_view_full_screen_empty_info = 0x7f0d087c;
    public static final int sdm_myoffer_panel_view_horizontal = 0x7f0d087d;
    public static final int sdm_myoffer_panel_view_horizontal_without_icon = 0x7f0d087e;
    public static final int sdm_myoffer_panel_view_letter = 0x7f0d087f;
    public static final int sdm_myoffer_panel_view_vertical = 0x7f0d0880;
    public static final int sdm_myoffer_panel_view_vertical_without_icon = 0x7f0d0881;
    /**
     * Likewise, 0x7f0d0882 is skipped: the preceding constant is 0x7f0d0881 and this one is
     * 0x7f0d0883.
     */
    public static final int sdm_myoffer_scale_first = 0x7f0d0883;
    public static final int sdm_myoffer_scale_second = 0x7f0d0884;
    public static final int sdm_myoffer_scale_third = 0x7f0d0885;
    public static final int sdm_myoffer_shake_border_thumb = 0x7f0d0886;
    public static final int sdm_myoffer_shake_native_border_thumb = 0x7f0d0887;
    public static final int sdm_myoffer_shake_text_hint = 0x7f0d0888;
    public static final int sdm_myoffer_shake_text_hint_splash = 0x7f0d0889;
    public static final int sdm_myoffer_shake_text_hint_splash_bottom = 0x7f0d088a;
    public static final int sdm_myoffer_shake_text_hint_white = 0x7f0d088b;
    public static final int sdm_myoffer_simple_guide_to_click = 0x7f0d088c;
    public static final int sdm_myoffer_simple_guide_to_click_cta = 0x7f0d088d;
    public static final int sdm_myoffer_simple_guide_to_click_s = 0x7f0d088e;
    public static final int sdm_myoffer_simple_media_ad_view = 0x7f0d088f;
    public static final int sdm_myoffer_simple_player_banner_media_ad_view = 0x7f0d0890;
    public static final int sdm_myoffer_simple_player_media_ad_view = 0x7f0d0891;
    public static final int sdm_myoffer_simple_player_no_g2c_media_ad_view = 0x7f0d0892;
    public static final int sdm_myoffer_special_note = 0x7f0d0893;
    public static final int sdm_myoffer_special_note_simple = 0x7f0d0894;
    public static final int sdm_myoffer_splash_ad_layout_asseblem_card_horizontal = 0x7f0d0895;
    public static final int sdm_myoffer_splash_ad_layout_asseblem_card_vertical = 0x7f0d0896;
    public static final int sdm_myoffer_splash_ad_layout_asseblem_vertical_land = 0x7f0d0897;
    /**
     * The splash layouts from here down are spaced unevenly: 0x7f0d0897 is followed by 0x7f0d0899,
     * then 0x7f0d089b, 0x7f0d089c, 0x7f0d089e and 0x7f0d08a0. As a result, 0x7f0d0898, 0x7f0d089a,
     * 0x7f0d089d and 0x7f0d089f map to no name here.
     */
    public static final int sdm_myoffer_splash_ad_layout_asseblem_vertical_port = 0x7f0d0899;
    public static final int sdm_myoffer_splash_ad_layout_single_bottom_slide = 0x7f0d089b;
    public static final int sdm_myoffer_splash_ad_layout_single_land = 0x7f0d089c;
    public static final int sdm_myoffer_splash_ad_layout_single_port = 0x7f0d089e;
    public static final int sdm_myoffer_splash_endcard = 0x7f0d08a0;
    public static final int sdm_myoffer_splash_shake_button = 0x7f0d08a1;
    public static final int sdm_myoffer_splash_shake_hint_text = 0x7f0d08a2;
    public static final int sdm_myoffer_template_left_image = 0x7f0d08a3;
    public static final int sdm_myoffer_template_left_text = 0x7f0d08a4;
    public static final int sdm_myoffer_template_text_float = 0x7f0d08a5;
    public static final int sdm_myoffer_template_top_image = 0x7f0d08a6;
    public static final int sdm_myoffer_template_top_text = 0x7f0d08a7;
    public static final int sdm_myoffer_thirdparty_full_screen = 0x7f0d08a8;
    public static final int sdm_myoffer_web_banner_ad_layout = 0x7f0d08a9;
    public static final int sdm_myoffer_web_splash_ad_layout = 0x7f0d08aa;
    /**
     * The last and largest value, 0x7f0d08ad, follows 0x7f0d08aa, leaving 0x7f0d08ab and
     * 0x7f0d08ac unused here. So 0x7f0d08ad is the upper bound of every layout id in this class,
     * and 0x7f0d01d7 is the lower bound.
     */
    public static final int sdm_web_load_fail_refresh = 0x7f0d08ad;

    /**
     * Private and empty, so no instance can be created from outside the class. Together with the
     * final modifier, this leaves the static constants as the only way the class is used.
     */
    private R$layout() {
    }
}
