package cn.galvivo.modules.live_trtc.ui.fragment

import android.text.TextUtils
import cn.galvivo.util.ToastUtil
import kotlin.jvm.internal.Lambda

private class InitView71(
    private val fragment: LiveTrtcOptionBusinessFragment,
    private val text: String,
    private val duration: Int,
) : Lambda(1), Function1<String?, Unit> {
    override fun invoke(audioUrl: String?) {
        // A null or empty URL means the upload failed, so a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(audioUrl)) {
            ToastUtil.showShortToast("音频文件上传失败")
            return
        }
        // With no presenter the message is dropped without any notice.
        val presenter = fragment.presenter ?: return
        // The !! is safe because the empty check above already returned for null.
        presenter.sendAudioMessage(
            text,
            audioUrl!!,
            fragment.getVoiceMsgView()?.getCurrentText(),
            duration,
        )
    }
}
