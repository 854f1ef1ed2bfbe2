/*
 * The page takes a user id and a source from its intent, asks the server for that user's page info
 * once in onCreate, and fills the card and builds the pager only when the answer arrives. Until
 * then the views keep their layout defaults. Nothing is loaded again later, so a failed call
 * leaves the page empty apart from a toast.
 */
package cn.galvivo.modules.short_film.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import api.ApiClient
import app.network.RxSchedulerTransformer
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.main.model.bean.MaterialUserPageInfoBean
import cn.galvivo.modules.main.model.bean.Tab
import cn.galvivo.modules.short_film.adapter.MaterialSquareUserPageAdapter
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.view.HeadIconView
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.ToastUtils2
import io.reactivex.observers.DisposableObserver

/**
 * A material author's page (素材主页), opened from the avatars of the material square and its
 * detail pages: the author's card (avatar, name, signature, counts) from the personal info call,
 * and a page per tab of that answer, each a MaterialSquareUserPageFragment (through
 * MaterialSquareUserPageAdapter) listing the author's materials of its tab from the personal feeds
 * call.
 */
class MaterialSquareUserPageActivity : BaseActivity() {

    companion object {
        /**
         * A null source is stored as an empty string, so the page always reads a non-null source.
         */
        fun start(context: Context, userId: Int, source: String?) {
            val intent = Intent(context, MaterialSquareUserPageActivity::class.java)
            intent.putExtra("user_id", userId)
            intent.putExtra("source", source ?: "")
            context.startActivity(intent)
        }
    }

    private var userId = 0
    private var source = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_square_user_page)
        // Missing extras fall back to user id 0 and an empty source.
        userId = intent.getIntExtra("user_id", 0)
        source = intent.getStringExtra("source") ?: ""
        findViewById<TopBar>(R.id.page_top_bar).setTitle(getString(R.string.material_user_page_title))
        loadInfo()
    }

    private fun loadInfo() {
        addSubscribe(ApiClient.getInstance().orCreateApiService.getMaterialUserPageInfo(userId)
            .compose(RxSchedulerTransformer())
            .subscribeWith(object : DisposableObserver<BaseResponse<MaterialUserPageInfoBean>>() {
                override fun onNext(response: BaseResponse<MaterialUserPageInfoBean>) {
                    val data = response.data
                    // An answer without data shows the server's message and leaves the card and
                    // pager unset.
                    if (data == null) {
                        ToastUtils2.show(response.msg)
                        return
                    }
                    val user = data.user_info
                    findViewById<HeadIconView>(R.id.msup_avatar).setUserIcon(user.id, user.icon_url, user.vip)
                    findViewById<TextView>(R.id.msup_name).text = user.name
                    findViewById<TextView>(R.id.msup_signature).text = user.signature
                    // The counts string gets its three values in this order: material count,
                    // collected count, citations count.
                    findViewById<TextView>(R.id.msup_counts).text = getString(R.string.material_user_page_counts,
                        user.material_count, user.collected_count, user.citations_count)
                    // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach the
                    // resumed state while the others stop at started. With no tabs in the answer,
                    // one default Tab gives the pager a single page instead of none.
                    findViewById<ViewPager>(R.id.msup_pager).adapter = MaterialSquareUserPageAdapter(supportFragmentManager,
                        FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                        if (data.tabs.isEmpty()) listOf(Tab()) else data.tabs, userId, source)
                }

                override fun onError(e: Throwable) {
                    // Any error the call reports shows the same fixed message, not the error's own
                    // text.
                    ToastUtils2.show(getString(R.string.apply_fail))
                }

                override fun onComplete() {
                }
            }))
    }
}
