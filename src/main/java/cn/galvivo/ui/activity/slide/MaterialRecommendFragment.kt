/*
 * Shows a search entry, a flow of hot-word tags and a two-column grid of categories, all filled
 * from one network request. onViewCreated builds the analytics parameters, wires the views and the
 * adapter, and then calls loadParentCats. That request's callback stores the response in
 * parentCat, refreshes the grid and adds the tags. parentCat is shared by the callback,
 * addHotWordViews and CatAdapter, which reads it on every bind. Each click logs an event and then
 * opens the search or subcategory screen.
 */
package cn.galvivo.ui.activity.slide

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import api.ApiClient

import app.config.AppConfig

import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.MaterialParentCatBean
import cn.galvivo.bean.MaterialParentCatItemBean
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.view.AutoLinefeedLayout
import cn.galvivo.util.ValidationUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MaterialRecommendFragment : BaseFragment(), View.OnClickListener {


    private val TAG = "MaterialRecommendFragment"

    private var flowLayout: AutoLinefeedLayout? = null
    private var parentCat: MaterialParentCatBean? = null
    private var adapter: CatAdapter? = null

    /**
     * These are the analytics keys common to every event here. Click handlers copy the map before
     * adding their own keys, so per-click values such as position never leak into later events.
     */
    private var extraParams = mutableMapOf<String, String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_slide_material_recommend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        extraParams.put("udId", "${AppConfig.deviceId}")
        extraParams.put("videoType", "short")
        // vip is added only when getCurrentUser returns a user, so events without one carry just
        // udId and videoType.
        if (ServerHandler.getCurrentUser() != null) {
            extraParams.put("vip", "${ServerHandler.getCurrentUser().vip}")
        }
        flowLayout = view.findViewById(R.id.flowLayout)
        val searchContainer = view.findViewById<LinearLayout>(R.id.searchContainer)
        searchContainer?.setOnClickListener(this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // With two columns, each category cell takes half the grid width.
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        adapter = CatAdapter()
        recyclerView.adapter = adapter
        // This is called last, after the adapter is attached, so the callback's
        // notifyDataSetChanged updates the grid that is already showing.
        loadParentCats()
    }

    private fun loadParentCats() {
        ApiClient.getInstance().apiService.getMaterialParentCats().enqueue(object : Callback<BaseResponse<MaterialParentCatBean>> {
            override fun onResponse(call: Call<BaseResponse<MaterialParentCatBean>>, response: Response<BaseResponse<MaterialParentCatBean>>?) {
                // Only a non-null data payload replaces parentCat. An empty body or a failure
                // leaves the grid at zero items with no tags.
                if (response?.body()?.data != null) {
                    parentCat = response?.body()?.data
                    adapter?.notifyDataSetChanged()
                    // Tags are appended to whatever flowLayout already holds; nothing is removed
                    // first.
                    addHotWordViews()
                }
            }

            override fun onFailure(call: Call<BaseResponse<MaterialParentCatBean>>, t: Throwable) {
            }
        })
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.searchContainer -> {
                StatUtil.onEvent(61009006, extraParams)
                MaterialSearchActivity.showActivity(context, false)
            }

        }
    }

    // Adds one clickable tag per hot search word to the flow layout
    private fun addHotWordViews() {
        // Nothing is added until loadParentCats has stored a response.
        parentCat ?: return
        val hot_list = parentCat!!.hot_list
        if (ValidationUtils.isCollectionNotEmpty(hot_list)) {
            // A detached fragment has no context to build TextViews from, so the method stops
            // there.
            context ?: return
            hot_list?.size?.let {
                for (i in 0 until it) {
                    val textView = TextView(context)
                    textView.setTextColor(Color.parseColor("#FF666666"))
                    textView.textSize = 15f
                    textView.setBackgroundResource(R.drawable.btn_slide_material_hot_word)
                    // Each listener captures its own i and hotWord, so tapping the third tag logs
                    // position 2 and searches for that tag's word.
                    val hotWord = hot_list[i]
                    textView.text = hotWord
                    textView.setOnClickListener {
                        val mutableParams = mutableMapOf<String, String>()
                        mutableParams.putAll(extraParams)
                        mutableParams.put("position", "$i")
                        mutableParams.put("word", hotWord)
                        StatUtil.onEvent(61009004, mutableParams)
                        MaterialSearchActivity.showActivity(context, false, hotWord)
                    }
                    flowLayout?.addView(textView)
                }
            }
        }
    }


    inner class CatAdapter : RecyclerView.Adapter<CatViewHolder>() {

        override fun onBindViewHolder(holder: CatViewHolder, position: Int) {
            // This skips binding when cat_list is null or empty, or when position is past its end,
            // so such a cell keeps whatever its views already show.
            if (parentCat != null && !ValidationUtils.isCollectionEmpty(parentCat?.cat_list) && position < parentCat?.cat_list!!.size) {
                val item = parentCat?.cat_list!![position]
                ImageLoader.loadImageWithDefaults(MyApplication.getAppContext(), item.logo_url, 0, holder.logoView)
                holder.nameView?.text = item.name
                holder.nameView?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                holder.container?.setOnClickListener {
                    val mutableParams = mutableMapOf<String, String>()
                    mutableParams.putAll(extraParams)
                    // position is captured at bind time, so the logged value is the cell's index
                    // when it was last bound.
                    mutableParams.put("position", "$position")
                    mutableParams.put("classify", item.name)
                    StatUtil.onEvent(61009005, mutableParams)
                    // activity is null once the fragment is detached, and then the click only logs
                    // the event.
                    activity?.let { fa -> MaterialSubCatActivity.start(fa, item.id, item.name) }
                }
            }
        }

        override fun getItemCount(): Int {
            // The count comes straight from cat_list, so no cells exist until loadParentCats
            // stores data.
            return if (parentCat == null) 0 else parentCat?.cat_list!!.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatViewHolder {
            return CatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_slide_material_recommend_cat, parent, false))
        }
    }

    class CatViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * container is nullable, so an item layout without it gives cells that show data but
         * ignore taps.
         */
        var logoView: ImageView = view.findViewById(R.id.logoView)
        var nameView: TextView = view.findViewById(R.id.nameView)
        var container: RelativeLayout? = view.findViewById(R.id.container)

    }

}
