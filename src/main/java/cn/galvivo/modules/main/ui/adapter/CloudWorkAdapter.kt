/*
 * Binds cloud Work items for a load-more list. It handles edit mode, selection, cover, text and
 * download status the same way the draft list does, and adds a label for deleted works. convert
 * sets the visibility of every view it touches on each call, so recycled rows carry nothing over.
 * The constructor copies the given list with toMutableList.
 */
package cn.galvivo.modules.main.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.main.model.bean.Work
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

class CloudWorkAdapter(data: List<Work>) : BaseQuickAdapter<Work, BaseViewHolder>(R.layout.item_cloud_work, data.toMutableList()),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: Work) {
        val chooseImageView = helper.getView<ImageView>(R.id.iv_icon)
        val coverImageView = helper.getView<ImageView>(R.id.iv_cover)
        val titleTextView = helper.getView<TextView>(R.id.tv_title)
        val sizeTextView = helper.getView<TextView>(R.id.tv_size)
        val updateTextView = helper.getView<TextView>(R.id.tv_update)
        val downloadLayout = helper.getView<LinearLayout>(R.id.ll_download)
        val downloadStatusImageView = helper.getView<ImageView>(R.id.iv_download_status)
        val downloadStatusTextView = helper.getView<TextView>(R.id.tv_download_status)
        val deletedTextView = helper.getView<TextView>(R.id.tv_deleted)

        // The check icon and the download area swap visibility: editing shows the icon and hides
        // downloads, otherwise the reverse.
        if (item.isEditing) {
            chooseImageView.visibility = View.VISIBLE
            downloadLayout.visibility = View.GONE
        } else {
            chooseImageView.visibility = View.GONE
            downloadLayout.visibility = View.VISIBLE
        }
        if (item.isChoose) {
            chooseImageView.setImageResource(R.drawable.file_manager_checked)
        } else {
            chooseImageView.setImageResource(R.drawable.file_manager_uncheck)
        }
        ImageLoader.loadImage(chooseImageView.context, item.logo_url, R.drawable.default_image, coverImageView)
        titleTextView.text = item.name
        sizeTextView.text = item.size
        updateTextView.text = item.update_time
        // The deleted label follows is_deleted on every bind. It is set apart from the edit state,
        // so a deleted item outside edit mode still shows the download area.
        deletedTextView.visibility = if (item.is_deleted) View.VISIBLE else View.GONE

        // Status 1 shows progress text, e.g. progress 80 gives "80%". Status 2 shows a fixed
        // waiting label. Status 0 and unknown values fall back to the icon alone.
        when (item.download_status) {
            0 -> {
                downloadStatusImageView.visibility = View.VISIBLE
                downloadStatusTextView.visibility = View.GONE
            }
            1 -> {
                downloadStatusImageView.visibility = View.GONE
                downloadStatusTextView.visibility = View.VISIBLE
                downloadStatusTextView.text = "${item.progress}%"
            }
            2 -> {
                downloadStatusImageView.visibility = View.GONE
                downloadStatusTextView.visibility = View.VISIBLE
                downloadStatusTextView.text = "等待中"
            }
            else -> {
                downloadStatusImageView.visibility = View.VISIBLE
                downloadStatusTextView.visibility = View.GONE
            }
        }
    }

}
