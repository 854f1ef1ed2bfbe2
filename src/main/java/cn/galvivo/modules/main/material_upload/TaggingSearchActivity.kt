/*
 * A tag-picking screen: each edit to the text field asks the view model for recommended tags, and
 * the observed result switches between an empty-state group and the list. Tapping a row, or
 * confirming a valid custom tag, puts the text under "select_text" in the launching intent, sets
 * RESULT_OK and finishes, so the caller gets it in onActivityResult with request code 300.
 * onCreate must bind the lateinit views before initView and subscribeData run, because the
 * listeners and observers touch them.
 */
package cn.galvivo.modules.main.material_upload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.main.repository.TaggingSearchRepository
import cn.galvivo.modules.main.ui.adapter.TaggingSearchAdapter
import cn.galvivo.modules.main.viewmodel.MaterialModelFactory
import cn.galvivo.modules.main.viewmodel.TaggingSearchViewModel
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.dpToPx
import cn.galvivo.util.setCornerBackground

class TaggingSearchActivity : BaseActivity() {

    companion object {
        /**
         * The context is cast to Activity to call startActivityForResult, so a non-Activity
         * context throws ClassCastException; the caller must match request code 300 to read the
         * result.
         */
        fun start(context: Context, source:String){
            val intent = Intent(context,TaggingSearchActivity::class.java)
            intent.putExtra("source",source)
            (context as Activity).startActivityForResult(intent,300)
        }
    }

    lateinit var iv_back:ImageView
    lateinit var tv_add_tag:TextView
    lateinit var et_content:EditText
    lateinit var rv_content:RecyclerView
    lateinit var group_tag_empty:Group

    val viewModel by viewModels<TaggingSearchViewModel> {
        MaterialModelFactory(
            TaggingSearchRepository()
        )
    }

    val layoutManager by lazy {
        LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
    }

    val contentAdapter by lazy {
        TaggingSearchAdapter(this) {
            // Reusing the launching intent means the result still carries its original extras,
            // such as "source", next to "select_text".
            val intent = intent
            intent.putExtra("select_text",it)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    private var source: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_tagging)
        iv_back = findViewById(R.id.iv_back)
        tv_add_tag = findViewById(R.id.tv_add_tag)
        et_content = findViewById(R.id.et_content)
        rv_content = findViewById(R.id.rv_content)
        group_tag_empty = findViewById(R.id.group_tag_empty)
        initView()
        initData()
        subscribeData()
    }

    fun subscribeData() {
        viewModel.errorMsg.observe(this) {
            it?.let { errorStr ->
                ToastUtil.showShortToast(errorStr)
            }
        }

        viewModel.recommendData.observe(this) {
            // A null response, a null text_list and an empty text_list all show the empty-state
            // group and hide the list.
            if(it?.text_list==null||it?.text_list?.isEmpty() == true) {
                group_tag_empty.visibility = View.VISIBLE
                rv_content.visibility = View.GONE

            } else {
                group_tag_empty.visibility = View.GONE
                rv_content.visibility = View.VISIBLE
                // The adapter is only given the list when it is known to be non-empty.
                contentAdapter.items = it?.text_list
            }
        }
    }

    fun initData() {
        source = intent.getStringExtra("source")
    }

    fun initView() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_add_tag.setOnClickListener {
            // Blank input does nothing, with no toast, so tapping add on an empty field is
            // silently ignored.
            if(et_content.text == null || !ValidationUtils.isStringNotEmpty(et_content.text.toString())){
                return@setOnClickListener
            }
            // Length counts UTF-16 chars, so a 7-character tag is rejected with a toast while a
            // 6-character tag is accepted.
            if(et_content.text.length>6) {
                ToastUtil.showShortToast("自定义标签字数不可超过6个字")
                return@setOnClickListener
            }
            val intent = intent
            intent.putExtra("select_text",et_content.text.toString())
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        rv_content.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val paint = Paint()
                paint.color = ContextCompat.getColor(this@TaggingSearchActivity, R.color.dividing_line_gray)
                // The cast assumes the layout manager set below is a LinearLayoutManager; any
                // other type would throw during drawing.
                val count = parent.layoutManager as LinearLayoutManager //因为我写的是LinearLayoutManager，所以使用这个
                // The loop walks every adapter position, not just attached children, and relies on
                // findViewByPosition to skip rows that are not laid out.
                val childCount = parent.adapter?.itemCount ?: 0
                for (i in 0 until childCount) {
                    // findViewByPosition returns null for positions not laid out, so off-screen
                    // rows are skipped.
                    val childAt = count.findViewByPosition(i)?:continue
                    //画个矩形
                    c.drawRect(0.0f, (childAt.top + 1).toFloat(), childAt.right.toFloat(), childAt.top.toFloat(), paint)
                    // Only the last row gets a 1-pixel line under its bottom edge, and only while
                    // that row is on screen.
                    if (i == childCount - 1) {
                        //画矩形
                        c.drawRect(0.0f, childAt.bottom.toFloat(), childAt.right.toFloat(), (childAt.bottom + 1).toFloat(), paint)
                    }
                }
            }
        })
        rv_content.adapter = contentAdapter
        rv_content.layoutManager = layoutManager
        // Gives the field a white background with corners of 18 dp converted to pixels.
        et_content.setCornerBackground(ContextCompat.getColor(this@TaggingSearchActivity,R.color.white),18f.dpToPx())
        et_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Every text change sends a new search, so typing "abc" requests "a", "ab" and
                // "abc" in turn.
                if(ValidationUtils.isStringNotEmpty(s.toString())) {
                    viewModel.getSearchRecommendData(s.toString())
                } else {
                    // Clearing the field empties the list but keeps it visible and hides the
                    // empty-state group, so an empty field shows a blank list rather than the
                    // no-tags view.
                    contentAdapter.items = listOf()
                    group_tag_empty.visibility = View.GONE
                    rv_content.visibility = View.VISIBLE
                }
            }
        })
    }
}
