/*
 * Previews a template through a RenderContext given to init. Frames are drawn or skipped one at a
 * time into a GLDrawable, and start picks the starting frame or a frame range. The delegate's
 * onReady receives the previewer. Audio has its own start, pause, resume, stop and destroy calls,
 * plus volume, mute and original-sound settings.
 */
package cn.galvivo.renderer.renderer.core;

import cn.galvivo.renderer.library.foundation.NativeObject;
import cn.galvivo.renderer.library.glkit.GLDrawable;

public class TemplatePreviewer extends NativeObject {
    public native TemplatePreviewer init(RenderContext context);
    public native void setup();
    public native int skipNextVideoFrame(GLDrawable drawable);
    public native int renderNextVideoFrame(GLDrawable drawable);
    public native void start(int frame);
    /**
     * The second form takes a start frame, an end frame and a step; the first takes a single
     * frame.
     */
    public native void start(int startFrame, int endFrame, int frameStep);
    public native void stop();
    public native void destroyAudio();
    public native int getFrameCount();
    public native TemplatePreviewerDelegate getDelegate();
    public native void setDelegate(TemplatePreviewerDelegate delegate);
    public native void stopAudio();
    public native void pauseAudio();
    public native void startAudio();
    public native void resumeAudio();
    /**
     * Levels are passed as dB doubles; the background call also takes an int volume.
     */
    public native void setBackgroundVolume(int volume, double volumeLevelDb);
    public native void setRecordVolume(double volumeLevelDb);
    public native void setVideoVolume(double volumeLevelDb);
    public native void setSegmentVolume(int index, double volumeLevelDb);
    public native void setOriginalSound(boolean originalSound);
    public native void setMute(boolean mute);
    /**
     * Segment lookups by index: where a segment starts, and its frame count given a padding value.
     */
    public native int getStartFrameIndex(int segmentIndex);
    public native int getSegmentFrameCount(int segmentIndex, int padding);
    public native void destroy();
}
