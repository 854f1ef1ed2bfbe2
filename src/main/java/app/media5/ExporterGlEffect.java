/*
 * Adapts a Media3Transcoder to the GlEffect interface. The vignette shader is built from that
 * transcoder's settings only when the video pipeline asks for a shader program.
 */
package app.media5;

import android.content.Context;

import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.effect.GlEffect;
import androidx.media3.effect.GlShaderProgram;

public final class ExporterGlEffect implements GlEffect {
  public final Media3Transcoder exporter;

  public ExporterGlEffect(Media3Transcoder transcoder) {
    this.exporter = transcoder;
  }

  @Override
  public final GlShaderProgram toGlShaderProgram(Context context, boolean useHdr)
      throws VideoFrameProcessingException {
    return Media3Transcoder.createVignetteProgram(exporter, context, useHdr);
  }
}
