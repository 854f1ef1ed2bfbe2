/*
 * Maps each view id name to a unique int as a public static final field of R$id, so that code can
 * name a view id by field instead of by string. The values rise by exactly one per field, from
 * 0x7f0a10cb for locationRl to 0x7f0a1260 for mtrl_picker_header_selection_text, and the fields
 * are sorted by name in raw ASCII order, so a field's place in the list fixes its number. There
 * are no methods, no mutable state and no call order; the constants are the whole of the class.
 */
package cn.galvivo;

// View identifier constants.
public final class R$id {
  /**
   * Starts the run at 0x7f0a10cb, and every later field holds this value plus its distance down
   * the list: lock_icon, five entries further on, holds 0x7f0a10cb + 5 = 0x7f0a10d0. locationRl
   * sorts ahead of location_arrow_iv because uppercase R (0x52) comes before underscore (0x5f) in
   * ASCII, so the ordering is by character code and not case-insensitive.
   */
  public static final int locationRl=0x7f0a10cb;
  /**
   * Every field here is a static final int set from a constant expression, so Java compiles each
   * use in another class into the literal number itself. Changing a value here without recompiling
   * the classes that read it leaves them using the old number.
   */
  public static final int location_arrow_iv=0x7f0a10cc;
  /**
   * All values stay positive as Java ints, because the top byte 0x7f keeps the sign bit clear;
   * comparisons such as id > 0 therefore hold for every field in this run.
   */
  public static final int location_content_tv=0x7f0a10cd;
  public static final int location_permission=0x7f0a10ce;
  public static final int location_tv=0x7f0a10cf;
  public static final int lock_icon=0x7f0a10d0;
  public static final int lock_summary=0x7f0a10d1;
  public static final int lock_view=0x7f0a10d2;
  public static final int login=0x7f0a10d3;
  public static final int login_or_sign_up=0x7f0a10d4;
  public static final int login_view=0x7f0a10d5;
  public static final int login_view_newmessage=0x7f0a10d6;
  public static final int logo=0x7f0a10d7;
  public static final int logo_box=0x7f0a10d8;
  public static final int logo_image=0x7f0a10d9;
  public static final int logo_left=0x7f0a10da;
  public static final int logo_right=0x7f0a10db;
  public static final int logo_text_bg=0x7f0a10dc;
  public static final int logout=0x7f0a10dd;
  /**
   * lottieAnimationView (0x7f0a10de) and lottie_anim_view (0x7f0a10df) differ only in naming
   * style, yet they are separate ids, so a lookup by one will never match a view tagged with the
   * other.
   */
  public static final int lottieAnimationView=0x7f0a10de;
  public static final int lottie_anim_view=0x7f0a10df;
  public static final int lottie_layer_name=0x7f0a10e0;
  public static final int ltb_like=0x7f0a10e1;
  public static final int ltb_like_header=0x7f0a10e2;
  public static final int lv=0x7f0a10e3;
  public static final int lv_chat=0x7f0a10e4;
  public static final int lv_message=0x7f0a10e5;
  public static final int lv_msgntf=0x7f0a10e6;
  public static final int lv_newmessage=0x7f0a10e7;
  /**
   * mImageView, mRootView and mSVGAImageView sit between lv_newmessage and magicIndicator because
   * their uppercase second letters I, R and S all sort before lowercase a; their values 0x7f0a10e8
   * to 0x7f0a10ea follow straight on from lv_newmessage at 0x7f0a10e7.
   */
  public static final int mImageView=0x7f0a10e8;
  public static final int mRootView=0x7f0a10e9;
  public static final int mSVGAImageView=0x7f0a10ea;
  /**
   * magicIndicator (0x7f0a10eb) and magic_indicator (0x7f0a10ec) are two distinct ids; the
   * camel-case form comes first since I (0x49) is below underscore (0x5f).
   */
  public static final int magicIndicator=0x7f0a10eb;
  public static final int magic_indicator=0x7f0a10ec;
  public static final int main_collapsing=0x7f0a10ed;
  public static final int main_container=0x7f0a10ee;
  public static final int make_album=0x7f0a10ef;
  public static final int make_album_2=0x7f0a10f0;
  public static final int make_album_tv=0x7f0a10f1;
  public static final int make_as=0x7f0a10f2;
  public static final int make_content=0x7f0a10f3;
  public static final int make_content_2=0x7f0a10f4;
  public static final int make_count=0x7f0a10f5;
  public static final int make_film=0x7f0a10f6;
  public static final int make_film_2=0x7f0a10f7;
  public static final int make_live=0x7f0a10f8;
  public static final int make_live_ll=0x7f0a10f9;
  public static final int make_pop=0x7f0a10fa;
  public static final int make_root=0x7f0a10fb;
  public static final int make_short_video=0x7f0a10fc;
  public static final int make_short_video_2=0x7f0a10fd;
  public static final int make_short_video_ll=0x7f0a10fe;
  public static final int make_video_ll=0x7f0a10ff;
  /**
   * The low 16 bits cross from 0x10ff to 0x1100 here, but the step is still one: make_view_ll is
   * 53 entries after locationRl, and 0x7f0a10cb + 53 = 0x7f0a10cb + 0x35 = 0x7f0a1100.
   */
  public static final int make_view_ll=0x7f0a1100;
  public static final int manual=0x7f0a1101;
  public static final int mark=0x7f0a1102;
  public static final int mask=0x7f0a1103;
  public static final int masked=0x7f0a1104;
  public static final int mat_box=0x7f0a1105;
  public static final int mat_item_box=0x7f0a1106;
  public static final int mat_item_main_iv=0x7f0a1107;
  public static final int mat_item_select_iv=0x7f0a1108;
  public static final int mat_name_tv=0x7f0a1109;
  public static final int material_box=0x7f0a110a;
  public static final int material_clock_display=0x7f0a110b;
  public static final int material_clock_face=0x7f0a110c;
  public static final int material_clock_hand=0x7f0a110d;
  /**
   * The am and pm button ids are adjacent (0x7f0a110e and 0x7f0a110f) and the toggle that follows
   * takes 0x7f0a1110, because a sorts before p and p before t.
   */
  public static final int material_clock_period_am_button=0x7f0a110e;
  public static final int material_clock_period_pm_button=0x7f0a110f;
  public static final int material_clock_period_toggle=0x7f0a1110;
  public static final int material_count=0x7f0a1111;
  public static final int material_hour_text_input=0x7f0a1112;
  public static final int material_hour_tv=0x7f0a1113;
  public static final int material_label=0x7f0a1114;
  public static final int material_line=0x7f0a1115;
  public static final int material_list=0x7f0a1116;
  public static final int material_minute_text_input=0x7f0a1117;
  public static final int material_minute_tv=0x7f0a1118;
  public static final int material_textinput_timepicker=0x7f0a1119;
  public static final int material_timepicker_cancel_button=0x7f0a111a;
  public static final int material_timepicker_container=0x7f0a111b;
  public static final int material_timepicker_edit_text=0x7f0a111c;
  public static final int material_timepicker_mode_button=0x7f0a111d;
  public static final int material_timepicker_ok_button=0x7f0a111e;
  public static final int material_timepicker_view=0x7f0a111f;
  public static final int material_value_index=0x7f0a1120;
  public static final int matrix=0x7f0a1121;
  public static final int medal=0x7f0a1122;
  public static final int medal_center=0x7f0a1123;
  public static final int medal_center_view=0x7f0a1124;
  public static final int medal_desc=0x7f0a1125;
  public static final int medal_detail=0x7f0a1126;
  public static final int medal_image=0x7f0a1127;
  public static final int medal_info=0x7f0a1128;
  public static final int medal_left=0x7f0a1129;
  public static final int medal_off=0x7f0a112a;
  public static final int medal_progress=0x7f0a112b;
  public static final int medal_recycler_view=0x7f0a112c;
  public static final int medal_right=0x7f0a112d;
  public static final int medal_tag=0x7f0a112e;
  public static final int media_actions=0x7f0a112f;
  public static final int media_controller_compat_view_tag=0x7f0a1130;
  public static final int member_count=0x7f0a1131;
  public static final int member_list=0x7f0a1132;
  public static final int member_num=0x7f0a1133;
  public static final int member_title=0x7f0a1134;
  public static final int members_next=0x7f0a1135;
  public static final int menu=0x7f0a1136;
  public static final int message=0x7f0a1137;
  public static final int message_new=0x7f0a1138;
  public static final int message_remain=0x7f0a1139;
  public static final int message_time=0x7f0a113a;
  public static final int microphone=0x7f0a113b;
  public static final int microphone_permission=0x7f0a113c;
  public static final int mid_container_ll=0x7f0a113d;
  public static final int middle=0x7f0a113e;
  public static final int mine_recycler_view=0x7f0a113f;
  public static final int mini=0x7f0a1140;
  public static final int mirror=0x7f0a1141;
  public static final int money=0x7f0a1142;
  public static final int money_desc=0x7f0a1143;
  public static final int monospace=0x7f0a1144;
  public static final int month_grid=0x7f0a1145;
  public static final int month_navigation_bar=0x7f0a1146;
  public static final int month_navigation_fragment_toggle=0x7f0a1147;
  public static final int month_navigation_next=0x7f0a1148;
  public static final int month_navigation_previous=0x7f0a1149;
  public static final int month_title=0x7f0a114a;
  /**
   * morePanel precedes more_comments for the same reason as locationRl: uppercase P (0x50) is
   * lower than underscore (0x5f).
   */
  public static final int morePanel=0x7f0a114b;
  public static final int more_comments=0x7f0a114c;
  public static final int more_gift_content=0x7f0a114d;
  public static final int more_info=0x7f0a114e;
  public static final int more_select=0x7f0a114f;
  public static final int motion_base=0x7f0a1150;
  public static final int movein=0x7f0a1151;
  public static final int mp4=0x7f0a1152;
  /**
   * Worked check of the rule that position fixes value: ms_SwipeViewParent is 136 entries after
   * locationRl, and 136 = 0x88, so it holds 0x7f0a10cb + 0x88 = 0x7f0a1153. It leads the ms_ names
   * because uppercase S sorts before every lowercase letter.
   */
  public static final int ms_SwipeViewParent=0x7f0a1153;
  public static final int ms_action_shakeImage=0x7f0a1154;
  public static final int ms_activity_reward_h5_touch_ad_container=0x7f0a1155;
  public static final int ms_activity_reward_video_touch_ad_container=0x7f0a1156;
  /**
   * A name that is a prefix of another sorts first, so ms_activity_sdk_interstitial_adLogo
   * (0x7f0a1157) comes just before ms_activity_sdk_interstitial_adLogoLL (0x7f0a1158); the logo
   * field further down is a third, separate id.
   */
  public static final int ms_activity_sdk_interstitial_adLogo=0x7f0a1157;
  public static final int ms_activity_sdk_interstitial_adLogoLL=0x7f0a1158;
  public static final int ms_activity_sdk_interstitial_btn=0x7f0a1159;
  public static final int ms_activity_sdk_interstitial_cacel=0x7f0a115a;
  public static final int ms_activity_sdk_interstitial_cardview=0x7f0a115b;
  public static final int ms_activity_sdk_interstitial_containerRL=0x7f0a115c;
  public static final int ms_activity_sdk_interstitial_desc=0x7f0a115d;
  public static final int ms_activity_sdk_interstitial_download_info_l=0x7f0a115e;
  public static final int ms_activity_sdk_interstitial_icon=0x7f0a115f;
  public static final int ms_activity_sdk_interstitial_imageBg=0x7f0a1160;
  public static final int ms_activity_sdk_interstitial_imageview=0x7f0a1161;
  public static final int ms_activity_sdk_interstitial_logo=0x7f0a1162;
  public static final int ms_activity_sdk_interstitial_mediaContainer=0x7f0a1163;
  public static final int ms_activity_sdk_interstitial_rl_container=0x7f0a1164;
  public static final int ms_activity_sdk_interstitial_rootView=0x7f0a1165;
  public static final int ms_activity_sdk_interstitial_score=0x7f0a1166;
  public static final int ms_activity_sdk_interstitial_title=0x7f0a1167;
  public static final int ms_activity_sdk_interstitial_touchAdContainer=0x7f0a1168;
  public static final int ms_ad_container_class_recycler=0x7f0a1169;
  public static final int ms_ad_container_tag_recycler=0x7f0a116a;
  public static final int ms_ad_info_container=0x7f0a116b;
  public static final int ms_ad_tag_layout=0x7f0a116c;
  public static final int ms_any_move_iv=0x7f0a116d;
  /**
   * ms_app_Permiss_ll sorts before ms_app_feature because uppercase P (0x50) is below lowercase f
   * (0x66); ms_app_permiss_tv further down is a different name and holds its own value,
   * 0x7f0a1175.
   */
  public static final int ms_app_Permiss_ll=0x7f0a116e;
  public static final int ms_app_feature=0x7f0a116f;
  public static final int ms_app_feature_ll=0x7f0a1170;
  public static final int ms_app_intro=0x7f0a1171;
  public static final int ms_app_intro_ll=0x7f0a1172;
  public static final int ms_app_name=0x7f0a1173;
  public static final int ms_app_name_ll=0x7f0a1174;
  public static final int ms_app_permiss_tv=0x7f0a1175;
  public static final int ms_app_private_agrement_ll=0x7f0a1176;
  public static final int ms_app_private_agrement_tv=0x7f0a1177;
  public static final int ms_app_size=0x7f0a1178;
  public static final int ms_app_size_ll=0x7f0a1179;
  public static final int ms_app_ver=0x7f0a117a;
  public static final int ms_app_ver_ll=0x7f0a117b;
  public static final int ms_banner_close_button=0x7f0a117c;
  public static final int ms_banner_image=0x7f0a117d;
  public static final int ms_btn_close=0x7f0a117e;
  /**
   * ms_btn_download, ms_button_download and ms_download_button are three unrelated ids
   * (0x7f0a117f, 0x7f0a1180, 0x7f0a119c); code must use the exact field that the target view was
   * given.
   */
  public static final int ms_btn_download=0x7f0a117f;
  public static final int ms_button_download=0x7f0a1180;
  public static final int ms_center_play_button=0x7f0a1181;
  public static final int ms_click_eye_close=0x7f0a1182;
  public static final int ms_control=0x7f0a1183;
  public static final int ms_controlbar_video_pause_button=0x7f0a1184;
  public static final int ms_controlbar_video_play_button=0x7f0a1185;
  public static final int ms_custom_container=0x7f0a1186;
  public static final int ms_detail_title=0x7f0a1187;
  public static final int ms_developer=0x7f0a1188;
  public static final int ms_developer_ll=0x7f0a1189;
  public static final int ms_dialog_close=0x7f0a118a;
  public static final int ms_dialog_download_appdetail=0x7f0a118b;
  public static final int ms_dialog_download_cancel=0x7f0a118c;
  public static final int ms_dialog_download_divider=0x7f0a118d;
  public static final int ms_dialog_download_downloadBtn=0x7f0a118e;
  public static final int ms_dialog_download_imageview=0x7f0a118f;
  public static final int ms_dialog_download_owner=0x7f0a1190;
  public static final int ms_dialog_download_permission=0x7f0a1191;
  public static final int ms_dialog_download_privacy=0x7f0a1192;
  public static final int ms_dialog_download_size=0x7f0a1193;
  public static final int ms_dialog_download_title=0x7f0a1194;
  public static final int ms_dialog_download_version=0x7f0a1195;
  public static final int ms_dialog_icon=0x7f0a1196;
  public static final int ms_dialog_layout=0x7f0a1197;
  public static final int ms_dialog_negative=0x7f0a1198;
  public static final int ms_dialog_positive=0x7f0a1199;
  public static final int ms_dialog_root=0x7f0a119a;
  public static final int ms_dialog_title=0x7f0a119b;
  public static final int ms_download_button=0x7f0a119c;
  public static final int ms_download_layer_app_developer=0x7f0a119d;
  public static final int ms_download_layer_app_introduce=0x7f0a119e;
  public static final int ms_download_layer_app_logo=0x7f0a119f;
  public static final int ms_download_layer_app_name=0x7f0a11a0;
  public static final int ms_download_layer_app_owner=0x7f0a11a1;
  public static final int ms_download_layer_app_permission=0x7f0a11a2;
  public static final int ms_download_layer_app_privacy=0x7f0a11a3;
  public static final int ms_download_layer_app_size=0x7f0a11a4;
  public static final int ms_download_layer_app_version=0x7f0a11a5;
  public static final int ms_download_layer_layout=0x7f0a11a6;
  public static final int ms_download_layer_root_view=0x7f0a11a7;
  public static final int ms_download_layer_textview=0x7f0a11a8;
  public static final int ms_download_layer_textview_container=0x7f0a11a9;
  public static final int ms_draw_ad_detail_btn=0x7f0a11aa;
  public static final int ms_draw_ad_detail_desc=0x7f0a11ab;
  public static final int ms_draw_ad_detail_logo=0x7f0a11ac;
  public static final int ms_draw_ad_image=0x7f0a11ad;
  public static final int ms_draw_ad_video=0x7f0a11ae;
  public static final int ms_draw_close_button=0x7f0a11af;
  public static final int ms_draw_rootView=0x7f0a11b0;
  public static final int ms_fullscreen_clickable_range=0x7f0a11b1;
  public static final int ms_gdt_media_view=0x7f0a11b2;
  public static final int ms_ic_back=0x7f0a11b3;
  /**
   * Digits sort before letters, so ms_img_1 to ms_img_3 take the consecutive values 0x7f0a11b4 to
   * 0x7f0a11b6 ahead of ms_img_ad_tag, since 1 (0x31) is below a (0x61).
   */
  public static final int ms_img_1=0x7f0a11b4;
  public static final int ms_img_2=0x7f0a11b5;
  public static final int ms_img_3=0x7f0a11b6;
  public static final int ms_img_ad_tag=0x7f0a11b7;
  public static final int ms_img_background=0x7f0a11b8;
  public static final int ms_img_close=0x7f0a11b9;
  public static final int ms_img_icon=0x7f0a11ba;
  public static final int ms_img_logo=0x7f0a11bb;
  public static final int ms_img_poster=0x7f0a11bc;
  public static final int ms_img_share=0x7f0a11bd;
  public static final int ms_include_ad_tag=0x7f0a11be;
  public static final int ms_include_ad_tag_end=0x7f0a11bf;
  public static final int ms_instream_ad_container=0x7f0a11c0;
  public static final int ms_instream_ad_flag=0x7f0a11c1;
  public static final int ms_instream_call_to_action=0x7f0a11c2;
  public static final int ms_instream_count_down=0x7f0a11c3;
  public static final int ms_instream_skip=0x7f0a11c4;
  public static final int ms_instream_view=0x7f0a11c5;
  public static final int ms_instream_why_this_ad=0x7f0a11c6;
  public static final int ms_item_list_desc=0x7f0a11c7;
  public static final int ms_item_list_name=0x7f0a11c8;
  /**
   * The twelve ms_item_pre_render_large_iamge_ fields run from 0x7f0a11c9 to 0x7f0a11d4, and the
   * large_shake_ pair follows them because i sorts before s.
   */
  public static final int ms_item_pre_render_large_iamge_close=0x7f0a11c9;
  public static final int ms_item_pre_render_large_iamge_container=0x7f0a11ca;
  public static final int ms_item_pre_render_large_iamge_content=0x7f0a11cb;
  public static final int ms_item_pre_render_large_iamge_fromtext=0x7f0a11cc;
  public static final int ms_item_pre_render_large_iamge_imagebg=0x7f0a11cd;
  public static final int ms_item_pre_render_large_iamge_imageview=0x7f0a11ce;
  public static final int ms_item_pre_render_large_iamge_logo=0x7f0a11cf;
  public static final int ms_item_pre_render_large_iamge_logo_layout=0x7f0a11d0;
  public static final int ms_item_pre_render_large_iamge_rootview=0x7f0a11d1;
  public static final int ms_item_pre_render_large_iamge_shake_text=0x7f0a11d2;
  public static final int ms_item_pre_render_large_iamge_title=0x7f0a11d3;
  public static final int ms_item_pre_render_large_iamge_videocontainer=0x7f0a11d4;
  public static final int ms_item_pre_render_large_shake_image=0x7f0a11d5;
  public static final int ms_item_pre_render_large_shake_layout=0x7f0a11d6;
  /**
   * ms_item_pre_render_small_iamge_imagebg comes before every ms_item_pre_render_smallimage_ field
   * because underscore (0x5f) sorts before lowercase i (0x69).
   */
  public static final int ms_item_pre_render_small_iamge_imagebg=0x7f0a11d7;
  public static final int ms_item_pre_render_smallimage_app_logo_name=0x7f0a11d8;
  public static final int ms_item_pre_render_smallimage_close=0x7f0a11d9;
  public static final int ms_item_pre_render_smallimage_content=0x7f0a11da;
  public static final int ms_item_pre_render_smallimage_fromtext=0x7f0a11db;
  public static final int ms_item_pre_render_smallimage_imageview=0x7f0a11dc;
  public static final int ms_item_pre_render_smallimage_logo=0x7f0a11dd;
  public static final int ms_item_pre_render_smallimage_logo_layout=0x7f0a11de;
  public static final int ms_item_pre_render_smallimage_rootView=0x7f0a11df;
  public static final int ms_item_pre_render_smallimage_shake_image=0x7f0a11e0;
  public static final int ms_item_pre_render_smallimage_shake_layout=0x7f0a11e1;
  public static final int ms_item_pre_render_smallimage_shake_text=0x7f0a11e2;
  public static final int ms_item_pre_render_smallimage_title=0x7f0a11e3;
  public static final int ms_item_pre_render_smallimage_videoContainer=0x7f0a11e4;
  public static final int ms_item_pre_render_three_img_action_layout=0x7f0a11e5;
  public static final int ms_item_pre_render_three_img_close=0x7f0a11e6;
  public static final int ms_item_pre_render_three_img_container=0x7f0a11e7;
  public static final int ms_item_pre_render_three_img_containerll=0x7f0a11e8;
  public static final int ms_item_pre_render_three_img_fromtext=0x7f0a11e9;
  public static final int ms_item_pre_render_three_img_logo=0x7f0a11ea;
  public static final int ms_item_pre_render_three_img_title=0x7f0a11eb;
  public static final int ms_item_pre_render_three_img_type=0x7f0a11ec;
  /**
   * ms_item_pre_render_three_shake_image follows all the three_img_ fields because i sorts before
   * s, which gives it 0x7f0a11ed after three_img_type at 0x7f0a11ec.
   */
  public static final int ms_item_pre_render_three_shake_image=0x7f0a11ed;
  public static final int ms_jump_btn=0x7f0a11ee;
  public static final int ms_layout_app_detail=0x7f0a11ef;
  public static final int ms_layout_app_detail_info=0x7f0a11f0;
  public static final int ms_layout_desc=0x7f0a11f1;
  public static final int ms_layout_native_interstitial_cid=0x7f0a11f2;
  public static final int ms_layout_native_interstitial_ll=0x7f0a11f3;
  public static final int ms_layout_native_splash_bg=0x7f0a11f4;
  public static final int ms_layout_native_splash_cardView=0x7f0a11f5;
  public static final int ms_layout_native_splash_cid=0x7f0a11f6;
  public static final int ms_layout_native_splash_ll=0x7f0a11f7;
  public static final int ms_layout_native_splash_logo=0x7f0a11f8;
  public static final int ms_layout_native_splash_logo_ll=0x7f0a11f9;
  public static final int ms_layout_native_splash_shake_img=0x7f0a11fa;
  public static final int ms_listView=0x7f0a11fb;
  public static final int ms_media_video=0x7f0a11fc;
  /**
   * ms_native_3img is a prefix of ms_native_3img_ad_container and so comes first, and the digit 3
   * puts the whole 3img group ahead of ms_native_ad_container.
   */
  public static final int ms_native_3img=0x7f0a11fd;
  public static final int ms_native_3img_ad_container=0x7f0a11fe;
  public static final int ms_native_3img_desc=0x7f0a11ff;
  public static final int ms_native_3img_title=0x7f0a1200;
  public static final int ms_native_ad_container=0x7f0a1201;
  public static final int ms_native_splash_ad_container=0x7f0a1202;
  public static final int ms_native_splash_content=0x7f0a1203;
  public static final int ms_notification_buttons=0x7f0a1204;
  public static final int ms_notification_cancel=0x7f0a1205;
  public static final int ms_notification_content=0x7f0a1206;
  public static final int ms_notification_pause=0x7f0a1207;
  public static final int ms_notification_pregressBar=0x7f0a1208;
  public static final int ms_notification_progressText=0x7f0a1209;
  public static final int ms_notification_rootView=0x7f0a120a;
  public static final int ms_notification_title=0x7f0a120b;
  public static final int ms_oppo_media_view=0x7f0a120c;
  public static final int ms_payment_types=0x7f0a120d;
  public static final int ms_payment_types_ll=0x7f0a120e;
  public static final int ms_process_bar=0x7f0a120f;
  public static final int ms_progress_loading=0x7f0a1210;
  public static final int ms_reward_ad_content=0x7f0a1211;
  public static final int ms_reward_ad_icon=0x7f0a1212;
  public static final int ms_reward_ad_icon_end=0x7f0a1213;
  public static final int ms_reward_ad_image=0x7f0a1214;
  public static final int ms_reward_ad_title=0x7f0a1215;
  public static final int ms_reward_back=0x7f0a1216;
  public static final int ms_reward_back_layout=0x7f0a1217;
  public static final int ms_reward_close_button=0x7f0a1218;
  public static final int ms_reward_close_button_parent=0x7f0a1219;
  public static final int ms_reward_content_txt=0x7f0a121a;
  public static final int ms_reward_control_layout=0x7f0a121b;
  public static final int ms_reward_h5_bg=0x7f0a121c;
  public static final int ms_reward_h5_container=0x7f0a121d;
  public static final int ms_reward_skip_button=0x7f0a121e;
  public static final int ms_reward_voice_button=0x7f0a121f;
  public static final int ms_reward_webview_container=0x7f0a1220;
  public static final int ms_shakeRoot=0x7f0a1221;
  /**
   * The ms_shake_ fields and the ms_v2_shake_ fields further down carry matching suffixes but are
   * separate ids, for example ms_shake_img at 0x7f0a1222 against ms_v2_shake_img at 0x7f0a123b.
   */
  public static final int ms_shake_img=0x7f0a1222;
  public static final int ms_shake_img_container=0x7f0a1223;
  public static final int ms_shake_root_view=0x7f0a1224;
  public static final int ms_shake_text=0x7f0a1225;
  public static final int ms_shake_text_bottom=0x7f0a1226;
  public static final int ms_shake_text_container=0x7f0a1227;
  /**
   * ms_skipView, being a prefix of ms_skipView_container, takes the lower value 0x7f0a1228, and
   * the container follows at 0x7f0a1229.
   */
  public static final int ms_skipView=0x7f0a1228;
  public static final int ms_skipView_container=0x7f0a1229;
  public static final int ms_splash_click_bg=0x7f0a122a;
  public static final int ms_splash_image=0x7f0a122b;
  public static final int ms_splash_image_bg=0x7f0a122c;
  public static final int ms_splash_info_bar=0x7f0a122d;
  public static final int ms_splash_info_desc=0x7f0a122e;
  public static final int ms_splash_info_icon=0x7f0a122f;
  public static final int ms_splash_info_title=0x7f0a1230;
  public static final int ms_splash_video=0x7f0a1231;
  public static final int ms_text_comments=0x7f0a1232;
  public static final int ms_text_content=0x7f0a1233;
  public static final int ms_text_desc=0x7f0a1234;
  public static final int ms_text_download_count=0x7f0a1235;
  public static final int ms_text_rank=0x7f0a1236;
  public static final int ms_text_title=0x7f0a1237;
  public static final int ms_texture_view=0x7f0a1238;
  public static final int ms_up_move_container=0x7f0a1239;
  public static final int ms_up_move_iv=0x7f0a123a;
  /**
   * The ms_v2_ group comes after ms_up_move_iv because u sorts before v, and it continues the
   * count from 0x7f0a123b to 0x7f0a123f.
   */
  public static final int ms_v2_shake_img=0x7f0a123b;
  public static final int ms_v2_shake_img_container=0x7f0a123c;
  public static final int ms_v2_shake_text=0x7f0a123d;
  public static final int ms_v2_shake_text_bottom=0x7f0a123e;
  public static final int ms_v2_shake_text_container=0x7f0a123f;
  public static final int ms_video_cover=0x7f0a1240;
  public static final int ms_video_currentTime=0x7f0a1241;
  public static final int ms_video_endTime=0x7f0a1242;
  public static final int ms_video_playing_ad_info_container=0x7f0a1243;
  public static final int ms_video_playing_download_button=0x7f0a1244;
  public static final int ms_video_playing_reward_ad_content=0x7f0a1245;
  public static final int ms_video_playing_reward_ad_title=0x7f0a1246;
  public static final int ms_video_seekBar=0x7f0a1247;
  public static final int ms_video_view=0x7f0a1248;
  public static final int ms_video_volume=0x7f0a1249;
  public static final int ms_video_volume_mute=0x7f0a124a;
  /**
   * ms_webView (0x7f0a124b) and ms_web_view (0x7f0a124c) are distinct ids. Uppercase V is below
   * underscore, and ms_webivew_loading follows them both because underscore is below lowercase i.
   */
  public static final int ms_webView=0x7f0a124b;
  public static final int ms_web_view=0x7f0a124c;
  public static final int ms_webivew_loading=0x7f0a124d;
  public static final int ms_webview_container=0x7f0a124e;
  /**
   * msg sorts after every ms_ name because the third character g (0x67) is above underscore
   * (0x5f), so it picks up the count at 0x7f0a124f right after ms_webview_container.
   */
  public static final int msg=0x7f0a124f;
  public static final int msg_face_index_view=0x7f0a1250;
  /**
   * The mtrl_ fields come after msg_face_index_view because t sorts after s, and they continue the
   * step-by-one run to the end of the class.
   */
  public static final int mtrl_anchor_parent=0x7f0a1251;
  public static final int mtrl_calendar_day_selector_frame=0x7f0a1252;
  public static final int mtrl_calendar_days_of_week=0x7f0a1253;
  public static final int mtrl_calendar_frame=0x7f0a1254;
  public static final int mtrl_calendar_main_pane=0x7f0a1255;
  public static final int mtrl_calendar_months=0x7f0a1256;
  public static final int mtrl_calendar_selection_frame=0x7f0a1257;
  public static final int mtrl_calendar_text_input_frame=0x7f0a1258;
  public static final int mtrl_calendar_year_selector_frame=0x7f0a1259;
  public static final int mtrl_card_checked_layer_id=0x7f0a125a;
  public static final int mtrl_child_content_container=0x7f0a125b;
  public static final int mtrl_internal_children_alpha_tag=0x7f0a125c;
  public static final int mtrl_motion_snapshot_view=0x7f0a125d;
  public static final int mtrl_picker_fullscreen=0x7f0a125e;
  public static final int mtrl_picker_header=0x7f0a125f;
  /**
   * Ends the run at 0x7f0a1260: 0x1260 - 0x10cb = 0x195 = 405 steps after locationRl, so the class
   * holds 406 fields with no gaps and no repeated values.
   */
  public static final int mtrl_picker_header_selection_text=0x7f0a1260;
}
