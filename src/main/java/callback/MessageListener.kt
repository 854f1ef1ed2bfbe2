package callback

import cn.galvivo.modules.im.model.msessage.Message

/**
 * 消息监听器
 * 用于监听消息的添加和更新
 */
interface MessageListener {
    /**
     * 当新消息添加时调用
     * @param message 新添加的消息
     */
    fun onMessageAdded(message: Message)

    /**
     * 当消息更新时调用
     * @param message 更新后的消息
     */
    fun onMessageUpdated(message: Message)
}
