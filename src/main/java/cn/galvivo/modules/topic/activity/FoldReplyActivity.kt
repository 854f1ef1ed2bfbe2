/*
 * Shows one piece of content's replies as a pull-to-load list in which each row can carry up to
 * two nested sub-replies drawn as a single styled line. Taps on row parts go through one
 * child-click listener. That listener either calls the presenter (like, delete, post reply, load
 * more) or opens another screen. The presenter reports back through showList, hideInput and
 * toH5Page. A single input view is shared by every reply target, and each tap that opens it
 * replaces its callback, so typed text goes to the target tapped last. The nested adapter reaches
 * this activity by casting its context, so it only works when the list is hosted here.
 */
package cn.galvivo.modules.topic.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comment.CommentMapper
import app.comment.TimeFormatter
import app.social.MentionSpan
import app.topic.foldreply.FoldReplyPresenter
import app.util2.JsonUtils
import popup.PopItem
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity
import cn.galvivo.modules.live_trtc.presenter.ParamModel
import cn.galvivo.modules.live_trtc.ui.activity.LiveReportActivity
import json.JsonUtil
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView
import cn.galvivo.modules.topic.bean.ReplyComment
import cn.galvivo.mvp.base.BaseMvpActivity
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.activity.ReplyDetailActivity
import cn.galvivo.ui.dialog.BottomPopDialog
import cn.galvivo.ui.view.HeadIconView
import cn.galvivo.ui.view.PullToRefreshView
import cn.galvivo.ui.view.TopBar
import cn.galvivo.ui.view.VerticalPullToRefreshView
import cn.galvivo.util.DateUtils
import cn.galvivo.util.LogUtil
import cn.galvivo.util.TextWidthUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.util.ArrayList

/**
 * View half of the MVP pair; mPresenter comes from the base class and is typed by
 * getPresenterClass.
 */
class FoldReplyActivity : BaseMvpActivity<FoldReplyActivity, FoldReplyPresenter>() {
    lateinit var topBar: TopBar
    lateinit var rvComment: RecyclerView
    var linearLayoutManager:LinearLayoutManager? = null
    var mAdapter: FoldReplyAdapter? = null
    lateinit var inputView: TextAndEmojiInputView
    lateinit var verticalPullToRefreshView : VerticalPullToRefreshView

    override fun layoutId() = R.layout.activity_fold_reply

    override fun initView() {
        topBar = findViewById(R.id.topBar)
        inputView = findViewById(R.id.inputView)
        rvComment = findViewById(R.id.rvComment)
        verticalPullToRefreshView = findViewById(R.id.verticalPullToRefreshView)
        topBar.titleView.setText(getString(R.string.reply_detail))
        topBar.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f)
        topBar.titleView.setTextColor(Color.RED)
        mAdapter = FoldReplyAdapter()
        // Only registered ids reach the listener below, so a branch added to the when also needs
        // its id added here.
        mAdapter?.addChildClickViewIds(R.id.image_praise, R.id.reply_text, R.id.item_text, R.id.view_all_reply, R.id.image_menu)
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as ReplyComment
            when (view.id) {
                R.id.image_menu -> {
                    val dialog = BottomPopDialog(activity)
                    val list = ArrayList<PopItem>()
                    // The delete option is offered only when the reply's author id equals the
                    // current user id; report and cancel are always listed.
                    if (item.user?.id == ServerHandler.getCurrentUserId()) {
                        list.add(PopItem("delete", "删除"))
                    }
                    list.add(PopItem("report", "举报"))
                    list.add(PopItem("cancel", "取消"))
                    dialog.setItems(list)
                    // The cancel key matches no branch, so choosing it does nothing here.
                    dialog.setOnItemClickListener { b ->
                        if (b.key == "report") {
                            // The report screen gets a JSON-encoded ParamModel with kind "content"
                            // and the reply id as a string.
                            LiveReportActivity.showActivity(activity, JsonUtil.toJson(ParamModel(kind = "content", obId = "" + item.id)))
                        } else if (b.key == "delete") {
                            // Passes -1 and no parent comment, whereas showDialog passes the
                            // parent row index and parent comment for a nested reply.
                            mPresenter?.deleteReply(-1, null, item, position)
                        }
                    }
                    dialog.show()
                }
                R.id.image_praise -> {
                    if (ServerHandler.isLoggedIn()) {
                        // The request is sent, and the row is then flipped locally without waiting
                        // for a result. For example, liked 0 with like_count 4 becomes liked 1
                        // with like_count 5, and setData rebinds that row.
                        mPresenter?.toggleLike(item)
                        item.liked = if (item.liked == 1) 0 else 1
                        item.like_count += if (item.liked == 1) 1 else -1
                        mAdapter?.setData(position, item)
                    } else {
                        // When logged out, nothing is sent and the row keeps its state.
                        RegisterAndLoginActivity.showActivity(this, false, false)
                    }
                }
                R.id.reply_text -> {
                    inputView.showInput()
                    // Each tap replaces the callback, so the text is posted against this row's
                    // position and item, with the row's id as the reply target.
                    inputView.setTextAndEmojiInputCallback { value ->
                        mPresenter?.postReply(position, item, "" + mPresenter?.contentId, value, "" + ServerHandler.getCurrentUserId(), "" + item.id)
                    }
                }
                R.id.view_all_reply -> {
                    // Same path as the item_text branch: the reply is mapped to a comment,
                    // serialized and handed to the detail screen together with kind and content
                    // id.
                    val str = JsonUtils.toJson2(CommentMapper.toComment(item))
                    val intent = Intent(activity, ReplyDetailActivity::class.java)
                    intent.putExtra("comment", str)
                    intent.putExtra("kind", "content")
                    intent.putExtra("id", "" + mPresenter?.contentId)
                    activity.startActivity(intent)
                }
                R.id.item_text -> {
                    val str = JsonUtils.toJson2(CommentMapper.toComment(item))
                    val intent = Intent(activity, ReplyDetailActivity::class.java)
                    intent.putExtra("comment", str)
                    intent.putExtra("kind", "content")
                    intent.putExtra("id", "" + mPresenter?.contentId)
                    activity.startActivity(intent)
                }
            }
        }
        linearLayoutManager = LinearLayoutManager(this)
        rvComment.layoutManager = linearLayoutManager
        rvComment.adapter = mAdapter
        verticalPullToRefreshView.setFooterRefreshEnabled(true)
        verticalPullToRefreshView.setOnFooterRefreshListener(object : PullToRefreshView.OnFooterRefreshListener {
            override fun onFooterRefresh(view: PullToRefreshView?) {
                // nothing loaded yet, so there is no page to continue from
                if (mAdapter?.data?.isEmpty() == true) {
                    return
                }

                var replyComment : ReplyComment ?= null

                if(mAdapter != null &&  ! mAdapter!!.data.isEmpty()) {
                    // The last loaded reply's seq serves as the cursor for the next page, and
                    // loadMore true makes showList append.
                    replyComment = mAdapter?.data?.get(mAdapter!!.data.size-1)
                }

                mPresenter?.loadReplies("" + mPresenter?.contentId, true, replyComment?.seq ?: 0L)

            }
        })
    }

    override fun getPresenterClass() = FoldReplyPresenter::class.java

    /**
     * loadMore appends to the current rows, otherwise the list is replaced, as on a first load.
     */
    fun showList(loadMore: Boolean, list: List<ReplyComment>) {
        if (loadMore) {
            mAdapter?.addData(list)
        } else {
            mAdapter?.setList(list)
        }
    }

    /**
     * Opens nothing by itself; it only makes the title open the page when tapped, and a later call
     * replaces the URL.
     */
    fun toH5Page(url: String) {
        topBar.titleView?.setOnClickListener { SimpleH5Activity.showActivity(this, url) }
    }


    fun hideInput() {
        inputView.reset()
    }

    /**
     * Builds each nested reply as one clickable line: the author, optionally the replied-to user,
     * then grey content.
     */
    class CommentInnerAdapter : BaseQuickAdapter<ReplyComment, BaseViewHolder>(R.layout.item_adapter_comment_inner) {
        override fun convert(helper: BaseViewHolder, item: ReplyComment) {

            var spanableInfo = SpannableString("")
            val user1 = item.user
            val user2 = item.reply_user;

            // With a reply target the line reads author, reply word, colon, target name, content;
            // otherwise author, colon, content.
            if (user2 != null) {
                // Names are cut to a width of 12 by TextWidthUtil, and "..." is added only when
                // the full name's measured width exceeds 12.
                var name1 = TextWidthUtil.truncateByWidth(user1?.name, 12)
                if (TextWidthUtil.getTextWidth(user1?.name) > 12) {
                    name1 += "..."
                }
                var name2 = TextWidthUtil.truncateByWidth(user2.name, 12)
                if (TextWidthUtil.getTextWidth(user2.name) > 12) {
                    name2 += "..."
                }

                var fullName = name1 + MyApplication.getToString(R.string.reply) + ":" + name2
                spanableInfo = SpannableString(fullName + item.content)

                val startPos1 = 0
                val endPos1 = startPos1 + name1.length
                // skip the reply word and the colon
                val startPos2 = endPos1 + 3
                // Worked example: author "Ann" gives [0,3) and the target starts at 6, so "Bo"
                // gives [6,8); the grey span then runs from 8 to the end.
                val endPos2 = startPos2 + name2.length

                val foldPos2 = spanableInfo.length

                // MentionSpan needs an Activity, so the cast throws if the adapter's context is
                // not one.
                val span1 = MentionSpan(context as Activity, user1?.id, "#4A90E2")
                spanableInfo.setSpan(span1, startPos1, endPos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val span2 = MentionSpan(context as Activity, user2.id, "#4A90E2")
                spanableInfo.setSpan(span2, startPos2, endPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val spanColor = ForegroundColorSpan(Color.parseColor("#FF666666"))
                spanableInfo.setSpan(spanColor, endPos2, foldPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            } else {
                var name1 = TextWidthUtil.truncateByWidth(user1?.name, 12)
                if (TextWidthUtil.getTextWidth(user1?.name) > 12) {
                    name1 += "..."
                }

                var fullName: String = name1 + ":" + item.content
                spanableInfo = SpannableString(fullName)

                val startPos1 = 0
                val endPos1 = startPos1 + name1.length

                // The grey span starts right after the name, so the colon is grey along with the
                // content.
                val foldPos1 = name1.length
                val foldPos2 = fullName.length

                val span1 = MentionSpan(context as Activity, user1?.id, "#4A90E2")
                spanableInfo.setSpan(span1, startPos1, endPos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val spanColor = ForegroundColorSpan(Color.parseColor("#FF666666"))
                spanableInfo.setSpan(spanColor, foldPos1, foldPos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            val textView = helper.getView<TextView>(R.id.reply_text);
            if (textView != null) {
                textView.text = spanableInfo;
            }

            if (textView != null) {
                // Needed for the MentionSpans to receive taps; without it the names render but do
                // not respond.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    class FoldReplyAdapter : BaseQuickAdapter<ReplyComment, BaseViewHolder>(R.layout.item_adapter_comment) {
        override fun convert(helper: BaseViewHolder, item: ReplyComment) {
            // The divider is hidden only on the row whose item equals the first element in the
            // data.
            helper.setVisible(R.id.fl_line, data[0] != item)
            // indexOf returns the first equal element, and this index is later passed to the
            // presenter as the parent row.
            val index = data.indexOf(item)
            val user = item.user
            val iconView = helper.getView<HeadIconView>(R.id.icon_view)
            iconView?.setUserIcon(user?.id ?: 0, user?.icon_url, user?.vip ?: 0)
            helper.setText(R.id.item_nick, "${user?.name}")
            val date = DateUtils.parseDateTime(item.created_at)
            helper.setText(R.id.item_time, "${TimeFormatter.format(date)}")
            helper.setText(R.id.item_text, "${item.content}")
            val textView = helper.getView<TextView>(R.id.image_praise)
            textView?.isSelected = 1 == item.liked

            // load ttf
            val typeface = ResourcesCompat.getFont(context, R.font.std)

            if (item.like_count <= 0) {
                helper.setText(R.id.image_praise, "点赞")
            } else {
                helper.getView<TextView>(R.id.image_praise)?.typeface = typeface
                helper.setText(R.id.image_praise, "${item.like_count}")
            }

            val items = item.replies
            if (items != null && !items.isEmpty()) {

                helper.setVisible(R.id.layout_inner, true)

                val recyclerView = helper.getView<RecyclerView>(R.id.rv_inner)
                // A new sub-adapter and listener are created on every bind, so nested rows never
                // share state across parent rows.
                val mSubAdapter = CommentInnerAdapter()
                mSubAdapter.addChildClickViewIds(R.id.reply_text)

                recyclerView?.layoutManager = MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                mSubAdapter.setOnItemChildClickListener { adapter, view, position ->
                    val subItem: ReplyComment = mSubAdapter.getItem(position) as ReplyComment
                    // Ids are compared as strings; tapping your own sub-reply opens the options
                    // dialog, and any other sub-reply opens input to answer it.
                    if (subItem.user?.id.toString() == "" + ServerHandler.getCurrentUserId()!!) {

                        try {
                            // Failures are caught and logged, so the tap does nothing rather than
                            // crash.
                            val activity = context as FoldReplyActivity;
                            activity.showDialog(index = index, comment = item, item = subItem, orgIndex = position, adapter = mSubAdapter);
                        } catch (e: Exception) {
                            LogUtil.e(e);
                        }

                    } else {

                        try {
                            val activity = context as FoldReplyActivity;
                            activity.inputView.showInput()
                            activity.inputView.setTextAndEmojiInputCallback { value ->
                                activity.mPresenter?.postReply(index, item, "" + activity.mPresenter?.contentId, "" + value, "" + ServerHandler.getCurrentUserId(), "" + subItem.id)
                            }

                        } catch (e: Exception) {
                            LogUtil.e(e);
                        }

                    }
                }
                // At most two sub-replies are shown; with three or more, only the first two are
                // bound.
                if (items.size > 2) {
                    val replies = ArrayList<ReplyComment>()
                    replies.add(items.get(0))
                    replies.add(items.get(1))
                    mSubAdapter.setNewInstance(replies)
                } else {
                    mSubAdapter.setNewInstance(items.toMutableList())
                }
                recyclerView?.adapter = mSubAdapter

                if (items.size > 2) {
                    // setGone(false) makes the link visible.
                    helper.setGone(R.id.view_all_reply, false)
                    // The label uses reply_count from the server rather than the size of the
                    // loaded list.
                    helper.setText(R.id.view_all_reply, "查看全部" + item.reply_count + "条回复")
                } else {
                    helper.setGone(R.id.view_all_reply, true)
                }
            } else {
                // The nested area is hidden when replies is null or empty.
                helper.setVisible(R.id.layout_inner, false)
            }
        }
    }

    /**
     * Options for a nested reply: reply is always listed, and delete appears only when the
     * presenter's isOwnComment is true. index and comment identify the parent row, while orgIndex
     * is the sub-reply's position in the nested list.
     */
    fun showDialog(index: Int, comment: ReplyComment? = null, item: ReplyComment, orgIndex: Int, adapter: CommentInnerAdapter) {
        val dialog = BottomPopDialog(activity)
        val list = ArrayList<PopItem>()

        list.add(PopItem("reply", "回复"))

        if (mPresenter?.isOwnComment(item) ?: false) {
            list.add(PopItem("delete", "删除"))
        }

        list.add(PopItem("cancel", "取消"))
        dialog.setItems(list)
        dialog.setOnItemClickListener { b ->
            if (b.key == "reply") {

                try {
                    val activity = this;
                    activity.inputView.showInput()
                    // Replaces the shared input callback so the next submission replies to this
                    // sub-reply under its parent.
                    activity.inputView.setTextAndEmojiInputCallback { value ->
                        activity.mPresenter?.postReply(index, comment, "" + activity.mPresenter?.contentId, "" + value, "" + ServerHandler.getCurrentUserId(), "" + item.id)
                    }

                } catch (e: Exception) {
                    LogUtil.e(e);
                }

            } else if (b.key == "delete") {

                // Passes both the parent row index and the nested position.
                mPresenter?.deleteReply(index, comment, item, orgIndex);

            }
        }
        dialog.show()

    }


}
