/*
 * An empty type, taken only as the argument of LiveTrtcVideoAudioView.setCallBack.
 */
package cn.galvivo.modules.live_trtc.ui.views

class CallBackStub {
}
