/*
 * Draws an external OES texture, such as a SurfaceTexture's frame, through the "surfaceTexture"
 * shader. drawSurfaceTexture needs prepare to have run first. It reads the texture's transform
 * matrix, binds the program, attributes, sampler and matrix, and issues GlFilter's indexed quad
 * draw. It then unbinds the texture and disables both attribute arrays, so later draws start from
 * a clean state.
 */
package app.filter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import app.draw.Quad;
import app.gl.ShaderProgram;

public class SurfaceTextureFilter extends GlFilter {

    public SurfaceTextureFilter(Context context) {
        super(context);
    }

    @Override
    public ShaderProgram createProgram() {
        ShaderProgram program = ShaderProgram.fromAssets(context, "surfaceTexture");
        program.bindAttrib("position");
        program.bindAttrib("textureCoordIn");
        return program;
    }

    public void drawSurfaceTexture(@NonNull SurfaceTexture texture, int textureId,
                                   @NonNull Quad textureVertex, @NonNull Quad position) {
        // Grab the transformation matrix from the SurfaceTexture.
        float[] textureTransformation = new float[16];
        // Fills the 4x4 matrix that maps the texture coordinates onto the SurfaceTexture's current
        // image.
        texture.getTransformMatrix(textureTransformation);

        // Setup the program.
        program.use();
        int positionAttrib = program.indexOfAttrib("position");
        int textureAttrib = program.indexOfAttrib("textureCoordIn");
        int textureUniform = program.getUniformLocation("texture");
        int transformUniform = program.getUniformLocation("textureTransform");

        // Specify the vertex coordinates.
        GLES20.glEnableVertexAttribArray(positionAttrib);
        // Each vertex is two floats; draw's indices reach vertex 3, so the buffer must hold at
        // least four vertices.
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, position.toFloatBuffer());

        // Specify the actual texture id.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // The sampler reads unit 0, so the bind above must happen while GL_TEXTURE0 is the active
        // unit.
        GLES20.glUniform1i(textureUniform, 0);

        // Specify the texture coordinates.
        GLES20.glEnableVertexAttribArray(textureAttrib);
        GLES20.glVertexAttribPointer(textureAttrib, 2, GLES20.GL_FLOAT, false, 0, textureVertex.toFloatBuffer());

        // Finally, send the matrix and draw the vertices.
        GLES20.glUniformMatrix4fv(transformUniform, 1, false, textureTransformation, 0);
        super.draw();

        // Reset texture binding and opengl state.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(textureAttrib);
    }
}
