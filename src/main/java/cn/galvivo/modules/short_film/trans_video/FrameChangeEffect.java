/*
 * Media3 video effect holding a start and an end value and turning them into a GL shader program
 * when the pipeline asks for it. If the start value is -Float.MAX_VALUE, only the end value goes
 * to ThrottledFrameShader; otherwise both values go to FrameRateShader.
 */
package cn.galvivo.modules.short_film.trans_video;

import android.content.Context;

import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.effect.GlEffect;
import androidx.media3.effect.GlShaderProgram;

import app.media5.ThrottledFrameShader;
import app.media5.FrameRateShader;

@UnstableApi
public class FrameChangeEffect implements GlEffect {
    public final float startValue;
    public final float endValue;

    public FrameChangeEffect(float startValue, float endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
    }

    /**
     * Static factory that does the same as the constructor.
     */
    public static FrameChangeEffect create(float startValue, float endValue) {
        return new FrameChangeEffect(startValue, endValue);
    }

    @Override
    public boolean isNoOp(int inputWidth, int inputHeight) {
        // Keeps the interface default, which returns false, so Media3 does not skip this effect.
        return GlEffect.super.isNoOp(inputWidth, inputHeight);
    }



    @Override
    public GlShaderProgram toGlShaderProgram(Context context, boolean useHdr) throws VideoFrameProcessingException {

        // -Float.MAX_VALUE marks a missing start value
        if (startValue == - Float.MAX_VALUE )
            return new ThrottledFrameShader(context,useHdr, endValue);
        else
            return new FrameRateShader(context, useHdr, startValue, endValue);
    }

}
