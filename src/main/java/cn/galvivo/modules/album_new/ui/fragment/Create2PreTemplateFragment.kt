/*
 * Shows one pre-made creation template as a page, with its demo video playing in a QuanPlayer
 * beside title, author, tag, collect and share controls. onViewCreated reads the template from the
 * shared beanMap by uuid and position. Once the page is both created and visible, bindTemplateData
 * fills the views and starts playback. For types 0 to 2 the use button starts a DownloadPresenter
 * download, and its progress returns as messages to downloadHandler. On success,
 * requestStorageAndProceed asks for storage permission, fills the matching singleton manager and
 * opens a media selector. eventBean is filled at bind time and feeds every later analytics event
 * and selector parameter.
 */
package cn.galvivo.modules.album_new.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.VideoMakeEventBean
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.evvivo.ui.playerview.JZMediaExo
import cn.galvivo.modules.album_new.model.bean.Create2PreTemplateBean
import cn.galvivo.modules.album_new.model.bean.CreatePreTemplateBean
import cn.galvivo.modules.album_new.model.bean.DownloadBean
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance
import cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse
import cn.galvivo.modules.album_new.presenter.DownloadPresenter
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity
import cn.galvivo.modules.main.model.bean.AddUsageBody
import cn.galvivo.modules.main.model.bean.CollectionCollectBean
import cn.galvivo.modules.main.model.bean.CollectionCollectBody
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.modules.main.ui.views.QuanPlayer
import cn.galvivo.modules.short_film.activity.NewPhotoAndVideoSelectActivity2
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.net.ServerApi
import cn.galvivo.net.ServerHandler
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.ui.activity.CommonShareActivity
import cn.galvivo.ui.handler.DraftHandler
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.DialogUtils
import cn.galvivo.util.FilePathUtil
import cn.galvivo.util.FoldScreenUtils
import cn.galvivo.util.PinyinUtils
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import api.ApiClient
import app.draft.TemplateLoader
import app.richtext.AudioConverter
import app.stat.DataStatUtil
import app.util2.ImageLoader
import app.util2.LogUtils2
import app.util2.StringUtil
import cn.galvivo.util.ToastUtils2
import pelsario.ShortFilmJsonLoader

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Implements QuanPlayer.AutoCompleteListener so the player can report the end of playback and the
 * page can restart it.
 */
class Create2PreTemplateFragment : BaseFragment(), QuanPlayer.AutoCompleteListener {
  private var rootLayout: ConstraintLayout? = null
  private var titleView: TextView? = null
  private var descView: TextView? = null
  private var usageView: TextView? = null
  private var preTemplate: CreatePreTemplateBean? = null
  private var useButton: TextView? = null
  private var shareCountView: TextView? = null
  private var userAvatar: RoundRectImageView? = null
  private var collectIcon: ImageView? = null
  private var shareIcon: ImageView? = null
  private var videoInfo: PreTemplateListResponse.VideoBean? = null
  private var player: QuanPlayer? = null
  private var coverImage: ImageView? = null
  /**
   * Reused on every phone-layout resize; it is cloned from rootLayout each time, so the
   * constraints already in the layout are kept.
   */
  private val constraintSet = ConstraintSet()

  private var shareLayout: RelativeLayout? = null
  private var downloadLayout: RelativeLayout? = null
  private var progressBar: ProgressBar? = null
  private var progressText: TextView? = null
  private var tagText: TextView? = null
  private var tagTextAlt: TextView? = null
  private var tagIcon: ImageView? = null
  private var tagLayout: RelativeLayout? = null
  /**
   * Receives download progress from DownloadPresenter; it is created in initDownloadHandler before
   * the presenter is built and cleared in onDestroy.
   */
  private var downloadHandler: Handler? = null

  private var playIcon: ImageView? = null
  /**
   * Chooses the template kind: 0, 1 and 2 match the constants below, 3 and 4 go through the
   * permission step to the route, and 5 jumps to the route directly; the default -1 matches no
   * branch.
   */
  private var type: Int = -1
  private var position: Int = 0
  private var uuid: String = ""
  /**
   * True once bindTemplateData has run for the current view; the visibility and resume handlers
   * read it to know that playback was set up.
   */
  private var dataLoaded = false
  /**
   * Mirrors the last setUserVisibleHint value; requestStorageAndProceed does nothing while it is
   * false.
   */
  private var visibleToUser = false
  private var place: String = ""
  /**
   * Becomes true at the first visible hint and is never reset, so from then on every hide releases
   * the media interface.
   */
  private var hasBeenVisible = false
  private val albumType = 0
  private val videoType = 1
  private val mattingType = 2
  private var presenter: DownloadPresenter? = null
  private var followIcon: ImageView? = null
  /**
   * Analytics payload filled by bindTemplateData; later events and the selector builders read from
   * it, so they carry whatever the last bind set.
   */
  private val eventBean = VideoMakeEventBean()
  private val templateEventKey = "creation_template"
  private val eventKind = "creation"
  private var playArea: View? = null

  companion object {
    /**
     * Shared by all instances and only read in this class; each entry holds a demo_list that pages
     * index by their position argument.
     */
    val beanMap = HashMap<String, Create2PreTemplateBean>()
  }

  /**
   * Sizes the player for tall videos (height/width above 4/3) while keeping the video's ratio. On
   * a foldable activity the width is half the screen: a 2200 px screen and a 720x1280 video give
   * 1100 x 1955. Otherwise the full screen width is used, so 1080 px gives 1080 x 1920. Both cases
   * set the display type through a static call on Jzvd, not on this player.
   */
  private fun adjustPlayerHeightPad(videoWidth: Int, videoHeight: Int) {
    if (player == null) return
    if (activity?.let { FoldScreenUtils.isFoldableActivity(it) } == true) {
      val layoutParams: ViewGroup.LayoutParams = player?.layoutParams!!
      layoutParams.width = ScreenUtils.getScreenWidth() / 2
      layoutParams.height = ((1.0 * layoutParams.width * videoHeight / videoWidth).toInt())
      player?.layoutParams = layoutParams
      Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT)
      return
    }
    val layoutParams: ViewGroup.LayoutParams = player?.layoutParams!!
    layoutParams.width = AppUtil.getScreenWidth(context)
    layoutParams.height = ((1.0 * layoutParams.width * videoHeight / videoWidth).toInt())
    player?.layoutParams = layoutParams
    Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Only devices with fold support rebind, so the player is resized for the new screen width.
    // Note that this restarts playback through playVideo. Hidden pages rebind when next shown.
    if (FoldScreenUtils.foldFeatureSupported && visibleToUser) {
      bindTemplateData()
    } else if (FoldScreenUtils.foldFeatureSupported) {
      dataLoaded = false
    }
  }

  /**
   * Reports one use of this demo, sending id 0 when no template is loaded. AddUsageObserver
   * ignores both success and error, so a failed report goes unnoticed.
   */
  @SuppressLint("AutoDispose")
  private fun addUsage() {
    var body = AddUsageBody(preTemplate?.demo_id ?: 0)
    val apiClient = ApiClient.getInstance()
    val apiService = apiClient.orCreateApiService
    apiService.addCreationUsage(body)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(AddUsageObserver())
  }

  /**
   * Guests are sent to the login screen instead. For logged-in users the icon changes only from
   * the server's reply: status 1 shows the selected drawable and any other status the normal one.
   * A non-200 state leaves the icon as it was, and a request error shows a toast.
   */
  @SuppressLint("AutoDispose")
  private fun toggleCollect() {
    if (!ServerHandler.isLoggedIn()) {
      DefaultWechatLoginActivity.showActivity(context, "share", false)
    } else {
      val MyObserver = object : SingleObserver<BaseResponse<CollectionCollectBean>> {
        override fun onSuccess(t: BaseResponse<CollectionCollectBean>) {
          if (t != null && t.state == 200 && t?.data != null) {
            LogUtils2.logWithTag("Create2PreTemplateFragment", "creationCollectionCollect, t.data.status = ${t?.data?.status}")
            val drawable: Drawable? =
                if (t?.data?.status == 1) {
                  (ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.evvivo_creation_voice_collect_s))
                } else {
                  (ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.evvivo_creation_voice_collect_n))
                }
            collectIcon?.setImageDrawable(drawable)
          }
        }

        override fun onError(e: Throwable) {
          ToastUtils2.showToast(MyApplication.getToString(R.string.fail_to_get_feed_from_server))
        }

        override fun onSubscribe(d: Disposable) {
        }
      }
      val body = CollectionCollectBody(preTemplate?.demo_id.toString())
      val apiClient = ApiClient.getInstance()
      val apiService = apiClient.orCreateApiService
      apiService.collectCreation(body)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(MyObserver)
    }
  }

  /**
   * Guests are sent to login. Logged-in users open CommonShareActivity with the demo id, the
   * creation kind and the template place key, but only while the fragment has a context.
   */
  private fun shareTemplate() {
    if (!ServerHandler.isLoggedIn()) {
      DefaultWechatLoginActivity.showActivity(context, "share", false)
    } else {
      val requestShareBody = RequestShareBody()
      requestShareBody.id = preTemplate?.demo_id.toString()
      requestShareBody.kind = eventKind
      requestShareBody.place = templateEventKey
      context?.run {
        CommonShareActivity.start(this, requestShareBody)
      }
    }
  }

  /**
   * When AppUtil.afterLogin returns false nothing else happens; otherwise a progress dialog stays
   * up until FollowUserTask dismisses it.
   */
  private fun followUser(user: PreTemplateListResponse.User) {
    if (!AppUtil.afterLogin(context)) {
      return
    }
    val dialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.submit))
    FollowUserTask(user, dialog, this).execute()
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    visibleToUser = isVisibleToUser
    if (isVisibleToUser) {
      hasBeenVisible = true
    }
    // Binds only once per view. dataLoaded is set at the start of bindTemplateData and cleared in
    // onDestroyView, so a recreated view binds again. If the title is empty, no template was found
    // in beanMap and nothing is bound.
    if (isVisibleToUser && StringUtil.isNotEmpty(preTemplate?.title) && !dataLoaded) {
      bindTemplateData()
    } else if (!isVisibleToUser && (player?.mediaInterface?.isPlaying == true)) {
      player?.mediaInterface?.pause()
    } else if (isVisibleToUser && dataLoaded) {
      // Returning to a page that already bound resumes through the start button, the same way
      // onAutoComplete restarts playback.
      player?.startButton?.performClick()
      playIcon?.visibility = View.GONE
    }
    // This runs after the branches above, so a hidden page is paused first and then released.
    if (!isVisibleToUser && hasBeenVisible) {
      player?.mediaInterface?.release()
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_creation_template_page, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    useButton = view.findViewById(R.id.tv_use_it)
    downloadLayout = view.findViewById(R.id.download_way2)
    shareLayout = view.findViewById(R.id.share_way_2)
    shareIcon = view.findViewById(R.id.share_way_2_icon)
    collectIcon = view.findViewById(R.id.collection_icon)
    playArea = view.findViewById(R.id.play_area)
    player = view.findViewById(R.id.video_player)
    playIcon = view.findViewById(R.id.play_icon)
    progressBar = view.findViewById(R.id.progress_bar)
    progressText = view.findViewById(R.id.progress_text_view)
    titleView = view.findViewById(R.id.tv_title)
    descView = view.findViewById(R.id.tv_desc)
    usageView = view.findViewById(R.id.rl_collection_1)
    shareCountView = view.findViewById(R.id.tv_share_count)
    userAvatar = view.findViewById(R.id.iv_avatar)
    followIcon = view.findViewById(R.id.follow_icon)
    tagText = view.findViewById(R.id.tv_hot_release)
    tagLayout = view.findViewById(R.id.tag_layout)
    tagTextAlt = view.findViewById(R.id.tv_hot_release_tag)
    tagIcon = view.findViewById(R.id.iv_tag_icon)
    coverImage = view.findViewById(R.id.iv_bg)
    rootLayout = view.findViewById(R.id.item_root)
    // Arguments are read before any bind, since bindTemplateData and the event payload use type
    // and place.
    this.arguments?.run {
      type = getInt("type", -1)
      place = getString("place", "")
      uuid = getString("uuid", "")
      position = getInt("position", 0)
      // The template comes from the shared beanMap, keyed by uuid, with position as the index
      // into demo_list. A missing uuid, a null list or an out-of-range position leaves preTemplate
      // null, and bindTemplateData then returns early.
      if (StringUtil.isNotEmpty(uuid) && !beanMap.isEmpty()) {
        val t = beanMap.get(uuid)
        var list = t
        preTemplate =
            if (list != null && list.demo_list != null && position < list.demo_list.size) {
              list.demo_list[position]
            } else {
              null
            }
      }
    }
    // Order matters here: the handler must exist before it is handed to the presenter, and
    // listeners are attached before binding.
    bindClickListeners()
    initDownloadHandler()
    presenter = DownloadPresenter()
    presenter?.handler = (downloadHandler)
    // The visible hint can arrive before the view exists, when preTemplate is still null and no
    // bind happened; this binds the page now.
    if (visibleToUser && !dataLoaded) {
      bindTemplateData()
    }
  }

  private fun bindTemplateData() {
    // This is set before the null check, so a page with no template also counts as loaded.
    dataLoaded = true
    val preTemplate = this.preTemplate ?: return
    eventBean.apply {
      place = this@Create2PreTemplateFragment.place
      theme_demo_id = preTemplate.demo_id.toString()
      classify_name = preTemplate.classify_name
      theme_name = preTemplate.theme_name
      template_name = preTemplate.title
      LogUtils2.logWithTag("Create2PreTemplateFragment", classify_name)
      LogUtils2.logWithTag("Create2PreTemplateFragment", theme_name)
    }
    // Each type takes its template id and vip flag from a different part of the template: table
    // for album, head for video and background for matting. Other types leave these fields
    // unchanged.
    if (type == albumType) {
      eventBean.apply {
        video_type = "album"
        template_id = preTemplate.table.template_id.toString()
        template_vip = if (preTemplate.table.vip_only) 1 else 0
      }
    } else if (type == videoType) {
      eventBean.apply {
        video_type = "video"
        template_id = preTemplate.head.template_id
        template_vip = if (preTemplate.head.vip_only) 1 else 0
      }
    } else if (type == mattingType) {
      eventBean.apply {
        video_type = "matting"
        template_id = preTemplate.background.template_id
        template_vip = if (preTemplate.background.vip_only) 1 else 0
      }
    }
    eventBean.apply {
      demo_video_id = preTemplate.video_info.id.toString()
      author_id = preTemplate.video_info.author_id.toString()
    }
    // The exposure event is sent on every bind, so a rebind after a fold change or a recreated
    // view sends it again.
    DataStatUtil.onDataFinderVideoMakeEvent(
        "demo_exp",
        eventBean,
    )
    titleView?.text = (preTemplate.title)
    descView?.text = (preTemplate.desc)
    usageView?.text = "使用量：${preTemplate.usage_amount}"
    useButton?.text = (preTemplate.button_text)
    videoInfo = preTemplate.video_info
    shareCountView?.text = preTemplate.share_amount.toString()
    // Without an avatar URL, both the avatar and the follow icon are hidden. A follow_state above
    // 0 hides the follow icon; a state of 0 or a missing state shows it with a click handler.
    if (StringUtil.isNotEmpty(preTemplate.video_info?.user?.icon_url)) {
      userAvatar?.visibility = View.VISIBLE
      ImageLoader.loadImageSimple(context, preTemplate.video_info?.user?.icon_url, userAvatar)
      val followState = preTemplate.video_info?.user?.follow_state ?: 0
      if (followState > 0) {
        followIcon?.visibility = View.GONE
      } else {
        followIcon?.visibility = View.VISIBLE
        followIcon?.setOnClickListener { view -> onFollowClick(view) }
      }
    } else {
      userAvatar?.visibility = View.GONE
      followIcon?.visibility = View.GONE
    }
    // The avatar click handler is set whether or not the avatar is shown; it opens the author's
    // route.
    userAvatar?.setOnClickListener { view ->
      onUserClick(view)
    }
    // collect_status 1 picks the selected drawable, the same value toggleCollect reads from the
    // server reply.
    if (preTemplate.collect_status == 1) {
      val drawable: Drawable? = (ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.evvivo_creation_voice_collect_s))
      collectIcon?.setImageDrawable(drawable)
    } else {
      val drawable: Drawable? = (ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.evvivo_creation_voice_collect_n))
      collectIcon?.setImageDrawable(drawable)
    }
    // playVideo reads videoInfo, so videoInfo must be assigned above before this call.
    playVideo()
    player?.hideBottomProgressBar(true)
    // With an empty tag_name the tag views are left as they were. A tag icon URL shows the icon
    // layout, 108 dp wide for a three-character name and 92 dp otherwise. Without an icon URL,
    // only the plain text tag shows.
    if (StringUtil.isNotEmpty(preTemplate.tag_name)) {
      if (StringUtil.isNotEmpty(preTemplate.tag_url)) {
        tagText?.text = (preTemplate.tag_name)
        tagLayout?.visibility = (View.VISIBLE)
        tagTextAlt?.visibility = (View.GONE)
        ImageLoader.loadImageSimple(context, preTemplate.tag_url, tagIcon)
        val layoutParams = tagLayout?.layoutParams
        if ((preTemplate.tag_name?.length ?: 0) == 3) {
          layoutParams?.width = AppUtil.dp2px(108f)
        } else {
          layoutParams?.width = AppUtil.dp2px(92f)
        }
        tagLayout?.layoutParams = layoutParams
      } else {
        tagTextAlt?.text = preTemplate.tag_name
        tagLayout?.visibility = View.GONE
        tagTextAlt?.visibility = View.VISIBLE
      }
    }
  }


  /**
   * Missing dimensions fall back to 720x1280. The height/width ratio then picks the layout.
   * 720x1280 gives 1.78, which is above 4/3, so the tall path is used. A 1280x720 video gives 0.56
   * and uses the phone path, which also pins the player to the root's bottom.
   */
  private fun playVideo() {
    val video = videoInfo ?: return
    val videoWidth = if (video.mp4_width == 0) 720 else video.mp4_width
    val videoHeight = if (video.mp4_height == 0) 1280 else video.mp4_height
    var ratio = videoHeight.toDouble() / videoWidth
    if (ratio > (4.0 / 3)) {
      adjustPlayerHeightPad(videoWidth, videoHeight)
    } else {
      adjustPlayerHeightPhone(videoWidth, videoHeight)
    }
    // The blurred logo fills coverImage behind the player, while the unblurred logo is set as the
    // player's poster.
    ImageLoader.loadBlurredImageWithRadius(context, videoInfo?.logo_url, R.drawable.no_cache, 25, 10, coverImage)
    player?.setPlaceAndVideoId(place, videoInfo?.id ?: 0)
    player?.setUp(JZDataSource(videoInfo?.mp4_url), Jzvd.SCREEN_NORMAL, JZMediaExo::class.java)
    ImageLoader.loadImageSimple(context, videoInfo?.logo_url, player?.posterImageView)
    player?.posterImageView?.setScaleType(ImageView.ScaleType.CENTER_CROP)
    player?.setSlideId(videoInfo?.id?.toString() ?: "")
    // Playback starts at once. The auto-complete listener is attached afterwards, and
    // onAutoComplete restarts the video when it ends.
    player?.startVideo()
    playIcon?.visibility = View.GONE
    player?.visibility = View.VISIBLE
    player?.setAutoCompleteListener(this)
  }

  /**
   * Clicking the start button after completion plays the same video again, so the demo loops.
   */
  override fun onAutoComplete() {
    player?.startButton?.performClick()
    playIcon?.visibility = View.GONE
  }

  /**
   * Follows the template's own route; nothing happens without a template.
   */
  private fun jumpToRoute() {
    this.preTemplate?.run {
      UnifyJumpHandler.INS.jump(context, this.route, false)
    }
  }

  /**
   * This is the last step before opening an editor. It runs from the download-success message,
   * from the retry layout and from the use button for types 3 and 4, and it returns at once on a
   * hidden page. Usage is reported before the permission prompt, so each call that passes the
   * visibility check reports one use, whatever the user answers.
   */
  private fun requestStorageAndProceed() {
    if (!visibleToUser) {
      return
    }
    addUsage()
    val permissions = ArrayList<PermissionBean>()
    permissions.add(
      PermissionBean(
        "STORAGE",
        requireContext().getString(R.string.permission_tip_title_storage),
        requireContext().getString(R.string.permission_tip_content_storage)
      )
    )
    PermissionHelper.request(requireContext(), permissions, object : PermissionHelper.PermissionCallback {
      // Dispatches on type to fill the matching manager and open a selector; types 3 and 4 only
      // follow the route.
      override fun onGranted(granted: MutableList<String>) {
        if (type == albumType) {
          prepareAlbumSelect()
        } else if (type == videoType) {
          prepareShortFilm()
        } else if (type == mattingType) {
          prepareSplitBodySelect()
        } else if (type == 4 || type == 3) {
          jumpToRoute()
        }
      }

      override fun onDenied(deniedForever: List<String>, denied: List<String>) {
        // A dialog appears only when this SDK level's storage permission is denied permanently:
        // read external storage before Android 13, read media images from 13 on. An ordinary
        // denial does nothing, and the user can try again.
        if (deniedForever.contains(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_EXTERNAL_STORAGE else Manifest.permission.READ_MEDIA_IMAGES)) {
          DialogUtils.showTipDialog(this@Create2PreTemplateFragment.context, "请在设置中开启存储权限")
        }
      }
    })
  }

  /**
   * Downloads the album table together with its audios and mv; progress and completion arrive at
   * downloadHandler.
   */
  private fun openAlbumTemplate() {
    preTemplate?.run {
      presenter?.downloadTemplateWithMusic(
        this.table,
        this.audios,
        this.mv
      )
    }
  }

  private fun openMattingTemplate() {
    preTemplate?.run {
      presenter?.downloadSplitBackgroundWithMusic(
        background,
        this.audios,
        this.mv
      )
    }
  }

  /**
   * A photo with a non-empty config_path selects the download that also takes that photo and a
   * default ProgressRange; otherwise only head, audios and mv are downloaded.
   */
  private fun openVideoTemplate() {
    preTemplate?.run {
      if (this.photo != null && !TextUtils.isEmpty(this.photo?.config_path)) {
        (presenter)?.downloadShortFilmMusicTask(
          this.head,
          this.audios,
          this.mv,
          this.photo,
          DownloadPresenter.ProgressRange(),
        )

        return
      }
      presenter?.downloadShortFilmWithMusic(this.head, this.audios, this.mv)
    }
  }

  /**
   * Clears the draft and the media singleton, then loads the template into the singleton before
   * opening the album selector.
   */
  private fun prepareAlbumSelect() {
    DraftHandler.INS.clearDraft()
    MediaSingleInstance.INSTANCE.clearCache()

    MediaSingleInstance.INSTANCE.isToNewAlbum = true
    MediaSingleInstance.INSTANCE.place = "add"
    MediaSingleInstance.INSTANCE.templateKey = "studiotemplate" + preTemplate?.table?.template_id + preTemplate?.table?.code
    MediaSingleInstance.INSTANCE.templateCouldCode = preTemplate?.table?.cloud_code
    MediaSingleInstance.INSTANCE.template_data = preTemplate?.table
    MediaSingleInstance.INSTANCE.templateId = preTemplate?.table?.template_id.toString()
    MediaSingleInstance.INSTANCE.configPath = preTemplate?.table?.config_path

    // With more than one audio, the whole list is loaded. With exactly one, the mv data is loaded
    // when an mv exists and the audio has lyrics, and the single track otherwise. With no audios
    // and no music in the singleton, the table's own mv or audio is used and useTemplateInnerMv is
    // set to true. An empty but non-null audio list matches none of these branches.
    if (preTemplate?.audios != null && (preTemplate?.audios?.size ?: 0) > 1) {
      TemplateLoader.setMusicList(preTemplate?.audios)
      MediaSingleInstance.INSTANCE.useTemplateInnerMv = false
      MediaSingleInstance.INSTANCE.videoOpen = false
    } else if (preTemplate?.audios != null && preTemplate?.audios?.size == 1) {
      val audio = preTemplate?.audios!![0]
      if (preTemplate?.mv != null && audio != null && audio.hasLyric()) {
        TemplateLoader.setMvData(preTemplate?.mv, audio)
        MediaSingleInstance.INSTANCE.useTemplateInnerMv = false
        MediaSingleInstance.INSTANCE.videoOpen = false
      } else if (audio != null) {
        TemplateLoader.setSingleMusic(audio)
        MediaSingleInstance.INSTANCE.useTemplateInnerMv = false
        MediaSingleInstance.INSTANCE.videoOpen = false
      }
    } else if (preTemplate?.audios == null && (MediaSingleInstance.INSTANCE.musicBeanList == null || MediaSingleInstance.INSTANCE.musicBeanList?.size == 0)) {

      MediaSingleInstance.INSTANCE.useTemplateInnerMv = true
      if (preTemplate?.table?.mv != null && preTemplate?.table?.audio != null && preTemplate?.table?.audio?.hasLyric()!!) {
        TemplateLoader.setMvData(preTemplate?.table?.mv, preTemplate?.table?.audio)
        MediaSingleInstance.INSTANCE.videoOpen = false
      } else if (preTemplate?.table?.audio != null) {
        TemplateLoader.setSingleMusic(preTemplate?.table?.audio)
        MediaSingleInstance.INSTANCE.videoOpen = false
      }
    }
    val templateId = preTemplate?.table?.template_id ?: 0
    val builder = NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder()
        .withTemplateId(templateId)
        .withTemplateName(eventBean.template_name)
        .withPlace(place)
        .withAuthorId(eventBean.author_id)
        .withCopyVideoId(eventBean.demo_video_id)
        .withFeedDemoId(eventBean.feed_demo_id)
        .withTemplateVip(eventBean.template_vip)
        .withThemeDemoId(eventBean.theme_demo_id)
        .withClassifyName(eventBean.classify_name)
        .withThemeName(eventBean.theme_name)
    if (context != null && ActivityUtils.isActivityAlive(context)) {
      NewPhotoAndVideoSelectActivity.showActivity(context, true, false, builder)
    }
  }

  /**
   * Loads the short film JSON on first use, then requires the template head; without a head, no
   * selector opens.
   */
  private fun prepareShortFilm() {
    val manager = ShortFilmJSONManager.INS
    if (!manager.isInit) {
      manager.initShortFilmJSON()
    }
    if (preTemplate == null || preTemplate!!.head == null) {
      return
    }
    val sceneriosJSONBean = preTemplate!!.head
    startShortFilmSelect(sceneriosJSONBean, preTemplate?.photo)
  }

  /**
   * Builds the head scenario from the template and pushes it into ShortFilmJSONManager together
   * with the mv or audio list and the special effect, then opens the second selector. It returns
   * early if the manager still has no JSON after init.
   */
  private fun startShortFilmSelect(
    shortFilmTemplateItemBean: ShortFilmTemplateListBean.ShortFilmTemplateItemBean,
    mSpecialEffect: ShortFilmTemplateListBean.ShortFilmTemplateItemBean?,
  ) {
    val manager = ShortFilmJSONManager.INS
    if (manager.shortFilmJSON == null) {
      return
    }
    val configPath = shortFilmTemplateItemBean.config_path
    // Every .gz is removed before the path is resolved: a/b.json.gz becomes a/b.json.
    val path = FilePathUtil.resolvePath(configPath.replace(".gz", ""))
    // An existing head scenario is reused and overwritten; otherwise a new one is created with
    // type header.
    var headScenariosJSONBean = manager.headScenario
    if (headScenariosJSONBean == null) {
      headScenariosJSONBean = LocalScenariosJSONBean()
      headScenariosJSONBean.type = "header"
    }
    if (headScenariosJSONBean.data == null) {
      headScenariosJSONBean.data = (LocalDataJSONBean())
    }
    headScenariosJSONBean.json_conf = (ShortFilmJsonLoader.getInstance().loadJson(path))
    headScenariosJSONBean.vista_path = (shortFilmTemplateItemBean.logo_url)
    headScenariosJSONBean.specialEffect = shortFilmTemplateItemBean
    val data = headScenariosJSONBean.data as LocalDataJSONBean
    // Missing text is filled in order: title gets a default, author_zh takes the current user's
    // name or a guest default, and author_en becomes the pinyin of author_zh. author_en therefore
    // depends on author_zh being set first.
    if (!StringUtil.isNotEmpty(data?.title)) {
      data?.title = "我的彩视音乐相册"
    }
    if (!StringUtil.isNotEmpty(data?.author_zh)) {
      val user = ServerHandler.getCurrentUser()
      if (user != null) {
        data?.author_zh = user.name
      }
      if (!StringUtil.isNotEmpty(data?.author_zh)) {
        data?.author_zh = "游客"
      }
    }
    if (!StringUtil.isNotEmpty(data?.author_en)) {
      data?.author_en = PinyinUtils.toPinyin(data?.author_zh, false, true)
    }
    val info = CloudConfInfo()
    info.path = (shortFilmTemplateItemBean.config_path)
    info.etag = shortFilmTemplateItemBean.config_etag
    info.cloud_code = (shortFilmTemplateItemBean.cloud_code)
    headScenariosJSONBean.templateConf = (info)
    manager.addOrUpdateHeadScenario(headScenariosJSONBean)
    // With an mv, only the first audio is attached as mv music, and updateMvConfig runs after all
    // mv fields are set. Without an mv, all audios are converted into the manager's list.
    if (preTemplate?.mv != null) {
      manager.mvCloudCode = (preTemplate?.mv?.cloud_code)
      manager.mvPath = preTemplate?.mv?.config_path
      manager.mvEtag = (preTemplate?.mv?.config_etag)
      manager.setMvAvailableState(preTemplate?.mv?.available ?: false)
      manager.setMvTemplateInfo(preTemplate?.mv)
      if (preTemplate?.audios != null && !(preTemplate?.audios!!.isEmpty())) {
        manager.addMvMusic(preTemplate?.audios?.get(0))
      }
      // 配置完毕之后进行更新
      manager.updateMvConfig()
    } else {
      manager.addAudioList(AudioConverter.convert(preTemplate?.audios), false)
    }
    // The template's photo, which may be null, is stored as the special effect.
    manager.mSpecialEffect = (mSpecialEffect)
    val builder = NewPhotoAndVideoSelectActivity2.NewPhotoAndVideoSelectBuilder()
        .setTemplateId(eventBean.template_id)
        .setTemplateName(eventBean.template_name)
        .setPlace(place)
        .setAuthorId(eventBean.author_id)
        .setCopyVideoId(eventBean.demo_video_id)
        .setFeedDemoId(eventBean.feed_demo_id)
        .setTemplateVip(eventBean.template_vip)
        .setThemeDemoId(eventBean.theme_demo_id)
        .setClassifyName(eventBean.classify_name)
        .setThemeName(eventBean.theme_name)
    LogUtils2.logWithTag("Create2PreTemplateFragment", "startNewPhotoAndVideoSelectActivity2: ${eventBean.classify_name + eventBean.template_name}")
    NewPhotoAndVideoSelectActivity2.showActivity(context, true, false, builder)
  }

  /**
   * Resets the split body manager and its media cache. It then sets the background and either the
   * mv with its first audio or the converted audio list, and opens the third selector with
   * directory opening on.
   */
  private fun prepareSplitBodySelect() {
    val manager = SplitBodySingleManager.INS
    manager.clear()

    //清除缓存
    SplitBodyMediaSelectManager.INSTANCE.clearCache()
    manager.mBGTemplate = preTemplate?.background
    if (preTemplate?.mv != null) {
      manager.mv_data = preTemplate?.mv
      if (preTemplate?.audios != null && !(preTemplate?.audios!!.isEmpty())) {
        manager.mvMusicBean = (preTemplate?.audios?.get(0))
      }
    } else {
      manager.mAudioBeanList = AudioConverter.convert(preTemplate?.audios)
    }

    val params = NewPhotoAndVideoSelectActivity3.PhotoSelectParams()
        .setTemplateId(eventBean.template_id)
        .setTemplateName(eventBean.template_name)
        .setPlace(place)
        .setAuthorId(eventBean.author_id)
        .setCopyVideoId(eventBean.demo_video_id)
        .setFeedDemoId(eventBean.feed_demo_id)
        .setTemplateVip(eventBean.template_vip)
        .setThemeDemoId(eventBean.theme_demo_id)
        .setClassifyName(eventBean.classify_name)
        .setThemeName(eventBean.theme_name)
        .setNeedOpenDirectory(true)

    if (context != null && ActivityUtils.isActivityAlive(context)) {
      NewPhotoAndVideoSelectActivity3.showActivity(context, params)
    }
  }

  /**
   * Makes the player full width at the video's ratio, using the crop display type: a 1080 px
   * screen and a 1280x720 video give 1080 x 607. The clone and connect then pin the player's
   * bottom to the root's bottom.
   */
  private fun adjustPlayerHeightPhone(videoWidth: Int, videoHeight: Int) {
    if (player == null) return
    val layoutParams: ViewGroup.LayoutParams = player?.layoutParams!!
    layoutParams.width = AppUtil.getScreenWidth(context)
    layoutParams.height = ((1.0 * layoutParams.width * videoHeight / videoWidth).toInt())
    player?.layoutParams = layoutParams
    Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP)

    constraintSet.clone(rootLayout)
    constraintSet.connect(R.id.video_player, ConstraintSet.BOTTOM, R.id.item_root, ConstraintSet.BOTTOM)
    constraintSet.applyTo(rootLayout)
  }

  /**
   * Ignores the usage report result in every case.
   */
  private class AddUsageObserver : SingleObserver<BaseResponse<EmptyResponse>> {
    override fun onSuccess(tBaseResponse: BaseResponse<EmptyResponse>) {}

    override fun onError(e: Throwable) {}

    override fun onSubscribe(d: Disposable) {}
  }

  /**
   * Follows the author off the main thread. onPostExecute runs on the main thread, where it
   * dismisses the dialog and, on a positive result, shows a toast and hides the follow icon.
   */
  private class FollowUserTask internal constructor(
    private val user: PreTemplateListResponse.User,
    private val dialog: Dialog,
    private val fragment: Create2PreTemplateFragment
  ) : AsyncTask<String?, Void?, Int>() {
    override fun doInBackground(vararg params: String?): Int {
      val relationId = java.lang.String.valueOf(user.id)
      return ServerApi.followUser(relationId, "video", relationId.toString())
    }

    override fun onPostExecute(result: Int) {
      onFollowResult(result)
    }

    private fun onFollowResult(result: Int) {
      AppUtil.safeDismiss(dialog)
      if (result > 0) {
        ToastUtils2.showToast(fragment.context, "关注成功")
        fragment.followIcon?.visibility = View.GONE
      }
    }
  }

  private fun initDownloadHandler() {
    // The no-argument Handler uses the looper of the thread that creates it, here the main thread
    // from onViewCreated, which allows the view updates below.
    downloadHandler = object : Handler() {
      override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val bean: DownloadBean = msg.obj as DownloadBean
        when (msg.what) {
          // The first message sets the bar to 35. Later progress messages add 35 to
          // downloadProgress, so 40 shows 75. Values of 65 or more are skipped, so these updates
          // never move the bar past 99.
          121 -> {
            progressBar?.progress = 35
            progressText?.text = "下载中20%"
          }

          122 -> if (bean.downloadProgress < 65) {
            progressBar?.progress = bean.downloadProgress + 35
            progressText?.text = "下载中" + (bean.downloadProgress + 35) + "%"
          }

          // On success, the use and download views give way to shareLayout, whose click calls
          // requestStorageAndProceed again, and the editor flow starts. On failure, the use button
          // comes back so the download can be started over.
          123 -> if (bean.downloadSuccess) {
            DataStatUtil.onDataFinderVideoMakeEvent(
                "demo_download_done",
                eventBean,
            )
            useButton?.visibility = View.GONE
            downloadLayout?.visibility = View.GONE
            shareLayout?.visibility = View.VISIBLE
            requestStorageAndProceed()

          } else {
            ToastUtils2.showToast("下载不完整，请重新下载")
            useButton?.visibility = View.VISIBLE
            downloadLayout?.visibility = View.GONE
            shareLayout?.visibility = View.GONE
          }

          else -> {}
        }
      }
    }
  }

  private fun bindClickListeners() {
    useButton?.setOnClickListener { view ->
      onUseClick(view)
    }
    // shareLayout's click retries the permission and editor step rather than sharing; sharing is
    // bound to shareIcon.
    shareLayout?.setOnClickListener { view -> onRetryClick(view) }
    collectIcon?.setOnClickListener { view -> onCollectClick(view) }
    shareIcon?.setOnClickListener { view -> onShareClick(view) }
    playArea?.setOnClickListener { view -> onPlayToggleClick(view) }
  }

  @SensorsDataInstrumented
  private fun onUseClick(view: View) {
    DataStatUtil.onDataFinderVideoMakeEvent(
        "demo_use_click",
        eventBean,
    )
    // A route with a page entry takes precedence over type. Types 0 to 2 start a download and swap
    // the use button for the progress layout, types 3 and 4 go straight to the permission step,
    // and type 5 follows the route. Each path reports the click to the analytics helper once.
    if (preTemplate?.route != null && preTemplate?.route!!["page"] != null) {
      UnifyJumpHandler.INS.jump(context, preTemplate?.route, false)
      SensorsDataAutoTrackHelper.trackViewOnClick(view)
      return
    } else if (type == albumType) {
      openAlbumTemplate()
      useButton?.visibility = View.GONE
      downloadLayout?.visibility = View.VISIBLE
    } else if (type == videoType) {
      openVideoTemplate()
      useButton?.visibility = View.GONE
      downloadLayout?.visibility = View.VISIBLE
    } else if (type == mattingType) {
      openMattingTemplate()
      useButton?.visibility = View.GONE
      downloadLayout?.visibility = View.VISIBLE
    } else if (type == 4 || type == 3) {
      requestStorageAndProceed()
    } else if (type == 5) {
      jumpToRoute()
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
  }

  @SensorsDataInstrumented
  private fun onRetryClick(view: View) {
    requestStorageAndProceed()
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
  }

  @SensorsDataInstrumented
  private fun onCollectClick(view: View) {
    toggleCollect()
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
  }

  @SensorsDataInstrumented
  private fun onShareClick(view: View) {
    shareTemplate()
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
  }

  @SensorsDataInstrumented
  private fun onPlayToggleClick(view: View) {
    // Toggles playback from the play area and shows the play icon only while paused.
    if (player?.mediaInterface?.isPlaying == true) {
      player?.mediaInterface?.pause()
      playIcon?.visibility = View.VISIBLE
    } else {
      player?.mediaInterface?.start()
      playIcon?.visibility = View.GONE
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
  }

  @SensorsDataInstrumented
  private fun onFollowClick(view: View) {
    val videoInfo = this.preTemplate?.video_info
    // Nothing is followed when the video info has no author.
    if (videoInfo?.user != null) {
      followUser(videoInfo.user)
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
  }

  @SensorsDataInstrumented
  private fun onUserClick(view: View) {
    UnifyJumpHandler.INS.jump(context, this@Create2PreTemplateFragment.preTemplate?.video_info?.user?.route, false)
    SensorsDataAutoTrackHelper.trackViewOnClick(view)
  }

  override fun onResume() {
    super.onResume()
    // Keeps the play icon hidden on resume for a page that is bound and visible.
    if (dataLoaded && visibleToUser) {
      playIcon?.visibility = (View.GONE)
    }
  }

  override fun onPause() {
    super.onPause()
    // Pauses running playback whenever the fragment pauses, whether or not the page is visible.
    if ((player?.mediaInterface?.isPlaying == true)) {
      player?.mediaInterface?.pause()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    dataLoaded = false
  }

  override fun onDestroy() {
    super.onDestroy()
    // releaseAllVideos is a static call on Jzvd, not limited to this page's player. Pending
    // download messages are removed before the handler is dropped, so none of them reach the views
    // after destroy.
    Jzvd.releaseAllVideos()
    downloadHandler?.removeCallbacksAndMessages(null)
    presenter?.release()
    downloadHandler = null
  }

  /**
   * Overridden callbacks that take no action on this page.
   */
  override fun onDetachWindow(detached: Boolean) {

  }

  override fun onResetComplete(state: Long) {

  }
}
