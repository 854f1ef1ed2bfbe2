/*
 * Shows a full-screen dialog that lists recommended music for a template. The user can check one
 * track, preview tracks through a SearchPresenter player, and the checked tracks are handed back
 * through RecommendMusicListener. Selection and playback state live on the shared MusicBean flags,
 * which the adapter redraws after each change. Dismissing the dialog releases the player. Confirm,
 * cancel and play taps each send a StatUtil event.
 */
package cn.galvivo.modules.album_new.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics2.StatUtil
import app.media6.SearchPresenter
import cn.galvivo.R
import cn.galvivo.bean.MusicNetBeanResponse
import cn.galvivo.modules.album_new.model.bean.RecommendQueryResponse
import cn.galvivo.modules.album_new.model.bean.TemplateListBody
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.util.NetworkUtil
import cn.galvivo.util.ToastUtil
import exiting.RecommendMusicListener

/**
 * 点歌弹窗
 */
class RecommendMusicDialog(context: Context, theme: Int) : BaseDialog(context, theme) {
    var titleView: TextView?=null
    var recyclerView: RecyclerView?=null
    var confirmButton: TextView?=null
    var cancelButton: TextView?=null
    var player:SearchPresenter?=null
    var musicList= ArrayList<MusicNetBeanResponse.MusicBean>()
    var listener: RecommendMusicListener?=null
    var template: TemplateListBody.TemplateItem?= null

    /**
     * 销毁音乐播放器
     */
    override fun dismiss() {
        // Releasing here stops playback on every close, because confirm and cancel both end in
        // dismiss.
        super.dismiss()
        player?.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_recommend_music)
        titleView=findViewById(2131369832)//模板名称
        recyclerView=findViewById(R.id.recycler_view)//音乐列表
        confirmButton=findViewById(R.id.tv_confirm)//确定按钮
        cancelButton=findViewById(R.id.tv_cancel)//取消按钮

        // Falls back to an empty title when no template was set.
        titleView?.text = template?.name ?: ""

        player= SearchPresenter(null)
        // musicList must be non-empty here; checking the first track by default means confirm
        // returns a track even if the user never taps a row.
        musicList[0].isChecked = true//将模板列表中的第一首音乐标记为选中状态。
        // The adapter holds the same MusicBean objects as musicList, so flags changed through
        // adapter.data are seen when onConfirmClick scans musicList.
        val adapter= RecommendMusicAdapter(musicList)//绑定数据
        recyclerView?.adapter=adapter
        recyclerView?.layoutManager=LinearLayoutManager(context)
        adapter.setOnItemClickListener{_,view,position->//选择音乐
            selectMusic(adapter,view,position)
        }
        adapter.setOnItemChildClickListener{_,view,position->//播放音乐
            onMusicChildClick(adapter,view,position)
        }
        confirmButton?.setOnClickListener {//确定按钮回调
            onConfirmClick(it)
        }
        cancelButton?.setOnClickListener {//取消按钮回调
            onCancelClick(it)
        }

    }
    /**
     * 音乐列表Item点击
     */
    private fun selectMusic(adapter: RecommendMusicAdapter, view: View, position: Int) {
        // Clearing every flag first means the next toggle always ends true, so exactly one track
        // stays checked. For example, with row 0 checked, tapping row 2 leaves only row 2 checked,
        // and tapping row 0 again keeps it checked.
        for (item in adapter.data) item.isChecked = false
        val item = adapter.data[position]
        item.isChecked = !item.isChecked
        adapter.notifyDataSetChanged()
    }
   //音乐播放
    private fun onMusicChildClick(adapter: RecommendMusicAdapter, view: View, position: Int) {
        when(view.id){
            R.id.iv_play->{
                val item = adapter.data[position] as MusicNetBeanResponse.MusicBean
                // Without a network, playback and its icon change are skipped, but the stat event
                // below is still sent.
                if (NetworkUtil.isNetworkAvailable()) {
                    player?.play(item.audio_url,item.start)//播放音乐
                    listener?.onPreviewMusic()
                    // The loop variable shadows item only inside the loop; the next line marks the
                    // tapped track, so only that row shows as playing.
                    for (item in adapter.data) item.isPlaying = false//将全部音乐状态设置为停止状态
                    item.isPlaying = true//将指定的音乐状态设置为播放状态
                    adapter.notifyDataSetChanged()
                } else {
                    ToastUtil.showShortToast("无网络连接")
                }
                val map = HashMap<String, String>()
                map["musicId"] = item.id
                StatUtil.onEvent(51801001, map)
            }
            else->{}
        }

    }
 //确定回调
    private fun onConfirmClick(v: View) {
        // Collects the checked tracks; with the single-selection rule in selectMusic this is
        // normally one track.
        var musicBeans =ArrayList<MusicNetBeanResponse.MusicBean>()//可变音乐列表
        for(it in musicList){//符合条件的音乐
            if(it.isChecked){
                musicBeans.add(it)
            }
        }
        // With no listener set, nothing is delivered, but the dialog still closes.
        listener?.onConfirm(musicBeans)//回调选中的音乐
        dismiss()
        StatUtil.onEvent(51801003)
    }
//取消回调
    private fun onCancelClick(v: View) {
        StatUtil.onEvent(51801002)
        dismiss()

    }

    /**
     * Sets listener, musicList and template before show, because onCreate reads them.
     * resp.templates must be non-empty, and the dialog shares resp.music_list rather than a copy.
     */
    constructor(context: Context, onClickListener: RecommendMusicListener, resp: RecommendQueryResponse) : this(context, R.style.dialog_fullscreen_trans) {

        this.listener = onClickListener
        this.musicList = resp.music_list
        this.template = resp.templates[0]
    }


    override fun getTitle(): String {
        return "推荐歌曲"
    }

}
