/*
 * GL filter whose program is loaded from the "gaussian_blur" shader asset, with position and
 * textureCoordIn bound before GlFilter.prepare links it.
 */
package app.filter;

import android.content.Context;

import app.gl.ShaderProgram;

public class GaussianBlurFilter extends GlFilter {
    public GaussianBlurFilter(Context context) {
        super(context);
    }

    @Override
    public ShaderProgram createProgram() {
        ShaderProgram program = ShaderProgram.fromAssets(context, "gaussian_blur");
        program.bindAttrib("position");
        program.bindAttrib("textureCoordIn");
        return program;
    }
}
