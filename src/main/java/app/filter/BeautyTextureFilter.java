/*
 * GL filter built on the "beauty_texture" shader asset; createProgram binds position and
 * textureCoordIn so that GlFilter.prepare can link the program afterwards.
 */
package app.filter;

import android.content.Context;

import app.gl.ShaderProgram;

public class BeautyTextureFilter extends GlFilter {
    public BeautyTextureFilter(Context context) {
        super(context);
    }

    @Override
    public ShaderProgram createProgram() {
        ShaderProgram program = ShaderProgram.fromAssets(context, "beauty_texture");
        program.bindAttrib("position");
        program.bindAttrib("textureCoordIn");
        return program;
    }
}
