/*
 * GL filter that also loads the "luminance" shader asset and binds position and textureCoordIn
 * ahead of linking in GlFilter.prepare.
 */
package app.filter;

import android.content.Context;

import app.gl.ShaderProgram;

public class LuminanceFilter2 extends GlFilter {
    public LuminanceFilter2(Context context) {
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
