package cn.galvivo.modules.im.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.ui.view.TopBar

/**
 * Edits a group's introduction for the group info page (GroupInfoEditActivity): opens with the
 * current text ("desc"), and 保存 hands the edited text back as the "des" result.
 */
class EditGroupDescActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_group_desc)
        val topBar = findViewById<TopBar>(R.id.top_bar)
        val input = findViewById<EditText>(R.id.et_desc)
        input.setText(intent.getCharSequenceExtra("desc"))
        topBar.setTitle(getString(R.string.group_desc_title))
        topBar.leftBtn.setOnClickListener { finish() }
        topBar.setRightBtnText(getString(R.string.group_edit_save))
        topBar.rightBtn.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("des", input.text.toString()))
            finish()
        }
    }
}
