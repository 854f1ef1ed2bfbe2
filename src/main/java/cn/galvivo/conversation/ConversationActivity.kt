package cn.galvivo.conversation

import android.os.Bundle
import cn.galvivo.R
import cn.galvivo.application.BaseActivity

/**
 * Hosts a single MyConversationFragment; it is added on first creation only, and the
 * restored one is kept after recreation.
 */
class ConversationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)
        if (savedInstanceState != null) return

        val conversationFragment = MyConversationFragment.newInstance()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Requires R.id.conversation_content in activity_conversation as the container.
        fragmentTransaction.add(R.id.conversation_content, conversationFragment)
        fragmentTransaction.commit()
    }

    companion object
}
