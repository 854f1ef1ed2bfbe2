// Stands in for the TRTC SDK's audio effect manager (com.tencent.liteav.audio.TXAudioEffectManager):
// there is no audio here, so the volumes are only kept.
package com.tencent.liteav.audio;

public class TXAudioEffectManager {

    private int musicVolume = 100;
    private int voiceCaptureVolume = 100;

    public void setAllMusicVolume(int volume) {
        musicVolume = volume;
    }

    public void setVoiceCaptureVolume(int volume) {
        voiceCaptureVolume = volume;
    }

    // live core: ear monitoring of the live room's host (nothing to hear here)
    public void enableVoiceEarMonitor(boolean enable) {
    }
}
