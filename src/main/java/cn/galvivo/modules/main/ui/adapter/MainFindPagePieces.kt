package cn.galvivo.modules.main.ui.adapter

// The row listeners MainFindPageAdapter names: a row's button follows the row's route.

import android.content.Context
import android.view.View
import cn.galvivo.bean.Datas
import cn.galvivo.ui.handler.UnifyJumpHandler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

/** A nearby user opens the user's route. */
class SameCityItemClickListener(private val context: Context) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data.getOrNull(position) as? Datas.User ?: return
        UnifyJumpHandler.INS.jump(context, item.user.route, false)
    }
}

/** A group card opens the group's route. */
class GroupItemClickListener(private val context: Context) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data.getOrNull(position) as? Datas.Group ?: return
        UnifyJumpHandler.INS.jump(context, item.route, false)
    }
}

/** A college cover opens its route. */
class AcademyItemClickListener(private val context: Context) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data.getOrNull(position) as? Datas.College ?: return
        UnifyJumpHandler.INS.jump(context, item.route, false)
    }
}

/** A more-section entry opens its route. */
class NewUserItemClickListener(private val context: Context) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data.getOrNull(position) as? Datas.SubModule ?: return
        UnifyJumpHandler.INS.jump(context, item.route, false)
    }
}
