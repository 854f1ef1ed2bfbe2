package cn.galvivo.modules.short_film.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import app.network.RxSchedulerTransformer
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.main.model.bean.MaterialUserPageFeedBean
import cn.galvivo.modules.main.model.bean.MaterialUserPageInfoBean
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.view.HeadIconView
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.ToastUtils2
import io.reactivex.observers.DisposableObserver

/**
 * A material author's page (素材主页), opened from the avatars of the material square and its
 * detail pages: the author's card (avatar, name, signature, counts) from the personal info call,
 * and the author's materials of the first tab from the personal feeds call.
 */
class MaterialSquareUserPageActivity : BaseActivity() {

    companion object {
        fun start(context: Context, userId: Int, source: String?) {
            val intent = Intent(context, MaterialSquareUserPageActivity::class.java)
            intent.putExtra("user_id", userId)
            intent.putExtra("source", source ?: "")
            context.startActivity(intent)
        }
    }

    private var userId = 0
    private var source = ""
    private val items = mutableListOf<MaterialSquareInfo.MaterialItem>()
    private val adapter = ItemAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_square_user_page)
        userId = intent.getIntExtra("user_id", 0)
        source = intent.getStringExtra("source") ?: ""
        findViewById<TopBar>(R.id.page_top_bar).setTitle(getString(R.string.material_user_page_title))
        val list = findViewById<RecyclerView>(R.id.msup_list)
        list.layoutManager = GridLayoutManager(this, 2)
        list.adapter = adapter
        loadInfo()
    }

    private fun loadInfo() {
        addSubscribe(ApiClient.getInstance().orCreateApiService.getMaterialUserPageInfo(userId)
            .compose(RxSchedulerTransformer())
            .subscribeWith(object : DisposableObserver<BaseResponse<MaterialUserPageInfoBean>>() {
                override fun onNext(response: BaseResponse<MaterialUserPageInfoBean>) {
                    val data = response.data
                    if (data == null) {
                        ToastUtils2.show(response.msg)
                        return
                    }
                    val user = data.user_info
                    findViewById<HeadIconView>(R.id.msup_avatar).setUserIcon(user.id, user.icon_url, user.vip)
                    findViewById<TextView>(R.id.msup_name).text = user.name
                    findViewById<TextView>(R.id.msup_signature).text = user.signature
                    findViewById<TextView>(R.id.msup_counts).text = getString(R.string.material_user_page_counts,
                        user.material_count, user.collected_count, user.citations_count)
                    loadFeed(if (data.tabs.isEmpty()) 0 else data.tabs[0].id)
                }

                override fun onError(e: Throwable) {
                    ToastUtils2.show(getString(R.string.apply_fail))
                }

                override fun onComplete() {
                }
            }))
    }

    private fun loadFeed(tabId: Int) {
        addSubscribe(ApiClient.getInstance().orCreateApiService.getMaterialUserPageFeedsRx(userId, 0, 20, tabId, source)
            .compose(RxSchedulerTransformer())
            .subscribeWith(object : DisposableObserver<BaseResponse<MaterialUserPageFeedBean>>() {
                override fun onNext(response: BaseResponse<MaterialUserPageFeedBean>) {
                    items.clear()
                    response.data?.let { items.addAll(it.items) }
                    adapter.notifyDataSetChanged()
                }

                override fun onError(e: Throwable) {
                    ToastUtils2.show(getString(R.string.apply_fail))
                }

                override fun onComplete() {
                }
            }))
    }

    private inner class ItemAdapter : RecyclerView.Adapter<ItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_material_square_user_page, parent, false))
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val item = items[position]
            holder.name.text = item.name
            ImageLoader.loadImageSimple(this@MaterialSquareUserPageActivity, item.logo_url, holder.cover)
        }
    }

    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.msup_item_cover)
        val name: TextView = view.findViewById(R.id.msup_item_name)
    }
}
