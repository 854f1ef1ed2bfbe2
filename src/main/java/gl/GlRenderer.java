/*
 * Compiles a textured-quad program in create; each drawTexture clears the output to black and
 * draws a full-output quad sampling the bound 2D texture, its corners turned by the rotation
 * matrix. setRotation and setOutputSize only store state for the next draw; create must run first,
 * and every GL call needs the EGL context current on the calling thread.
 */
package gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a 2D texture (a decoded video frame, top row first) over the whole output, turned
 * clockwise by the rotation in degrees, into the current EGL surface.
 */
public class GlRenderer {

    /**
     * The matrix turns only the positions, so the whole quad rotates while its texture coordinates
     * stay fixed to its corners.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMatrix * aPosition;\n" +
            "    vTexCoord = aTexCoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    /** x, y, u, v: the frame's top row (v = 0) at the top of the output. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f,
    };

    /**
     * Identity until setRotation, so a renderer never rotated draws the frame upright.
     */
    private final float[] matrix = new float[16];
    private FloatBuffer quad;
    private int program;
    private int outputWidth;
    private int outputHeight;

    public GlRenderer() {
        Matrix.setIdentityM(matrix, 0);
    }

    public void create() {
        // Direct, native-order memory, because glVertexAttribPointer reads the vertices from
        // client memory.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Deleting after linking only flags the shaders; the linked program keeps working.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Clockwise degrees (90, 180, 270; 360 leaves the frame as it is). */
    public void setRotation(int degrees) {
        // GL turns positive angles counterclockwise, hence the minus: at 90, corner (-1,-1) goes
        // to (-1,1), moving the frame's bottom-left to the top-left; the square quad still covers
        // the output.
        Matrix.setRotateM(matrix, 0, -degrees, 0f, 0f, 1f);
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void drawTexture(int textureId) {
        // Output size is zero until setOutputSize, which would leave an empty viewport.
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        // 16-byte stride: four floats per vertex, position from float 0, texture coordinates from
        // float 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        // The strip's order, bottom-left, bottom-right, top-left, top-right, makes two triangles
        // covering the square.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void destroy() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
