/*
 * Event for switching the background, with flags for whether to play and whether the event comes
 * from inside a fragment.
 */
package cn.galvivo.modules.split_body.event;

/**
 * 切换人像静帧背景事件
 */
public class SplitBodyStickerChangeBGEvent {

    public  boolean mIsPlay = true;
    public  boolean mIsFragmentInnerEvent = false;

    public SplitBodyStickerChangeBGEvent(boolean isPlay) {
        mIsPlay = isPlay;
    }

    public SplitBodyStickerChangeBGEvent(boolean isPlay, boolean isFragmentInnerEvent) {
        mIsPlay = isPlay;
        mIsFragmentInnerEvent = isFragmentInnerEvent;
    }

    /**
     * The no-argument and one-argument forms keep the defaults, playing true and fragment-internal
     * false.
     */
    public SplitBodyStickerChangeBGEvent() {
    }


}
