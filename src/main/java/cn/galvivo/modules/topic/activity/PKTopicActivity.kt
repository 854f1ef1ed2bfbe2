/*
 * Shows one PK topic: the topic id from the launching intent goes both to the pager, whose tabs
 * list the topic's posts, and to the presenter, which loads the head. The presenter's request is
 * kept as a Disposable. Its answer comes back through the TopicView callbacks, which fill the
 * title, description and count, and onDestroy disposes the request.
 */
package cn.galvivo.modules.topic.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.topic.adapter.PKTopicPagerAdapter
import cn.galvivo.modules.topic.bean.PKTopicTitleEntity
import cn.galvivo.util.ToastUtils2
import com.google.android.material.tabs.TabLayout
import io.reactivex.disposables.Disposable
import topic.contract.TopicView
import topic.presenter.PKTopicPresenter

/**
 * A PK topic's page: its head (name, description, how many take part; PKTopicPresenter) over the two
 * lists of its posts, 最新 and 最热 (PKTopicPagerAdapter's PKTopicNewFragment pages). Opened by the
 * route "pk_topic".
 */
class PKTopicActivity : BaseActivity(), TopicView {
    private var topicId = -1
    private var presenter: PKTopicPresenter? = null
    private var request: Disposable? = null
    lateinit var titleText: TextView
    lateinit var descText: TextView
    lateinit var countText: TextView
    lateinit var viewPager: ViewPager

    companion object {
        const val TOPIC_ID = "topic_id"

        fun start(context: Context, topicId: Int) {
            context.startActivity(Intent(context, PKTopicActivity::class.java).putExtra(TOPIC_ID, topicId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pk_topic)
        // Without the extra, topicId stays -1, and both the pager and the presenter are given -1
        // unchanged.
        topicId = intent.getIntExtra(TOPIC_ID, -1)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        titleText = findViewById(R.id.tv_title)
        descText = findViewById(R.id.tv_pk_desc)
        countText = findViewById(R.id.tv_pk_count)
        viewPager = findViewById(R.id.view_pager)
        viewPager.adapter = PKTopicPagerAdapter(supportFragmentManager, topicId)
        // Called after the adapter is set, so the tabs are built from the adapter's page titles.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
        presenter = PKTopicPresenter(this)
        // The returned Disposable is the one onDestroy cancels.
        request = presenter?.getData(topicId)
    }

    override fun showLoadingView() {
        titleText.text = getString(R.string.loading)
    }

    override fun showSuccessView(data: PKTopicTitleEntity) {
        titleText.text = data.pk_title
        descText.text = data.description
        // A count of 12 shows as "12人参与".
        countText.text = "${data.participantCount}人参与"
    }

    override fun showErrorView() {
        // Only the title is cleared; the description and the count keep what they showed before.
        titleText.text = ""
    }

    override fun showTip(tip: String) {
        ToastUtils2.showShortToast(this, tip)
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so a late answer is not delivered to this page's views.
        request?.dispose()
        super.onDestroy()
    }
}
