/*
 * Runs a screen where the current user picks a live card and previews it over their own profile.
 * On creation, two separate requests start: one loads the card settings and builds a horizontal
 * card list, the other loads the user's profile and fills the preview. Both write into the same
 * head-effect and headwear views, so whichever response lands last decides what shows until the
 * user taps a card. A tap stores the card's id in cardId, which the save button sends to the
 * server. A successful save or the close button finishes the activity, and onDestroy stops both
 * SVGA animations.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import api.ApiClient
import app.base.mvp.BaseViewModel
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.bean.ColorUserInfo
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveCardSettingData
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.NumberFormatUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils

import com.opensource.svgaplayer.SVGAImageView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Every view lookup goes through rootView, so with a null rootView all view fields stay null and
 * each UI update below becomes a no-op through safe calls.
 */
class LiveModelDressUpSetting(var activity: Activity?, private var rootView: View?) :
    BaseViewModel() {

    private var closeButton: View? = null
    private var saveButton: View? = null
    private var cardRecyclerView: RecyclerView? = null
    /**
     * The headwear and head-effect slots each pair an ImageView with an SVGAImageView; the code
     * shows one of the pair and hides the other depending on whether the source string starts with
     * "svga".
     */
    private var nobleHeadWearImage: ImageView? = null
    private var nobleHeadWearSvga: SVGAImageView? = null
    private var avatarImage: RoundRectImageView? = null
    private var levelHeadImage: ImageView? = null
    private var levelHeadSvga: SVGAImageView? = null

    private var weekUserLayout: FrameLayout? = null
    private var weekUserAvatar: RoundRectImageView? = null
    private var weekUserPendant: ImageView? = null
    private var topGuardianLayout: FrameLayout? = null
    private var topGuardianAvatar: RoundRectImageView? = null
    private var topGuardianBadge: ImageView? = null
    private var nameText: TextView? = null
    private var idText: TextView? = null
    private var locationText: TextView? = null
    private var signatureText: TextView? = null
    private var followersText: TextView? = null
    private var followingsText: TextView? = null
    private var acceptScoreText: TextView? = null
    private var givingScoreText: TextView? = null
    private var levelBadgeView: View? = null
    private var levelBadgeIcon: ImageView? = null
    private var hostLevelText: TextView? = null
    private var wealthLevelIcon: ImageView? = null
    private var certificationIcon: ImageView? = null
    private var friendedIcon: ImageView? = null
    private var nobleIcon: ImageView? = null
    private var guardianIcon: ImageView? = null
    private var nobleBackground: ImageView? = null

    /**
     * Id of the card to save: seeded from card_id when the settings arrive and overwritten on each
     * card tap; it stays null until a card response has been shown.
     */
    private var cardId: Int? = null

    val TAG: String = LiveModelDressUpSetting::class.java.simpleName


    /**
     * Binds every view field from rootView and wires the two buttons; each lookup is nullable, so
     * an id missing from the layout leaves that field null rather than throwing.
     */
    override fun initView() {
        LogUtil.log(TAG, "initView")
        closeButton = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_close)
        saveButton = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_save)
        cardRecyclerView = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_recyclerview)

        nobleHeadWearImage =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_head_wear_img)
        nobleHeadWearSvga =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_head_wear_svga)
        avatarImage =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_user_avatar)
        levelHeadImage =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_head_level_img)
        levelHeadSvga =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_head_level_svga)

        weekUserLayout = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_week_user_layout)
        weekUserAvatar = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_week_user_avatar)
        weekUserPendant = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_week_user_pendant)
        topGuardianLayout = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_guardian_layout)
        topGuardianAvatar = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_guardian_avatar)
        topGuardianBadge = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_guardian_badge)

        nameText = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_user_name)
        idText = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_user_id)
        locationText =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_user_location)
        signatureText =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_user_signature)
        followingsText = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_followings_count)
        followersText =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_followers_count)

        acceptScoreText = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_accept_count)
        givingScoreText =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_giving_count)

        levelBadgeView = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_level_badge_wrapper)
        levelBadgeIcon =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_level_badge_icon)
        hostLevelText =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_host_level)

        wealthLevelIcon =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_wealth_level_iv)
        certificationIcon =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_certification_tag)
        friendedIcon = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_friended_tag)
        nobleIcon = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_noble_tag)
        guardianIcon = rootView?.findViewById(R.id.live_model_setting_dress_up_setting_guardian_tag)
        nobleBackground =
            rootView?.findViewById(R.id.live_model_setting_dress_up_setting_noble_info_bg)

        // The listeners only forward to onSaveClick and onCloseClick, so changes to button
        // behaviour belong in those methods.
        saveButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSaveClick(v)
            }

        })
        closeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onCloseClick(v)
            }

        })
    }

    /**
     * Both requests are fired without waiting for each other and may complete in either order.
     */
    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.log(TAG, "onCreate")
        requestCardData()
        requestUserInfo()
    }

    /**
     * Stops both SVGA players after the base teardown; an exception from the player is logged and
     * swallowed so destruction carries on.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            levelHeadSvga?.stopAnimation(true)
            nobleHeadWearSvga?.stopAnimation(true)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * 保存卡片设置
     */
    fun onSaveClick(view: View?) {
        saveCardSetting()
    }

    /**
     * Closes without saving, so any card picked since the last save is dropped.
     */
    fun onCloseClick(view: View?) {
        activity?.finish()
    }

    /**
     * Sends cardId as a string; only the response's state and msg are read, never its body.
     */
    private fun saveCardSetting() {
        LogUtil.log(TAG, "saveCardSetting")
        ApiClient.getInstance().orCreateApiService
            .saveLiveCardSetting(cardId.toString())
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<String?>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onNext(t: BaseResponse<String?>) {
                    LogUtil.log(TAG, "saveCardSetting,onNext,t=$t")
                    // State 200 counts as success: the server message, or a default text, is
                    // toasted and the screen closes. Any other state keeps the screen open so the
                    // user can try again.
                    if (t.state == 200) {
                        ToastUtils2.showShortToast(t.msg ?: "设置成功")
                        activity?.finish()
                    } else {
                        ToastUtils2.showShortToast(t.msg ?: "网络错误，请稍后再试")
                    }
                }

                // A transport error only shows the generic toast; the screen stays open with the
                // current selection intact.
                override fun onError(e: Throwable) {
                    LogUtil.log(TAG, "saveCardSetting,onError,error=" + e.message)
                    ToastUtils2.showShortToast("网络错误，请稍后再试")
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Unlike saving, every failure path here closes the screen: a non-200 state, a 200 with null
     * data, or a transport error. The screen therefore never stays open without a card list.
     */
    private fun requestCardData() {
        LogUtil.log(TAG, "getCardData")
        ApiClient.getInstance().orCreateApiService
            .getLiveCardSetting()
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LiveCardSettingData?>> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onNext(t: BaseResponse<LiveCardSettingData?>) {
                    LogUtil.log(TAG, "getData,onNext,data=$t")
                    if (t.state == 200) {
                        val data = t.data
                        // A 200 response with no data is handled the same way as a failed state.
                        if (data == null) {
                            ToastUtils2.showShortToast(t.msg ?: "网络错误，请稍后再试")
                            activity?.finish()
                            return
                        }
                        showCardData(data)
                    } else {
                        ToastUtils2.showShortToast(t.msg ?: "网络错误，请稍后再试")
                        activity?.finish()
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtil.log(TAG, "getData,onError,error=" + e.message)
                    LogUtil.e(e)
                    ToastUtils2.showShortToast("网络错误，请稍后再试")
                    activity?.finish()
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Loads the current user's profile for the "live" context. Errors are only logged, so the
     * preview keeps whatever the layout showed and the screen stays open.
     */
    private fun requestUserInfo() {
        LogUtil.log(TAG, "getUserInfoData")
        ServerHandler.fetchColorUserInfo(
            ServerHandler.getCurrentUserId().toString(),
            "live",
            false,
            null
        ).subscribe(object : Observer<ColorUserInfo> {
            override fun onSubscribe(d: Disposable) {
                LogUtil.log(TAG, "getUserInfoData,onSubscribe")
                addSubscribe(d)
            }

            // Each emitted profile repaints the whole preview through showUserInfoData.
            override fun onNext(userInfo: ColorUserInfo) {
                LogUtil.log(TAG, "getUserInfoData,onSubscribe,onNext,userInfo = $userInfo")
                showUserInfoData(userInfo)
            }

            override fun onError(e: Throwable) {
                LogUtil.e(e)
                LogUtil.log(TAG, ",getUserInfoData,onError.error = " + e.message)
            }

            override fun onComplete() {
                LogUtil.log(TAG, "getUserInfoData,onComplete")
            }
        })
    }


    /**
     * Marks the selected card, seeds cardId and installs a fresh horizontal adapter; each call
     * replaces the previous adapter and layout manager.
     */
    private fun showCardData(data: LiveCardSettingData) {
        LogUtil.log(TAG, "showData,data=$data")
        // Skips all UI work when isActivityDestroyed reports the activity as gone, since the
        // response can arrive after the screen has closed.
        if (isActivityDestroyed(activity)) {
            return
        }
        val currentCardId = data.card_id
        // cardId takes card_id even when no card in the list has that id; in that case nothing is
        // marked selected, but a save still sends card_id.
        cardId = currentCardId
        val cardList = data.card_list
        cardList?.forEach {
            // For example, with card_id 3 and cards 1, 3 and 5, only card 3 gets select = true and
            // the other two are set to false.
            it.select = it.id == currentCardId
        }
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        cardRecyclerView?.layoutManager = layoutManager
        // Tap callback: updates cardId and swaps the preview's head effect and headwear to the
        // tapped card's assets. A value starting with "svga" goes to the SVGA view; anything else,
        // including null, goes to the plain ImageView.
        val liveDressUpSettingAdapter = LiveDressUpSettingAdapter(activity) { card ->
            if (isActivityDestroyed(activity)) {
                // Taps that arrive after the activity is gone change neither cardId nor the views.
                return@LiveDressUpSettingAdapter
            }
            cardId = card.id
            if (card.head != null && card.head.startsWith("svga")) {
                levelHeadSvga?.visibility = View.VISIBLE
                levelHeadImage?.visibility = View.GONE
                try {
                    // stopAnimation(true) is called on the SVGA view before a new file is shown. It sits in a
                    // try so an exception is only logged and the new file still loads.
                    levelHeadSvga?.stopAnimation(true)
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
                // The full value, prefix included, is passed to showSvga.
                SvgaUtil.showSvga(card.head, levelHeadSvga, null)
            } else {
                levelHeadSvga?.visibility = View.GONE
                levelHeadImage?.visibility = View.VISIBLE
                levelHeadImage?.let {
                    ImageLoader.loadImageSimple(activity, card.head, it)
                }
            }
            // Same svga-or-image switch for the headwear. Unlike showUserInfoData, a null or empty
            // value here still shows the ImageView instead of hiding both views.
            if (card.head_wear != null && card.head_wear.startsWith("svga")) {
                nobleHeadWearSvga?.visibility = View.VISIBLE
                nobleHeadWearImage?.visibility = View.GONE
                try {
                    nobleHeadWearSvga?.stopAnimation(true)
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
                SvgaUtil.showSvga(card.head_wear, nobleHeadWearSvga, null)
            } else {
                nobleHeadWearSvga?.visibility = View.GONE
                nobleHeadWearImage?.visibility = View.VISIBLE
                nobleHeadWearImage?.let {
                    ImageLoader.loadImageSimple(activity, card.head_wear, it)
                }
            }
        }
        // The cards are copied into a mutable list for the adapter; a null card_list passes null
        // through.
        liveDressUpSettingAdapter.setNewInstance(cardList?.toMutableList())
        cardRecyclerView?.adapter = liveDressUpSettingAdapter
    }

    /**
     * Fills the profile preview from the user info; each badge and optional block is shown only
     * when its source value is present, and hidden otherwise.
     */
    private fun showUserInfoData(userInfo: ColorUserInfo) {
        LogUtil.log(TAG, "showUserInfoData,userInfo=$userInfo")
        if (isActivityDestroyed(activity)) {
            return
        }
        val startColor = userInfo.noble_start_color
        val endColor = userInfo.noble_end_color
        // The gradient is applied only when both colours are non-empty; otherwise nobleBackground
        // keeps its existing background.
        if (ValidationUtils.isStringNotEmpty(startColor) && ValidationUtils.isStringNotEmpty(
                endColor
            )
        ) {
            // Top-to-bottom gradient from the start colour to the end colour, with 8 dp corners
            // converted to pixels.
            val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                    Color.parseColor(startColor), Color.parseColor(endColor)
                )
            )
            gradientDrawable.cornerRadius = AppUtil.dp2px(8f).toFloat()
            nobleBackground?.background = gradientDrawable
        }


        //贵族头饰
        if (ValidationUtils.isStringNotEmpty(userInfo.noble_head_wear)) {
            // An empty or missing headwear hides both the SVGA and image views, which differs from
            // the card tap path.
            if (userInfo.noble_head_wear != null && userInfo.noble_head_wear!!.startsWith("svga")) {
                nobleHeadWearSvga?.visibility = View.VISIBLE
                nobleHeadWearImage?.visibility = View.GONE
                SvgaUtil.showSvga(userInfo.noble_head_wear!!, nobleHeadWearSvga, null)
            } else {
                nobleHeadWearSvga?.visibility = View.GONE
                nobleHeadWearImage?.visibility = View.VISIBLE
                nobleHeadWearImage?.let {
                    ImageLoader.loadImageSimple(activity, userInfo.noble_head_wear, it)
                }
            }
        } else {
            nobleHeadWearSvga?.visibility = View.GONE
            nobleHeadWearImage?.visibility = View.GONE
        }


        //头像
        avatarImage?.let {
            ImageLoader.loadImageSimple(activity, userInfo.icon_url, it)
        }

        //头像特效
        if (ValidationUtils.isStringNotEmpty(userInfo.level_head_img_url)) {
            // Same rule for the head effect: an "svga" prefix plays an animation, other non-empty
            // values load as an image, and an empty value hides both views.
            if (userInfo.level_head_img_url != null && userInfo.level_head_img_url!!.startsWith("svga")) {
                levelHeadSvga?.visibility = View.VISIBLE
                levelHeadImage?.visibility = View.GONE
                SvgaUtil.showSvga(userInfo.level_head_img_url!!, levelHeadSvga, null)
            } else {
                levelHeadSvga?.visibility = View.GONE
                levelHeadImage?.visibility = View.VISIBLE
                levelHeadImage?.let {
                    ImageLoader.loadImageSimple(activity, userInfo.level_head_img_url, it)
                }
            }
        } else {
            levelHeadSvga?.visibility = View.GONE
            levelHeadImage?.visibility = View.GONE
        }
        // The week-user block appears whenever week_user_info exists; its avatar and pendant URLs
        // are passed through even if they are null.
        if (userInfo.week_user_info != null) {
            weekUserLayout?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(
                activity,
                userInfo.week_user_info?.icon_url,
                weekUserAvatar
            )
            ImageLoader.loadImageSimple(
                activity,
                userInfo.week_user_info?.pendant_url,
                weekUserPendant
            )
        } else {
            weekUserLayout?.visibility = View.GONE
        }
        val topGuardian = userInfo.top_guardian
        // The guardian block is shown only when top_guardian and its user_info are both present; a
        // guardian without user_info hides the layout.
        if (topGuardian?.user_info != null) {
            topGuardianLayout?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(
                activity,
                topGuardian.user_info?.icon_url,
                topGuardianAvatar
            )
            ImageLoader.loadImageSimple(
                activity,
                topGuardian.user_guardian_icon,
                topGuardianBadge
            )
        } else {
            topGuardianLayout?.visibility = View.GONE
        }
        //姓名
        nameText?.text = userInfo.name
        //id
        idText?.text = "ID " + userInfo.id
        //城市
        locationText?.text = userInfo.location
        // Name, location and signature are set as given, with no empty-value fallback, unlike the
        // score fields below.
        signatureText?.text = userInfo.signature
        //粉丝数
        followersText?.text = NumberFormatUtil.format(userInfo.followers_count)
        //关注数
        followingsText?.text = NumberFormatUtil.format(userInfo.followings_count)
        //接收热度值
        if (ValidationUtils.isStringNotEmpty(userInfo.accept_score_res)) {
            // Scores arrive as preformatted strings; an empty or missing value shows "0" instead.
            acceptScoreText?.text = userInfo.accept_score_res
        } else {
            acceptScoreText?.text = "0"
        }
        //赠送热度值
        if (ValidationUtils.isStringNotEmpty(userInfo.giving_score_res)) {
            givingScoreText?.text = userInfo.giving_score_res
        } else {
            givingScoreText?.text = "0"
        }

        //财富等级图片
        wealthLevelIcon?.let {
            ImageLoader.loadImageSimple(
                activity,
                userInfo.wealth_level_icon_live, it
            )
        }


        //认证
        if (ValidationUtils.isStringNotEmpty(userInfo.certifcation_icon)) {
            // The certification, friended, noble and guardian badges all follow one rule: VISIBLE
            // and loaded when the URL is non-empty, GONE otherwise.
            certificationIcon?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(
                activity,
                userInfo.certifcation_icon, certificationIcon
            )
        } else {
            certificationIcon?.visibility = View.GONE
        }
        //亲密徽章
        if (ValidationUtils.isStringNotEmpty(userInfo.friended_url)) {
            friendedIcon?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(activity, userInfo.friended_url, friendedIcon)
        } else {
            friendedIcon?.visibility = View.GONE
        }

        //贵族徽章
        if (ValidationUtils.isStringNotEmpty(userInfo.noble_url)) {
            nobleIcon?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(activity, userInfo.noble_url, nobleIcon)
        } else {
            nobleIcon?.visibility = View.GONE
        }
        //守护徽章
        if (ValidationUtils.isStringNotEmpty(userInfo.guardian_url)) {
            guardianIcon?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(activity, userInfo.guardian_url, guardianIcon)
        } else {
            guardianIcon?.visibility = View.GONE
        }
        // 主播等级
        val hostLevel = userInfo.host_level
        // The label is "Lv" followed by the level, so level 45 shows "Lv45".
        hostLevelText?.text = "Lv$hostLevel"
        // Tiers step every ten levels from 12: 0–11 e, 12–21 d, 22–31 c, 32–41 b, 42–51 a, 52–61
        // aa, 62 and above aaa. For example, level 45 fails the 62 and 52 checks, passes 42 and
        // gets the a badge. A negative level matches no branch and leaves the badge as it was.
        if (hostLevel >= 62) {
            levelBadgeView?.setBackgroundResource(R.drawable.bg_levelbadge_aaa)
            levelBadgeIcon?.setImageResource(R.drawable.host_aaa)
        } else if (hostLevel >= 52) {
            levelBadgeView?.setBackgroundResource(R.drawable.bg_levelbadge_aa)
            levelBadgeIcon?.setImageResource(R.drawable.host_aa)
        } else if (hostLevel >= 42) {
            levelBadgeView?.setBackgroundResource(R.drawable.bg_levelbadge_a)
            levelBadgeIcon?.setImageResource(R.drawable.host_a)
        } else if (hostLevel >= 32) {
            levelBadgeView?.setBackgroundResource(R.drawable.bg_levelbadge_b)
            levelBadgeIcon?.setImageResource(R.drawable.host_b)
        } else if (hostLevel >= 22) {
            levelBadgeView?.setBackgroundResource(R.drawable.bg_levelbadge_c)
            levelBadgeIcon?.setImageResource(R.drawable.host_c)
        } else if (hostLevel >= 12) {
            levelBadgeView?.setBackgroundResource(R.drawable.bg_levelbadge_d)
            levelBadgeIcon?.setImageResource(R.drawable.host_d)
        } else if (hostLevel >= 0) {
            levelBadgeView?.setBackgroundResource(R.drawable.bg_levelbadge_e)
            levelBadgeIcon?.setImageResource(R.drawable.host_e)
        }
    }
}
