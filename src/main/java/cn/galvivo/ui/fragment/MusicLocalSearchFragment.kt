/*
 * Lets the user filter local music by a typed word and pick a track to hand to the hosting
 * MultiMusicNewActivity. Construction starts a one-thread executor that loads the local music list
 * through MusicScanner and then sets a volatile flag. Text edits and taps on history tags call
 * searchLocalMusic, which reposts itself every 50 ms until that flag is set, then filters by name
 * and gives the result to MusicAdapter. Up to five recent words live in historyList, are stored as
 * a JSON array string under historyKey and are redrawn as clickable tags. Playback events from
 * SearchPresenter reach the adapter through the PlayerCallback methods, and onDestroy stops the
 * loader and releases the presenter.
 */
package cn.galvivo.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.community.MusicScanner
import app.player.PlayerCallback

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.MusicNetBeanResponse
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.ui.activity.MultiMusicNewActivity
import cn.galvivo.ui.adapter.MusicAdapter
import cn.galvivo.ui.view.EditTextWithDel
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.MyPreference
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONArray
import org.json.JSONException

import app.media6.SearchPresenter

@SensorsDataFragmentTitle(title = "本地音乐搜索")
class MusicLocalSearchFragment : BaseFragment(), View.OnClickListener,
    TextWatcher, View.OnKeyListener, PlayerCallback {

    /**
     * historyTitle and historyBox are visible only while historyList has entries, and
     * refreshHistoryView rebuilds historyBox's children from that list each time.
     */
    lateinit var historyTitle: TextView
    lateinit var historyBox: LinearLayout
    lateinit var rv_search_result: RecyclerView
    /**
     * The newest word is first, and addSearchHistory removes an earlier copy before inserting, so
     * words added through it are not repeated.
     */
    var historyList: MutableList<String> = ArrayList()
    val historyKey = "music_search_history"
    /**
     * Set to an empty string when the field is cleared and to the field text otherwise.
     * addSearchHistory applies !! to it, so it must be set before that runs.
     */
    var searchWord: String? = null
    /**
     * Stays false unless the fragment arguments say otherwise; onViewCreated reads it and passes
     * it to MusicAdapter.
     */
    var fromRoute: Boolean = false
    lateinit var recommend_title: TextView
    lateinit var recommendBox: View

    // 本地音乐预加载
    private val localMusicPresenter = MusicScanner(MyApplication.sInstance)
    private var adapter: MusicAdapter? = null
    /**
     * The executor thread writes this after assigning mAllLocalMusicBean, so a UI-thread read that
     * sees true also sees the list.
     */
    @Volatile
    private var localLoaded = false
    /**
     * Reading this before loadLocalMusic assigns it would throw, which is why searchLocalMusic
     * checks localLoaded first.
     */
    lateinit var mAllLocalMusicBean: List<MusicNetBeanResponse.MusicBean>

    /**
     * The presenter is created on first use, normally when onViewCreated builds the adapter, and
     * it receives this fragment as its PlayerCallback.
     */
    private val shootMusicPlayPresenter: SearchPresenter by lazy {
        SearchPresenter(this)
    }
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Loading begins at construction, before any view exists, so it overlaps with view creation
     * and searches wait on localLoaded.
     */
    init {
        executor.execute { loadLocalMusic() }
    }

    /**
     * Runs on the executor thread. Setting the flag last keeps searches from seeing a flag that is
     * set before the list exists.
     */
    private fun loadLocalMusic() {
        mAllLocalMusicBean = localMusicPresenter.loadMediaStoreMusic()
        localMusicPresenter.mergeWithSdCardScan(mAllLocalMusicBean, null)
        localLoaded = true
    }

    /**
     * Each PlayerCallback method uses ?. on the adapter, so events that arrive before
     * onViewCreated creates it are dropped.
     */
    override fun onProgress(progress: Float) {
        adapter?.updatePlayProgress(progress)
    }

    override fun onError() {
        adapter?.dismissProgressDialog()
    }

    override fun onCompletion() {
        adapter?.onResume()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        adapter?.onPause(isLoading)
    }

    /**
     * Shows a toast with the player's message appended to the fixed text.
     */
    override fun onMessage(message: String) {
        ToastUtils2.showShortToast(activity, "音乐播放失败 $message")
    }

    override fun onPrepared() {
    }

    private var fromMaterial = false
    private var source: String? = null
    lateinit var editTextWithDel: EditTextWithDel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        editTextWithDel = view.findViewById(R.id.search_text)
        editTextWithDel.hint = "搜索歌曲、音乐"
        editTextWithDel.addTextChangedListener(this)
        editTextWithDel.setOnKeyListener(this)
        view.findViewById<View>(R.id.backText).setOnClickListener(this)
        view.findViewById<View>(R.id.searchText).setOnClickListener(this)
        recommendBox = view.findViewById(R.id.recommend_box)
        recommend_title = view.findViewById(R.id.recommend_title)
        historyTitle = view.findViewById<View>(R.id.historyTitle) as TextView
        historyBox = view.findViewById<View>(R.id.historyBox) as LinearLayout
        // Runs after historyTitle and historyBox are bound, because refreshHistoryView writes to
        // both.
        loadSearchHistory()
        rv_search_result = view.findViewById(R.id.rv_search_result)
        rv_search_result.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        // With no arguments, fromRoute, fromMaterial and source keep their defaults of false,
        // false and null.
        val arguments = arguments
        if (null != arguments) {
            fromRoute = arguments.getBoolean("from_route")
            fromMaterial = arguments.getBoolean("from_material")
            source = arguments.getString("source")
        }
        adapter = MusicAdapter(MyApplication.sInstance, shootMusicPlayPresenter, fromMaterial, fromRoute, source)
        // The listener casts activity to MultiMusicNewActivity, so the fragment must be hosted by
        // that activity.
        adapter!!.setMusicActionListener(object : MusicAdapter.MusicActionListener {
            override fun onAddClick() {}
            override fun onLoadMore() {}
            override fun onMusicSelected(musicBean: MusicNetBeanResponse.MusicBean) {
                if (activity != null) {
                    (activity as MultiMusicNewActivity).addMusic(musicBean)
                }
            }

            // Saves the current word to history, then asks the activity whether the download may
            // start. It returns false once the fragment is detached.
            override fun canStartDownload(): Boolean {
                addSearchHistory()
                return if (activity != null) {
                    (activity as MultiMusicNewActivity).onPreAdd()
                } else {
                    false
                }
            }
        })
        rv_search_result.adapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_music_search, container, false)
    }

    /**
     * Enter and Search are consumed on both key down and key up, but the work runs only on
     * ACTION_UP, so one press acts once. Filtering itself happens in afterTextChanged; this only
     * records history, pauses playback and closes the keyboard.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (event!!.action == KeyEvent.ACTION_UP) {
                searchWord = editTextWithDel.text.toString()
                if (!searchWord.isNullOrEmpty()) {
                    addSearchHistory()
                }
                shootMusicPlayPresenter.pause()
                AppUtil.closeKeyBoard(editTextWithDel)
            }
            return true
        }
        return false
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Every edit filters the whole list again, and clearing the field shows the recommend box in
     * place of the results.
     */
    override fun afterTextChanged(editable: Editable?) {
        if (editable!!.isEmpty()) {
            searchWord = ""
            recommendBox.visibility = View.VISIBLE
            recommend_title.visibility = View.VISIBLE
            rv_search_result.visibility = View.GONE
        } else {
            searchWord = editable.toString()
            recommendBox.visibility = View.GONE
            rv_search_result.visibility = View.VISIBLE
            searchLocalMusic(searchWord!!)
            ToastUtils2.showShortToast("正在查询中，请稍侯")
        }
    }

    /**
     * Example: with [a,b,c,d,e], searching c gives [c,a,b,d,e]. Searching f gives [f,a,b,c,d,e],
     * which is cut to [f,a,b,c,d]. The cut list is copied into a new ArrayList because subList
     * returns a view of the old one.
     */
    private fun addSearchHistory() {
        if (historyList.contains(searchWord)) {
            historyList.remove(searchWord)
        }
        historyList.add(0, searchWord!!)
        if (historyList.size > 5) {
            historyList = ArrayList(historyList.subList(0, 5))
        }

        val jsonArray = JSONArray()
        for (search in historyList) {
            jsonArray.put(search)
        }
        // The list is saved as a JSON array string, for example ["f","a"], and loadSearchHistory
        // parses it back on the next start.
        MyPreference.setAttributeString(historyKey, jsonArray.toString())
        refreshHistoryView()
    }

    /**
     * Keeps each bean whose name contains word. Kotlin's contains defaults to ignoreCase = false,
     * so the match is case-sensitive.
     */
    private fun searchLocalMusic(word: String) {
        // Local music is still loading in the background; retry shortly
        if (!localLoaded) {
            // The retry keeps the same word and runs on the UI thread, so the visibility changes
            // below are always made on that thread.
            MyApplication.getUiHandler().postDelayed({ searchLocalMusic(word) }, 50)
            return
        }

        val filtered = ArrayList<MusicNetBeanResponse.MusicBean>()
        for (bean in mAllLocalMusicBean) {
            if (bean.name.contains(word)) {
                filtered.add(bean)
            }
        }
        // Replaces the whole list, so notifyDataSetChanged redraws every row.
        adapter?.musicList = filtered
        adapter?.notifyDataSetChanged()

        // The recommend box also comes back when a non-empty word matches nothing.
        if (filtered.isEmpty()) {
            recommendBox.visibility = View.VISIBLE
            recommend_title.visibility = View.VISIBLE
        } else {
            recommendBox.visibility = View.GONE
            recommend_title.visibility = View.GONE
        }
    }

    /**
     * If the stored string is not valid JSON, the error is logged and any entries read before the
     * failure are kept. refreshHistoryView runs in every case.
     */
    private fun loadSearchHistory() {
        val historyString = MyPreference.getAttributeString(historyKey, "")
        if (ValidationUtils.isStringNotEmpty(historyString)) {
            try {
                val jsonArray = JSONArray(historyString)
                for (i in 0 until jsonArray.length()) {
                    val search = jsonArray.getString(i)
                    historyList.add(search)
                    if (i > 5) {
                        break
                    }
                }
            } catch (e: JSONException) {
                LogUtil.e(e)
            }
        }
        refreshHistoryView()
    }

    /**
     * The search button only pauses playback and closes the keyboard, because results already
     * follow each text change. The click is tracked after either action.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backText -> hideSearchPage()
            R.id.searchText -> {
                shootMusicPlayPresenter.pause()
                AppUtil.closeKeyBoard(editTextWithDel)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Closes the keyboard before asking the activity to hide the fragment, because the view is
     * still attached at that point.
     */
    fun hideSearchPage() {
        AppUtil.closeKeyBoard(editTextWithDel)
        if (activity != null) {
            (activity as MultiMusicNewActivity).onHideFragmentAndContainer()
        }
    }

    /**
     * Every tag is inflated again from historyList. Calling setText on a tag click also runs
     * afterTextChanged with the same word before the direct searchLocalMusic call.
     */
    private fun refreshHistoryView() {
        val historyNotEmpty = ValidationUtils.isCollectionNotEmpty(historyList)
        if (historyNotEmpty) {
            historyTitle.visibility = View.VISIBLE
            historyBox.visibility = View.VISIBLE
            historyBox.removeAllViews()
            for (i in historyList.indices) {
                val subView = LayoutInflater.from(context).inflate(R.layout.item_music_tag, historyBox, false)
                val textView = subView.findViewById<View>(R.id.tagText) as TextView
                textView.text = historyList[i]
                subView.setOnClickListener { clicked ->
                    searchWord = historyList[i]
                    editTextWithDel.setText(searchWord)
                    searchLocalMusic(searchWord.toString())
                    ToastUtils2.showShortToast("正在查询中，请稍侯")
                    SensorsDataAutoTrackHelper.trackViewOnClick(clicked)
                }
                historyBox.addView(subView)
            }
        } else {
            historyTitle.visibility = View.GONE
            historyBox.visibility = View.GONE
        }
    }

    /**
     * shutdownNow interrupts the loader if it is still running, and release frees the presenter,
     * creating it first if nothing used it before.
     */
    override fun onDestroy() {
        super.onDestroy()
        executor.shutdownNow()
        shootMusicPlayPresenter.release()
    }
}
