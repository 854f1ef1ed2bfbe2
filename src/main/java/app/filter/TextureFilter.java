/*
 * GL filter whose program is loaded from the "texture" shader asset, with position and
 * textureCoordIn bound before GlFilter.prepare links it.
 */
package app.filter;

import android.content.Context;

import app.gl.ShaderProgram;

public class TextureFilter extends GlFilter {
    public TextureFilter(Context context) {
        super(context);
    }

    @Override
    public ShaderProgram createProgram() {
        ShaderProgram program = ShaderProgram.fromAssets(context, "texture");
        program.bindAttrib("position");
        program.bindAttrib("textureCoordIn");
        return program;
    }
}
