/*
 * Binds the creator ranking list. Each row shows an avatar, a name, a crown image for crown values
 * 1 to 3 or else a one-based row number, and a follow button styled from follow_state. Tapping the
 * button on a not-yet-followed user calls the follow API with place "co_creation" and the source
 * field. A response with follow_state 1 restyles as followed whatever view the shared tvFollow
 * field holds at that moment.
 */
package cn.galvivo.modules.main.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import api.ApiClient
import cn.galvivo.R
import cn.galvivo.bean.ColorUserInfo
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.material.bean.MaterialAttentionBean
import cn.galvivo.net.ServerHandler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader
import io.reactivex.observers.DisposableObserver
import app.network.RxSchedulerTransformer
import cn.galvivo.net.retrofit.ResponseTransformer
import org.jetbrains.anko.imageResource

class CreateRankAdapter(users: MutableList<ColorUserInfo>) : BaseQuickAdapter<ColorUserInfo, BaseViewHolder>(R.layout.item_create_rank, users),
    LoadMoreModule {
    /**
     * This field is shared by all rows. convert sets it to each bound row's button, and the click
     * handler sets it to the tapped view just before followUser runs, whose callback restyles it.
     */
    private lateinit var tvFollow: TextView
    /**
     * Sent as the third argument of followWithPlace. It stays empty until a caller sets it.
     */
    var source: String = ""

    override fun convert(vh: BaseViewHolder, bean: ColorUserInfo) {
        val userIntegration = vh.getView<ImageView>(R.id.iv_user_icon)
        val tvUserName = vh.getView<TextView>(R.id.tv_user_name)
        val ivCrown = vh.getView<ImageView>(R.id.iv_crown)
        val tvRank = vh.getView<TextView>(R.id.tv_rank)
        // layoutPosition is zero-based, so the first row shows "1". The number appears only when
        // crown is not 1, 2 or 3.
        val position = vh.layoutPosition

        when (bean.crown) {
            1 -> {
                ivCrown.visibility = View.VISIBLE
                tvRank.visibility = View.GONE
                ivCrown.imageResource = R.mipmap.icon_crown_gold
            }
            2 -> {
                ivCrown.visibility = View.VISIBLE
                tvRank.visibility = View.GONE
                ivCrown.imageResource = R.mipmap.icon_crown_silver
            }
            3 -> {
                ivCrown.visibility = View.VISIBLE
                tvRank.visibility = View.GONE
                ivCrown.imageResource = R.mipmap.icon_crown_red
            }
            else -> {
                ivCrown.visibility = View.GONE
                tvRank.visibility = View.VISIBLE
                tvRank.text = "${position + 1}"
            }
        }
        tvFollow = vh.getView(R.id.tv_attention)
        // A null follow_state and any value other than 0 both count as followed ("已关注"). Only 0
        // shows the follow ("关注") style.
        if (bean.follow_state == null || bean.follow_state != 0) {
            tvFollow.setBackgroundResource(R.drawable.shape_follow)
            tvFollow.text = "已关注"
        } else {
            tvFollow.setBackgroundResource(R.drawable.shape_unfollow)
            tvFollow.text = "关注"
        }
        tvFollow.setOnClickListener {
            // When not logged in, the login screen is opened. The handler goes on to the follow
            // check below either way.
            if (!ServerHandler.isLoggedIn()) RegisterAndLoginActivity.showActivity(context,
                true,
                false)
            // only users not followed yet can be followed from here
            if (bean.follow_state == null || bean.follow_state != 0) {
                return@setOnClickListener
            }
            // This points the shared field at the tapped view, so the response restyles this
            // button.
            tvFollow = it as TextView
            followUser(bean.id)
        }
        ImageLoader.loadImageLegacyNoTransform(context, bean.icon_url, 0, userIntegration)
        tvUserName.text = bean.name
    }

    @SuppressLint("AutoDispose", "CheckResult")
    fun followUser(uid: String) {
        // The response passes through ResponseTransformer and then RxSchedulerTransformer. The
        // returned observer is not stored, and both errors and completion are ignored.
        ApiClient.getInstance().getOrCreateApiService().followWithPlace(uid, "co_creation", source)
            .compose(ResponseTransformer())
            .compose(RxSchedulerTransformer()).subscribeWith(object : DisposableObserver<MaterialAttentionBean>() {
                override fun onComplete() {
                }

                override fun onNext(t: MaterialAttentionBean) {
                    // Only follow_state 1 restyles the button. Any other value leaves it in the
                    // follow style, and bean.follow_state is left unchanged.
                    if (t.follow_state == 1) {
                        tvFollow.setBackgroundResource(R.drawable.shape_follow)
                        tvFollow.text = "已关注"
                    }
                }

                override fun onError(e: Throwable) {
                }

            })
    }
}
