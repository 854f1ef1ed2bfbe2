/*
 * GL filter whose program is loaded from the "luminance" shader asset, with position and
 * textureCoordIn bound before GlFilter.prepare links it.
 */
package app.filter;

import android.content.Context;

import app.gl.ShaderProgram;

public class LuminanceFilter extends GlFilter {
    public LuminanceFilter(Context context) {
        super(context);
    }

    @Override
    public ShaderProgram createProgram() {
        ShaderProgram program = ShaderProgram.fromAssets(context, "luminance");
        program.bindAttrib("position");
        program.bindAttrib("textureCoordIn");
        return program;
    }
}
