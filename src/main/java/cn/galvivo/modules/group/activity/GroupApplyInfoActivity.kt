/*
 * Shows the join-declaration texts for one group and submits a join request when the join button
 * is tapped. The group id, chat id and name come from the launching intent in initData. The load
 * response fills the list and also sets goodsId and goodsName, which the join-click analytics
 * event reuses. After a successful join with a known chat id and name, the screen opens the group
 * chat and closes itself. Only the load subscription is kept in disposable and disposed in
 * onDestroy; the join call runs on a Retrofit callback that is not cancelled.
 */
package cn.galvivo.modules.group.activity

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics2.StatUtil
import app.media3.ChatLauncher
import api.ApiClient
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.group.adapter.GroupApplyContentAdapter
import cn.galvivo.modules.group.model.bean.ApplyContentBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.util.NetworkUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.DensityUtils
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupApplyInfoActivity : BaseActivity() {
    lateinit var rl_content: RecyclerView
    lateinit var tv_join: TextView
    var disposable: Disposable? = null
    /**
     * The adapter is created lazily on its first use in onCreate, which comes after the activity
     * context is ready.
     */
    private val contentAdapter by lazy {
        GroupApplyContentAdapter(this)
    }

    var groupId: String? = null
    var groupChatId: String? = null
    var groupName: String? = null

    /**
     * This stays 0, and goodsName stays null, until a load returns data, so tapping join before
     * that logs "0" and an empty name.
     */
    var goodsId = 0
    var goodsName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_group_apply_info)
        rl_content = findViewById(R.id.rl_content)
        tv_join = findViewById(R.id.tv_join)
        rl_content.apply {
            adapter = contentAdapter
            layoutManager = MyLinearLayoutManager(this@GroupApplyInfoActivity, RecyclerView.VERTICAL, false)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // The first item gets 16dp above and below and later items only 16dp below, so
                    // every item, including the first, is separated by 16dp. All items get 16dp on
                    // both sides.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = DensityUtils.dp2px(16f)
                        outRect.bottom = DensityUtils.dp2px(16f)
                    } else {
                        outRect.bottom = DensityUtils.dp2px(16f)
                    }
                    outRect.left = DensityUtils.dp2px(16f)
                    outRect.right = DensityUtils.dp2px(16f)
                }
            })
        }

        tv_join.setOnClickListener {
            // The click event is logged before the request is sent, whatever the outcome.
            StatUtil.onEvent(66003006, hashMapOf<String, String>().apply {
                put("group_id", groupId ?: "")
                put("goods_id", "$goodsId")
                put("goods_name", goodsName ?: "")
            })
            joinGroup()
        }
        // This runs last because the response writes into contentAdapter, which must already be
        // attached to the list.
        initData()
    }

    @SuppressLint("AutoDispose")
    private fun initData() {
        // A missing extra becomes "", so these fields are never null after this point, and an
        // absent group id is sent to the API as "".
        groupId = intent?.getStringExtra("groupid") ?: ""
        groupChatId = intent?.getStringExtra("groupChatId") ?: ""
        groupName = intent?.getStringExtra("groupName") ?: ""
        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // onSuccess can update the adapter directly.
        ApiClient.getInstance().orCreateApiService.getJoinDeclareInfoRx(groupId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<BaseResponse<ApplyContentBean>> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    // A response without data leaves the list empty and skips the view event;
                    // errors leave the list empty and show a toast.
                    override fun onSuccess(t: BaseResponse<ApplyContentBean>) {
                        if (t.data != null) {
                            // If texts is null, the adapter's data is set to null instead of an
                            // empty list.
                            contentAdapter.data = t.data.texts?.toMutableList()
                            goodsId = t.data.goods_id
                            goodsName = t.data.goods_name

                            StatUtil.onEvent(66003005, hashMapOf<String, String>().apply {
                                put("group_id", groupId ?: "")
                                put("goods_id", "${t.data.goods_id}")
                                put("goods_name", t.data.goods_name ?: "")
                            })
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The message depends on connectivity at the moment the error arrives, not
                        // when the request was sent.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            ToastUtils2.showShortToast(this@GroupApplyInfoActivity, "网络未连接，请检查网络设置")
                        } else {
                            ToastUtils2.showShortToast(this@GroupApplyInfoActivity, "加载失败，请重试")
                        }
                    }
                })
    }

    private fun joinGroup() {
        // enqueue is asynchronous, and on Android Retrofit delivers these callbacks on the main
        // thread, so they can show toasts directly.
        ApiClient.getInstance().apiService.applyJoinGroup(groupId, "")
                .enqueue(object : Callback<BaseResponse<EmptyResponse>> {
                    override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {
                        if (!NetworkUtil.isNetworkAvailable()) {
                            ToastUtils2.showShortToast(this@GroupApplyInfoActivity, "网络未连接，请检查网络设置")
                        } else {
                            ToastUtils2.showShortToast(this@GroupApplyInfoActivity, "提交失败，请重试")
                        }
                    }

                    override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
                        if (response.body() != null) {
                            // Only state 200 counts as success. Any other state shows the server's
                            // error_msg if it is present and non-empty, and a generic retry toast
                            // otherwise.
                            if (response.body()!!.state == 200) {
                                //群聊
                                if (ValidationUtils.isStringNotEmpty(groupChatId) && ValidationUtils.isStringNotEmpty(groupName)) {
                                    val mLauncher = ChatLauncher(mContext)
                                    mLauncher.startGroupChatBackToGroup(groupChatId, groupName, false, false)
                                    ToastUtils2.showShortToast("加入成功")
                                    finish()
                                }
                            } else {
                                val data = response.body()!!.data
                                if (data != null && ValidationUtils.isStringNotEmpty(data.error_msg)) {
                                    ToastUtils2.showShortToast(this@GroupApplyInfoActivity, data.error_msg)
                                } else {
                                    ToastUtils2.showShortToast(this@GroupApplyInfoActivity, "提交失败，请重试")
                                }
                            }
                        }
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a load still in flight, so onSuccess and onError cannot run against a
        // destroyed activity.
        disposable?.dispose()
    }
}
