/*
 * Shows one feed post: the author's icon and name, the creation date and a three-column grid of
 * its materials, with optional deletion. startFeedDetail passes the feed id and the viewer's role.
 * initData reads them, starts loadDetail and shows the delete icon only for roles 0 and 1.
 * loadDetail fetches the post on an IO thread and fills the views on the main thread; it also
 * stores the album and author routes that the two tap handlers follow. Deleting goes through a
 * dialog whose listener calls deleteFeed, which on success closes the screen and posts a
 * MaterialUpLoadEvent.
 */
package cn.galvivo.modules.material.activity

import cn.galvivo.R
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import app.util2.ImageLoader
import cn.galvivo.application.BaseActivity
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.im.model.bean.MaterialUpLoadEvent
import cn.galvivo.modules.material.adapter.GroupDynamicImageAdapter
import cn.galvivo.modules.material.bean.DeleteFeedBean
import cn.galvivo.modules.material.bean.GroupDynamicSpaceBean
import cn.galvivo.modules.material.decoration.ItemDecoration
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MaterialDetailActivity : BaseActivity() {
    lateinit var iv_back: ImageView
    lateinit var tv_album: TextView
    lateinit var iv_delete: ImageView
    lateinit var iv_user: RoundRectImageView
    lateinit var rv_content: RecyclerView
    lateinit var tv_date: TextView
    lateinit var tv_user_name: TextView
    /**
     * Read from the extras. A value of 0 means no feed id was passed, and delete taps are then
     * ignored.
     */
    var feedId = 0
    /**
     * loadDetail fills both routes. While they are null, before a response arrives or when the
     * response has no data, the album and author taps do nothing.
     */
    var nameRoute: Map<*, *>? = null
    var userRoute: Map<*, *>? = null
    /**
     * Holds the detail request's subscription so onDestroy can cancel it, which keeps a late
     * response from updating the views of a destroyed screen.
     */
    var disposable: Disposable? = null

    /**
     * Links the delete dialog to this screen. showDeleteDialog puts the delete label on the
     * dialog's cancel button, so onCancel is the handler that deletes, while onConfirm only closes
     * the dialog.
     */
    class DeleteDialogListener(
        private val dialog: CommonDialog,
        private val activity: MaterialDetailActivity
    ) : CommonDialog.ActionListener {
        override fun onCancel() {
            val bean = DeleteFeedBean()
            bean.feed_id = activity.feedId
            activity.deleteFeed(bean)
            AppUtil.safeDismiss(dialog)
        }

        override fun onConfirm() {
            AppUtil.safeDismiss(dialog)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_detail)
        iv_back = findViewById(R.id.iv_back)
        tv_album = findViewById(R.id.tv_album)
        iv_delete = findViewById(R.id.iv_delete)
        iv_user = findViewById(R.id.iv_user)
        rv_content = findViewById(R.id.rv_content)
        tv_date = findViewById(R.id.tv_date)
        tv_user_name = findViewById(R.id.tv_user_name)
        initView()
        initData()
    }

    fun initData() {
        val intent = intent
        feedId = intent.getIntExtra("feed_id", 0)
        val role = intent.getIntExtra("role", -1)
        // startFeedDetail never sets this extra, so screens it opens get null here, and loadDetail
        // then gives the adapter an empty group id.
        val groupId = intent.getStringExtra("groupId")
        loadDetail(feedId, role, groupId)
        // The default role of -1 (no extra) and any role other than 0 or 1 hide the delete icon.
        if (role == 0 || role == 1) {
            iv_delete.visibility = View.VISIBLE
        } else {
            iv_delete.visibility = View.GONE
        }
    }

    fun initView() {
        iv_back.setOnClickListener { onBackClick(it) }
        tv_album.setOnClickListener { onAlbumClick(it) }
        iv_delete.setOnClickListener { onDeleteClick(it) }
        iv_user.setOnClickListener { onUserClick(it) }
        rv_content.layoutManager = GridLayoutManager(this, 3)
        rv_content.addItemDecoration(
            ItemDecoration(this, 2, 0)
        )
    }

    @SensorsDataInstrumented
    private fun onBackClick(v: View) {
        finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onAlbumClick(v: View) {
        if (nameRoute != null) UnifyJumpHandler.INS
            .jump(activity, nameRoute, false)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onDeleteClick(v: View) {
        if (feedId != 0) {
            showDeleteDialog()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onUserClick(v: View) {
        if (userRoute != null) UnifyJumpHandler.INS
            .jump(activity, userRoute, false)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Both buttons use the same gray text colour. Tapping outside the dialog dismisses it without
     * deleting, because neither listener method runs.
     */
    fun showDeleteDialog() {
        val dialog = CommonDialog(this)
        val title = resources.getString(R.string.delete_dynamic)
        dialog.setConfirmTextColor(resources.getColor(R.color.text_gray_black))
        dialog.setCancelTextColor(resources.getColor(R.color.text_gray_black))
        dialog.setTitle(resources.getString(R.string.week_alter_title))
        dialog.setMessage(title)
        dialog.setCancelText(resources.getString(R.string.week_alter_delete))
        dialog.setConfirmText(resources.getString(R.string.week_alter_hand_in))
        dialog.setCanceledOnTouchOutside(true)
        dialog.setListener(DeleteDialogListener(dialog, this))
        AppUtil.safeShow(dialog)
    }

    fun deleteFeed(bean: DeleteFeedBean) {
        // This is a Retrofit Call queued with enqueue, so on Android its callbacks run on the main
        // thread and can call finish directly.
        ApiClient.getInstance().apiService.deleteFeed(bean)
            .enqueue(object : Callback<BaseResponse<EmptyResponse?>?> {
                override fun onResponse(
                    call: Call<BaseResponse<EmptyResponse?>?>,
                    response: Response<BaseResponse<EmptyResponse?>?>
                ) {
                    val rsp = response.body()
                    // Success requires a body whose state is 200. A null body (an HTTP error) or
                    // any other state leaves the screen open with no message, and so does
                    // onFailure.
                    if (rsp != null && rsp.state == 200) {
                        finish()
                        // The event is posted after finish so that other screens subscribed to
                        // MaterialUpLoadEvent learn the post was removed.
                        EventBus.getDefault().post(MaterialUpLoadEvent())
                    }
                }

                override fun onFailure(
                    call: Call<BaseResponse<EmptyResponse?>?>,
                    t: Throwable
                ) {
                }
            })
    }

    @SuppressLint("AutoDispose")
    fun loadDetail(feedId: Int, role: Int, groupId: String?) {
        ApiClient.getInstance().orCreateApiService.getFeedDetail(feedId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<GroupDynamicSpaceBean.GroupsBean.FeedsBean>> {
                override fun onSubscribe(d: Disposable) {
                    // The subscription is saved here, before any result arrives, so onDestroy can
                    // cancel a request that is still pending.
                    disposable = d
                }

                // Each author-derived value has a fallback when getUser() is null: an empty name,
                // an empty icon URL with the default head drawable as placeholder, author id 0 for
                // the adapter, and a null userRoute.
                override fun onSuccess(stringBaseResponse: BaseResponse<GroupDynamicSpaceBean.GroupsBean.FeedsBean>) {
                    if (stringBaseResponse.data != null) {
                        tv_date.text = if (stringBaseResponse.data.getCreated_at() == null) "" else stringBaseResponse.data.getCreated_at()
                        tv_user_name.text =
                            if (stringBaseResponse.data.getUser() == null) "" else stringBaseResponse.data.getUser().getName() ?: ""
                        ImageLoader.loadImage(
                            this@MaterialDetailActivity,
                            if (stringBaseResponse.data.getUser() == null) "" else stringBaseResponse.data.getUser().icon_url ?: "",
                            R.drawable.mine_default_head,
                            iv_user
                        )
                        // A new adapter is built for each response from the response's feed id,
                        // the viewer role from the extras, the author id and the group id, with
                        // true as its last argument.
                        val adapter = GroupDynamicImageAdapter(
                            stringBaseResponse.data.getFeed_id(),
                            role,
                            if (stringBaseResponse.data.getUser() == null) 0 else stringBaseResponse.data.getUser().getId(),
                            groupId ?: "",
                            true
                        )
                        rv_content.adapter = adapter
                        adapter.setMaterials(stringBaseResponse.data.getMaterials())
                        nameRoute = stringBaseResponse.data.name_route
                        userRoute = stringBaseResponse.data.getUser()?.route
                    }
                }

                override fun onError(e: Throwable) {
                    // Any network or parsing error only shows a short toast. The views keep their
                    // layout defaults and the routes stay null.
                    ToastUtil.showShortToast("请求失败")
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // disposable is still null only if onSubscribe never ran.
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    companion object {
        fun startFeedDetail(context: Context, feedId: Int, role: Int) {
            val intent = Intent(context, MaterialDetailActivity::class.java)
            intent.putExtra("feed_id", feedId)
            intent.putExtra("role", role)
            // This flag is needed because the context may not be an activity, and a non-activity
            // context can start an activity only in a new task. No group id is passed from here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
