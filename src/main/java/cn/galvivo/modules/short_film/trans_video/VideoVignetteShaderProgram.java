package cn.galvivo.modules.short_film.trans_video;

import android.content.Context;

import androidx.media3.common.VideoFrameProcessingException;

/**
 * The vignette pass of the Media3 export: darkens each frame outside an ellipse of the given radii
 * around the given centre, blended by alpha.
 */
public class VideoVignetteShaderProgram extends FrameCacheGlShaderProgram {
    public final float radiusX;
    public final float radiusY;
    public final float centerX;
    public final float centerY;
    public final float alpha;

    public VideoVignetteShaderProgram(Context context, boolean useHdr, float radiusX, float radiusY, float centerX, float centerY, float alpha) throws VideoFrameProcessingException {
        super(context, 1, useHdr);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.centerX = centerX;
        this.centerY = centerY;
        this.alpha = alpha;
    }
}
