/*
 * GL filter whose program comes from the "cover" shader asset, with position and textureCoordIn
 * bound ahead of linking in GlFilter.prepare.
 */
package app.filter;

import android.content.Context;

import app.gl.ShaderProgram;

public class CoverFilter extends GlFilter {
    public CoverFilter(Context context) {
        super(context);
    }

    @Override
    public ShaderProgram createProgram() {
        ShaderProgram program = ShaderProgram.fromAssets(context, "cover");
        program.bindAttrib("position");
        program.bindAttrib("textureCoordIn");
        return program;
    }
}
