package cn.galvivo.util

import android.content.Context
import android.content.SharedPreferences
import cn.galvivo.application.MyApplication

/**
 * The app's own preferences, kept in one SharedPreferences file.
 */
object MyPreference {

    private const val FILE_NAME = "galvivo_preference"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_AGREE_POLICY = "is_agree_policy"

    private val prefs: SharedPreferences
        get() = MyApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    // What the main screen, login, net's ServerHandler/Settings and the start-up work read and write.
    private const val KEY_MAIN_PAGE_INDEX = "main_page_index"
    private const val KEY_LOGIN_STATE_CHANGE = "login_state_change"

    fun setAttributeString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    /** The main screen's bottom tab last shown; 0 (home) until one is stored. */
    val mainPageIndex: Int
        get() = prefs.getInt(KEY_MAIN_PAGE_INDEX, 0)

    /** The live page's tab last shown (BottomLiveFragment); 0 until one is stored. */
    var livePageIndex: Int
        get() = prefs.getInt("live_page_index", 0)
        set(value) = prefs.edit().putInt("live_page_index", value).apply()

    /** Marks that the user signed in or out, so the personal page reloads. */
    fun setLoginStateChange(changed: Boolean) = prefs.edit().putBoolean(KEY_LOGIN_STATE_CHANGE, changed).apply()

    fun getAttributeString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    /** The home tab's page last shown (its name in the tab strip), as the server's home_page_name setting also stores it. */
    var homePageName: String?
        get() = prefs.getString("home_page_name", "")
        set(value) = prefs.edit().putString("home_page_name", value).apply()

    /** The home tab's page last shown (its place in the tab strip), stored with its name. */
    fun getHomePageIndex(): Int = prefs.getInt("home_page_index", 0)

    fun setHomePageIndex(index: Int) = prefs.edit().putInt("home_page_index", index).apply()

    /** Whether the live publish page still shows its beauty tip (until the beauty settings are first opened). */
    val isNeedShowLiveBeautyTip: Boolean
        get() = prefs.getBoolean("need_show_live_beauty_tip", true)

    fun setNeedShowLiveBeautyTip(show: Boolean) = prefs.edit().putBoolean("need_show_live_beauty_tip", show).apply()

    /** Whether the home tab's make pop-up is showing (the new user's feed tips wait while it is). */
    fun isShowHomeMakePop(): Boolean = prefs.getBoolean("show_home_make_pop", false)

    /** The recommend page's tab the user picked last (its type), opened again when nothing else is picked. */
    fun getBeforeLoginTabType(): String = prefs.getString("before_login_tab_type", "") ?: ""

    fun setBeforeLoginTabType(type: String?) = prefs.edit().putString("before_login_tab_type", type).apply()

    /** The user agreed to the material upload terms (MaterialUploadActivity asks once, before the first upload). */
    var acceptMaterialDialog: Boolean
        get() = prefs.getBoolean("accept_material_dialog", false)
        set(value) = prefs.edit().putBoolean("accept_material_dialog", value).apply()

    /** The folder the user last picked for a work's photos ("" until one is picked). */
    fun getZipPhotodPath(): String = prefs.getString("zip_photos_path", "") ?: ""

    fun setZipPhotosPath(path: String?) = prefs.edit().putString("zip_photos_path", path).apply()

    /** The folder works are saved to on this device, "" until one is picked. */
    /** The signed-in user's VIP level (0 or less: not a member), as the app keeps the user. */
    fun getUserVipInfo(): Int = cn.galvivo.handler.ApiHandler.getCurrentUser()?.vip ?: 0

    fun getLocalSave(): String = prefs.getString("local_save", "") ?: ""

    fun setLocalSave(path: String?) = prefs.edit().putString("local_save", path).apply()

    /** True: the app does not read the clipboard (the permissions page's clipboard switch off). */
    fun isDisableClipboard(): Boolean = prefs.getBoolean("disable_clipboard", false)

    fun setDisableClipboard(disable: Boolean) = prefs.edit().putBoolean("disable_clipboard", disable).apply()

    fun getAttributeInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun setAttributeInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getAttributeLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    fun setAttributeLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getAttributeBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun setAttributeBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /** Empty until a device id has been stored. */
    fun getDeviceId(): String = prefs.getString(KEY_DEVICE_ID, "") ?: ""

    fun setDeviceId(deviceId: String?) {
        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply()
    }

    /** Whether the user agreed to the privacy policy; false until asked. */
    fun isAgreePolicy(): Boolean = prefs.getBoolean(KEY_AGREE_POLICY, false)

    fun setIsAgreePolicy(agree: Boolean) {
        prefs.edit().putBoolean(KEY_AGREE_POLICY, agree).apply()
    }

    /** The music stream volume saved before a player muted it; 0 when none is saved. */
    /** When (ms) AppStartupTask last unpacked the bundled asset zips; 0 before the first time. */
    fun getLastUnZipTime(): Long = prefs.getLong("last_unzip_time", 0L)

    fun setLastUnZipTime(time: Long) = prefs.edit().putLong("last_unzip_time", time).apply()

    fun getSaveCurrentVolume(): Int = prefs.getInt("save_current_volume", 0)

    fun setSaveCurrentVolume(volume: Int) = prefs.edit().putInt("save_current_volume", volume).apply()

    // The split-body video crop's VIP hint, once closed, stays closed
    fun getMattingVideoCropVipHintClose(): Boolean = prefs.getBoolean("matting_video_crop_vip_hint_close", false)

    fun setMattingVideoCropVipHintClose(close: Boolean) = prefs.edit().putBoolean("matting_video_crop_vip_hint_close", close).apply()

    /** Whether the group name page's notice was shown once (it shows on the first visit only). */
    fun getDialogShowed(): Boolean = prefs.getBoolean("group_name_dialog_showed", false)

    fun setDialogShowed(showed: Boolean) = prefs.edit().putBoolean("group_name_dialog_showed", showed).apply()

    /** Whether the group page's rank bubble was shown (or its tag tapped) once: it shows at most once. */
    var showGroupRankBubble: Boolean
        get() = prefs.getBoolean("show_group_rank_bubble", false)
        set(value) = prefs.edit().putBoolean("show_group_rank_bubble", value).apply()

    /** Whether the group page's active value bubble was shown (or its tag tapped) once. */
    var showGroupActiveValueBubble: Boolean
        get() = prefs.getBoolean("show_group_active_value_bubble", false)
        set(value) = prefs.edit().putBoolean("show_group_active_value_bubble", value).apply()

    // The group space guides, each shown once (NewGroupZoneActivity, GroupDynamicSpaceFragment,
    // GroupDynamicDetailFragment, GroupPhotoAlbumFragment, GroupDetailActivity)
    fun goToMaterialTabs(): Boolean = prefs.getBoolean("go_to_material_tabs", false)

    fun setGoToMaterialTabs(shown: Boolean) = prefs.edit().putBoolean("go_to_material_tabs", shown).apply()

    fun getMaterialUpload(): Boolean = prefs.getBoolean("material_upload_tip", false)

    fun setMaterialUpload(shown: Boolean) = prefs.edit().putBoolean("material_upload_tip", shown).apply()

    fun getSpaceBubbleAlbumLook(): Boolean = prefs.getBoolean("space_bubble_album_look", false)

    fun setSpaceBubbleAlbumLook(shown: Boolean) = prefs.edit().putBoolean("space_bubble_album_look", shown).apply()

    fun getSpaceGroupDialogShow(): Boolean = prefs.getBoolean("space_group_dialog_show", false)

    fun setSpaceGroupDialogShow(shown: Boolean) = prefs.edit().putBoolean("space_group_dialog_show", shown).apply()

    fun showAlbumCreateBubble(): Boolean = prefs.getBoolean("album_create_bubble", false)

    fun setshowAlbumCreateBubble(shown: Boolean) = prefs.edit().putBoolean("album_create_bubble", shown).apply()

    /** Whether the member list's filter tip was shown (or the filter tapped) once. */
    var showFilterBubble: Boolean
        get() = prefs.getBoolean("show_filter_bubble", false)
        set(value) = prefs.edit().putBoolean("show_filter_bubble", value).apply()

    // Whether the general group page's admin tip (GeneralGroupDetailActivity, the owner's 群管理) was shown once
    var showGroupAdminPop: Boolean
        get() = prefs.getBoolean("show_group_admin_pop", false)
        set(value) = prefs.edit().putBoolean("show_group_admin_pop", value).apply()

    // The group page's guides (GroupDetailActivity), each shown once
    fun getShowGroupEditBubble(): Boolean = prefs.getBoolean("show_group_edit_bubble", false)

    fun setShowGroupEditBubble(shown: Boolean) = prefs.edit().putBoolean("show_group_edit_bubble", shown).apply()

    fun isShowGroupInviteBubble(): Boolean = prefs.getBoolean("show_group_invite_bubble", false)

    fun setShowGroupInviteBubble(shown: Boolean) = prefs.edit().putBoolean("show_group_invite_bubble", shown).apply()

    fun getSpaceBubbleInGroupDetail(): Boolean = prefs.getBoolean("space_bubble_in_group_detail", false)

    fun setSpaceBubbleInGroupDetail(shown: Boolean) = prefs.edit().putBoolean("space_bubble_in_group_detail", shown).apply()

    // The template preview's list (PreTemplateActivity, AlbumPreTemplateActivity) as it was when a
    // template was used, so the next preview knows which templates are downloaded.
    fun savePreTemplateList(response: cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse?) =
        prefs.edit().putString("pre_template_list", com.google.gson.Gson().toJson(response?.list)).apply()

    /** The list savePreTemplateList kept; null before one is kept. */
    fun getPreTemplateList(): List<cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse.PreTemplateBean>? {
        val json = prefs.getString("pre_template_list", null) ?: return null
        return com.google.gson.Gson().fromJson(json,
            object : com.google.gson.reflect.TypeToken<List<cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse.PreTemplateBean>>() {}.type)
    }

    // The short-video editor's session mark (set while it is open, cleared when it closes, so a
    // session that ended otherwise can be offered again) and its volumes.
    fun setSVExceptionQuit(open: Boolean) = prefs.edit().putBoolean("sv_exception_quit", open).apply()

    // DraftNavigator offers the editor again while the mark is set
    fun getSVExceptionQuit(): Boolean = prefs.getBoolean("sv_exception_quit", false)

    fun getSVOriginVolume(): Float = prefs.getFloat("sv_origin_volume", 1.0f)

    fun setSVOriginVolume(volume: Float) = prefs.edit().putFloat("sv_origin_volume", volume).apply()

    fun getSVBGMVolume(): Float = prefs.getFloat("sv_bgm_volume", 1.0f)

    fun setSVBGMVolume(volume: Float) = prefs.edit().putFloat("sv_bgm_volume", volume).apply()

    // The works page's cloud buy prompt (CloudStorageDialog), shown once
    fun getBooleanDefaultTrue(key: String): Boolean = prefs.getBoolean(key, true)

    fun getShowCloudStorageDialog(): Boolean = prefs.getBoolean("show_cloud_storage_dialog", false)

    fun setShowCloudStorageDialog(shown: Boolean) = prefs.edit().putBoolean("show_cloud_storage_dialog", shown).apply()

    // Whether one hides in live rooms (the wealth list hiding settings' 直播间隐身)
    fun setLiveIMHidden(hidden: Boolean) = prefs.edit().putBoolean("live_im_hidden", hidden).apply()

    // Whether the make screen's old-photo bubble was shown once (Make3Activity)
    fun isShowFixPhotoBubble(): Boolean = prefs.getBoolean("show_fix_photo_bubble", false)

    fun setShowFixPhotoBubble(shown: Boolean) = prefs.edit().putBoolean("show_fix_photo_bubble", shown).apply()

    // The photo the home hot page's quick-make row last offered (MainHot2Adapter); null until one is kept
    val quickCreatePhoto: String?
        get() = prefs.getString("quick_create_photo", null)

    fun saveQuickCreatePhoto(path: String?) = prefs.edit().putString("quick_create_photo", path).apply()
}
