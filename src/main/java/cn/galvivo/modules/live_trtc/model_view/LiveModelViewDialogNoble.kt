package cn.galvivo.modules.live_trtc.model_view

import app.base.mvp.BaseViewModel

/**
 * The room's greeting dialog for a noble entering (the noble counterpart of HostSayHelloDialog),
 * held by the room page. No file holds this class and nothing calls a member of it yet: written
 * from the page's field.
 */
class LiveModelViewDialogNoble : BaseViewModel()
