package cn.galvivo.modules.main.ui.fragment

// The subscriber and listeners MainFindFragment names.

import analytics2.StatUtil
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.galvivo.bean.FindPageEntity
import cn.galvivo.modules.main.ui.activity.AddFriendsSearchActivity
import cn.galvivo.modules.main.ui.activity.SearchNewActivity
import cn.galvivo.ui.handler.UnifyJumpHandler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import io.reactivex.observers.DisposableObserver

/** The find page's answer: its sections shown, or the error page; a pull-to-refresh ends either way. */
class FindPageSubscriber(private val fragment: MainFindFragment) : DisposableObserver<FindPageEntity>() {
    override fun onNext(data: FindPageEntity) {
        fragment.swipe_refresh.isRefreshing = false
        fragment.showFindPage(data)
    }

    override fun onError(e: Throwable) {
        fragment.swipe_refresh.isRefreshing = false
        fragment.showNetError()
    }

    override fun onComplete() {
    }
}

/** The error page's 重试 asks again, over the loading page. */
class RetryClickListener(private val fragment: MainFindFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.net_error_page.visibility = View.GONE
        fragment.loading_page.visibility = View.VISIBLE
        fragment.requestFindPage()
    }
}

/** Pull-to-refresh asks the page again. */
class RefreshListener(private val fragment: MainFindFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.requestFindPage()
    }
}

/** The search bar opens the search page (as MainFindFragmentV2's). */
class SearchClickListener(private val fragment: MainFindFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        SearchNewActivity.start(fragment.activity, 0)
        StatUtil.onEvent(70114)
    }
}

/** The add-user button opens the add-friends search, as MainFindFragmentV2's does. */
class AddUserClickListener(private val fragment: MainFindFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        AddFriendsSearchActivity.showActivity(fragment.activity)
        StatUtil.onEvent(70115)
    }
}

/** A section's 查看全部 follows the section's route. */
class ItemChildClickListener(private val fragment: MainFindFragment) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val section = adapter.data.getOrNull(position) as? FindPageEntity.Layout ?: return
        UnifyJumpHandler.INS.jump(fragment.activity, section.route, false)
    }
}
