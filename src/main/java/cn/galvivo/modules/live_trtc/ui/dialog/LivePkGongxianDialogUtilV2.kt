/*
 * Shows a bottom-sheet dialog listing PK contribution entries, and the shared dialog field tracks
 * at most one dialog at a time. show builds the dialog and hands the inflated layout to initViews,
 * which wires the close and confirm buttons and fills a RecyclerView through GongxianAdapter; show
 * then sizes and shows the window. Both buttons end in dismissDialog, and the confirm button runs
 * the caller's callback first. The dismiss listener and dismissDialog both clear the field, so a
 * later show call can build a fresh dialog.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LivePkContributionModel
import cn.galvivo.util.AppUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

object LivePkGongxianDialogUtilV2 {

    /**
     * Holds the dialog currently on screen, or null. show refuses to open a second dialog while
     * this one is showing.
     */
    var dialog: Dialog? = null

    fun show(activity: Activity, data: List<LivePkContributionModel>, onConfirm: (() -> Unit)?) {
        if (dialog?.isShowing == true) {
            return
        }
        dialog = Dialog(activity, R.style.SingleChoiceDialog)
        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_live_pk_gongxian_test, null)
        dialog?.setContentView(rootView)

        initViews(rootView, activity, data, onConfirm)

        //设置窗体大小
        var params = rootView.layoutParams
        // The root view is stretched to the full screen width and fixed at 407 dp high, and the
        // dialog is then anchored to the bottom.
        params.width = activity.resources.displayMetrics.widthPixels
        params.height = AppUtil.dp2px(407F)
        rootView.layoutParams = params

        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setWindowAnimations(R.style.DialogSlideAnim)
        dialog?.setCanceledOnTouchOutside(true)
        // The field is cleared only when the dismissed dialog is still the one stored, so
        // dismissing an older instance cannot drop the reference to a newer one.
        dialog?.setOnDismissListener { if (dialog === it) dialog = null }
        dialog?.show()
    }

    fun initViews(rootView: View, activity: Activity, data: List<LivePkContributionModel>, onConfirm: (() -> Unit)?) {
        rootView.findViewById<ImageView>(R.id.image_view_close).setOnClickListener { onCloseClick(it) }
        // The confirm image runs onConfirm, which may be null, and then closes the dialog.
        rootView.findViewById<ImageView>(R.id.image_view_calm_down).setOnClickListener { onConfirmClick(onConfirm, it) }
        val ad = GongxianAdapter(activity)
        ad.replaceData(data)
        val rcv = rootView.findViewById<RecyclerView>(R.id.recycler_view)
        rcv.layoutManager = LinearLayoutManager(activity)
        rcv.adapter = ad
    }

    @SensorsDataInstrumented
    private fun onCloseClick(it: View) {
        dismissDialog()
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    @SensorsDataInstrumented
    private fun onConfirmClick(onConfirm: (() -> Unit)?, it: View) {
        // The callback runs before dismissDialog, while the dialog is still referenced.
        onConfirm?.invoke()
        dismissDialog()
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    /**
     * The dialog is dismissed if it is showing, and the reference is cleared either way.
     */
    fun dismissDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        dialog = null
    }

    class GongxianAdapter() :
            BaseQuickAdapter<LivePkContributionModel, BaseViewHolder>(R.layout.dialog_live_pk_gongxian_item) {
        /**
         * Used only to load the row images; when it is null, the icon and avatar are left
         * unloaded.
         */
        var activity: Activity? = null
            private set

        constructor(activity: Activity) : this() {
            this.activity = activity
        }

        override fun convert(helper: BaseViewHolder, item: LivePkContributionModel) {
            // The rank comes from the item's position in the adapter data as found by indexOf, not
            // from the holder position.
            val index = data.indexOf(item)
            // Rows are recycled, so each rank branch sets the visibility of both the medal image
            // and the rank text, not only the one it needs.
            if(index == 0){//第一名
               helper.setImageResource(R.id.image_view_step_bg, R.drawable.icon_contribute_list_bg_1)
                helper.setGone(R.id.text_view_step,true)
                helper.setGone(R.id.image_view_step_bg,false)
            }
            if(index == 1){
                helper.setImageResource(R.id.image_view_step_bg, R.drawable.icon_contribute_list_bg_2)
                helper.setGone(R.id.text_view_step,true)
                helper.setGone(R.id.image_view_step_bg,false)
            }
            if(index == 2){
                helper.setImageResource(R.id.image_view_step_bg, R.drawable.icon_contribute_list_bg_3)
                helper.setGone(R.id.text_view_step,true)
                helper.setGone(R.id.image_view_step_bg,false)
            }
            // Index 0 to 2 get a medal image and the number is hidden. From index 3 on, the number
            // shown is the one-based rank, so the fifth entry shows "5".
            if(index>=3){
                helper.setGone(R.id.image_view_step_bg,true)
                helper.setGone(R.id.text_view_step,false)
                helper.setText(R.id.text_view_step, "" + (index + 1))
            }
            // When conversion with toInt throws, the exception is caught and the value is shown as
            // it is. A null value leaves this field untouched.
            if(item.value!=null){
                try {
                    helper.setText(R.id.text_view_gongxian,""+item.value!!.toInt())
                }catch (e:Exception){
                    helper.setText(R.id.text_view_gongxian,""+item.value)
                }
            }
            if(item.rich_icon !=null){
                val imageview = helper.getView<ImageView>(R.id.image_view_icon)
                // The coin drawable serves as the default image for the rich icon.
                activity?.let { ImageLoader.loadImageWithDefaults(it, item.rich_icon!!,R.drawable.icon_jinbi_36, imageview) }
            }
            if(item.user != null){
                val imageview = helper.getView<ImageView>(R.id.image_view_avatar)
                var avatarUrl = item.user?.icon_url
                // The avatar is loaded only when the user has an icon URL, but the nickname is set
                // whenever the user is present.
                activity?.let { if (avatarUrl != null) ImageLoader.loadImageLegacy(it,avatarUrl, 0, imageview) }
                helper.setText(R.id.text_view_nick_name,""+item.user!!.name)
            }
        }

    }

}
