/*
 * GL filter whose program is loaded from the "beauty" shader asset, with position and
 * textureCoordIn bound before GlFilter.prepare links it.
 */
package app.filter;

import android.content.Context;

import app.gl.ShaderProgram;

public class BeautyFilter extends GlFilter {
    public BeautyFilter(Context context) {
        super(context);
    }

    @Override
    public ShaderProgram createProgram() {
        ShaderProgram program = ShaderProgram.fromAssets(context, "beauty");
        program.bindAttrib("position");
        program.bindAttrib("textureCoordIn");
        return program;
    }


}
