package cn.galvivo.modules.live_trtc.model_view

import app.base.mvp.BaseViewModel

/**
 * The room's greeting dialog for a noble entering (the noble counterpart of HostSayHelloDialog),
 * held by the room page.
 */
class LiveModelViewDialogNoble : BaseViewModel()
