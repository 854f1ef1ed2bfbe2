/*
 * Base for GL filters that draw one quad. Subclasses supply an unlinked program, prepare creates
 * and links it, and draw issues the indexed draw once callers have set program state.
 */
package app.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import app.gl.ShaderProgram;

public abstract class GlFilter {
    /**
     * Two triangles, 0-1-2 and 2-3-0, share vertices 0 and 2 to cover a four-vertex quad.
     */
    public static short[] INDEX_ORDER = {0, 1, 2, 2, 3, 0};
    public static ShortBuffer indexBuffer;
    public Context context;
    public ShaderProgram program;

    public GlFilter(Context context) {
        this.context = context;
    }

    public void draw() {
        if (indexBuffer == null) {
            // The buffer is static, so every filter shares it; it is built on first use with two
            // bytes per short in native order.
            final ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(INDEX_ORDER.length * 2);
            indexByteBuffer.order(ByteOrder.nativeOrder());
            indexBuffer = indexByteBuffer.asShortBuffer();
            indexBuffer.put(INDEX_ORDER);
        }
        // put left the position at 6, so rewinding lets GL read all six indices.
        indexBuffer.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }

    public void release() {
        // Requires prepare to have run; a later prepare creates and links a fresh program.
        this.program.release();
        this.program = null;
    }

    public abstract ShaderProgram createProgram();

    public void prepare() {
        if(this.program == null) {
            this.program = createProgram();
        }
        if (!this.program.isLinked()) {
            this.program.link();
        }
    }
}
