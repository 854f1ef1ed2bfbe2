// Stand-in for the Seldenix (YT) SSP ad SDK's request settings (com.seldenix.ssp.ad.api, not in the
// sources nor the registries): holds what the app sets.
package com.seldenix.ssp.ad.api;

public class SAAllianceAdParams {
    private String posId;
    private boolean enableShake;
    private boolean mute;
    private int acceptedWidth;
    private int acceptedHeight;

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getPosId() {
        return posId;
    }

    public void setEnableShake(boolean enableShake) {
        this.enableShake = enableShake;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setVideoMuted(boolean videoMuted) {
        this.mute = videoMuted;
    }

    public void setImageAcceptedWidth(int width) {
        this.acceptedWidth = width;
    }

    public void setExpressViewAcceptedWidth(int width) {
        this.acceptedWidth = width;
    }

    public void setImageAcceptedHeight(int height) {
        this.acceptedHeight = height;
    }
}
