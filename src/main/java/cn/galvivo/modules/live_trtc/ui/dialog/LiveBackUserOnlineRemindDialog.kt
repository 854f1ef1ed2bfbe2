/*
 * Shows a centered popup about one user taken from the bean: name, ID, info text and cover image,
 * plus a button that navigates to the bean's route. onCreate inflates the layout, looks up the
 * views into nullable fields and configures the window. Only after that does it call bindViews,
 * which reads those fields, so the order of these calls must stay as it is. The bean is fixed at
 * construction.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util2.ImageLoader
import cn.galvivo.modules.live_trtc.bean.LiveBackUserOnlineRemindBean
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.utilcode.util.ScreenUtils

class LiveBackUserOnlineRemindDialog(context: Context,liveBackUserOnlineRemindBean: LiveBackUserOnlineRemindBean): BaseDialog(context,2131952808) {
    var rootLayout: ConstraintLayout? = null
    var closeButton: ImageView? = null
    var nameView: TextView? = null
    var idView: TextView? = null
    var infoView: TextView? = null
    var coverImage: ImageView? = null
    var jumpButton: ImageView? = null
    val remindBean = liveBackUserOnlineRemindBean

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(2131560174)
        rootLayout = findViewById(2131362615)
        closeButton = findViewById(2131362701)
        nameView = findViewById(2131370364)
        idView = findViewById(2131370361)
        infoView = findViewById(2131369654)
        coverImage = findViewById(2131364307)
        jumpButton = findViewById(2131364271)
        window?.setGravity(Gravity.CENTER)
        window?.setWindowAnimations(2131951902)
        setCanceledOnTouchOutside(true)
        super.onCreate(savedInstanceState)
        bindViews()
    }

    override fun getTitle(): String {
        return "邀请成功弹窗"
    }

    fun bindViews() {
        rootLayout?.let {
            // width is the screen width minus 32dp, height keeps the 343:418 card ratio
            val layoutParams = it.layoutParams
            layoutParams.width = ScreenUtils.getScreenWidth() - AppUtil.dp2px(32.0f)
            // With a 984px card width, the height is 984 * 418 / 343 = 1199 after integer
            // division. This card is therefore taller than the rewards card at the same width.
            layoutParams.height = (ScreenUtils.getScreenWidth() - AppUtil.dp2px(32.0f)) * 418 / 343
            it.layoutParams = layoutParams
        }

        closeButton?.setOnClickListener { v: View ->
            dismiss()
        }
        nameView?.text = remindBean.name
        // The ID gets a full-width colon prefix, so an id of 123 is shown as "ID：123".
        idView?.text = "ID：" + remindBean.id
        infoView?.text = remindBean.info
        coverImage?.let { ImageLoader.loadImageSimple(context, remindBean.img, it) }
        // The route comes straight from the bean. The jump is requested with the dialog's context
        // before dismiss closes the popup.
        jumpButton?.setOnClickListener { v1: View ->
            UnifyJumpHandler.INS.jump(
                context,
                remindBean.route,
                false
            )
            dismiss()
        }
    }
}
