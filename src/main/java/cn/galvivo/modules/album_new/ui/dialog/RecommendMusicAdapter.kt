/*
 * Binds each music entry to a row showing its name, a check icon and a play icon. A row's look
 * depends only on the item's isChecked and isPlaying flags, so callers change those flags and then
 * refresh the adapter to redraw rows.
 */
package cn.galvivo.modules.album_new.ui.dialog

import android.graphics.Color
import cn.galvivo.R
import cn.galvivo.bean.MusicNetBeanResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 点歌界面适配器
 */
class RecommendMusicAdapter(layoutResId: Int, data:MutableList<MusicNetBeanResponse.MusicBean>)
    : BaseQuickAdapter<MusicNetBeanResponse.MusicBean,BaseViewHolder>(layoutResId,data){

    /**
     * Registers the play icon as a child-click target, so taps on it reach the child click
     * listener instead of the row click listener.
     */
    constructor(data:MutableList<MusicNetBeanResponse.MusicBean>) : this(R.layout.item_recommend_music, data) {
        addChildClickViewIds(R.id.iv_play)
    }

    override fun convert(helper: BaseViewHolder, item: MusicNetBeanResponse.MusicBean) {
        helper.setText(R.id.tv_title,item.name)
        // A checked row gets the highlighted title colour and the selected check icon; any other
        // row falls back to grey and the unselected icon.
        if (item.isChecked){
            helper.setTextColor(R.id.tv_title,Color.parseColor("#FFF55A45"))
            helper.setImageResource(R.id.iv_check,R.drawable.icon_recommend_music_selected)
        }else{
            helper.setTextColor(R.id.tv_title,Color.parseColor("#FF555555"))
            helper.setImageResource(R.id.iv_check,R.drawable.icon_recommend_music_not_selected)
        }
        if (item.isPlaying){
            helper.setImageResource(R.id.iv_play,R.drawable.icon_play_home)
        }else{
            helper.setImageResource(R.id.iv_play,R.drawable.icon_pause_home)
        }

    }
}
