/*
 * Compiles a vertex and a fragment shader from source strings, which can be read from assets, and
 * attaches them to a new GL program. Attribute names are tracked so that each name's list index
 * becomes its bound location. The expected order is: construct, call bindAttrib for each
 * attribute, link, then use and query uniforms. Attribute bindings only take effect at the next
 * link. After a successful link the shader objects are deleted. release deletes whatever remains
 * and zeroes each field, so repeated calls delete nothing twice.
 */
package app.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ShaderProgram
{
    /**
     * A name's position in this list is its attribute location: the first name bound gets 0, the
     * second 1, and so on.
     */
    public List<String> attributes;

    public boolean linked;
    public int program;

    public int vertexShader;
    public int fragmentShader;

    // Loads "shader/<name>/vertex_shader.glsl" and "shader/<name>/fragment_shader.glsl" from the assets.
    public static ShaderProgram fromAssets(Context context, String name)
    {
        String vertexSource = readAsset(context, "shader/" + name + "/vertex_shader.glsl");
        String fragmentSource = readAsset(context, "shader/" + name + "/fragment_shader.glsl");
        return new ShaderProgram(vertexSource, fragmentSource);
    }

    /**
     * Reads the asset line by line and appends '\n' after each line, so CRLF endings become LF.
     * Returns null on any IOException, which the constructor then rejects.
     */
    public static String readAsset(Context context, String asset)
    {
        StringBuilder sb = new StringBuilder();
        try (InputStream stream = context.getResources().getAssets().open(asset);
             InputStreamReader streamReader = new InputStreamReader(stream);
             BufferedReader reader = new BufferedReader(streamReader))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line).append('\n');
            }
        }
        catch (IOException e)
        {
            return null;
        }

        return sb.toString();
    }

    public ShaderProgram(String vertexSource, String fragmentSource)
    {
        this.linked = false;
        this.program = 0;

        this.vertexShader = 0;
        this.fragmentShader = 0;

        // A null source means readAsset could not open or read the asset.
        if (vertexSource == null || fragmentSource == null)
        {
            throw new RuntimeException("Error creating program.");
        }

        // The compiled names are kept in the vertexShader and fragmentShader fields so that
        // link() and release() can delete these shaders.
        this.vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0)
        {
            throw new RuntimeException("Error creating program.");
        }

        this.fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0)
        {
            throw new RuntimeException("Error creating program.");
        }

        this.program = GLES20.glCreateProgram();
        if (this.program == 0)
        {
            throw new RuntimeException("Error creating program.");
        }

        // checkGlError throws, so a failed attach aborts construction while the shader names are
        // still held in the fields.
        GLES20.glAttachShader(program, vertexShader);
        GlUtil2.checkGlError("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        GlUtil2.checkGlError("glAttachShader");

        this.linked = false;
        this.attributes = new ArrayList<>();
    }

    public void bindAttrib(String name)
    {
        if (!attributes.contains(name))
        {
            attributes.add(name);
            // Right after add, indexOf returns the new last index, so binding "aPosition" and then
            // "aTexCoord" gives locations 0 and 1. A repeated name is skipped and keeps its index.
            GLES20.glBindAttribLocation(program, attributes.indexOf(name), name);
        }
    }

    /**
     * Returns a nonzero shader name or throws. On a compile failure it logs the info log and
     * deletes the shader first.
     */
    public final int compileShader(int shaderType, String source)
    {
        int shader = GLES20.glCreateShader(shaderType);
        GlUtil2.checkGlError("glCreateShader type=" + shaderType);
        if (shader != 0)
        {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0)
            {
                Log.e("Program", "Error compiling shader: " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }

        if (shader == 0)
        {
            throw new RuntimeException("Error creating shader.");
        }

        return shader;
    }

    /**
     * Returns -1 for a name that was never bound.
     */
    public int indexOfAttrib(String name)
    {
        return attributes.indexOf(name);
    }

    /**
     * GL returns -1 when the name is not an active uniform of the linked program.
     */
    public int getUniformLocation(String name)
    {
        return GLES20.glGetUniformLocation(program, name);
    }

    @Override
    public void finalize() throws Throwable
    {
        super.finalize();
        this.release();
    }

    public Boolean isLinked()
    {
        return this.linked;
    }

    public void link()
    {
        GLES20.glLinkProgram(program);

        int[] params = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, params, 0);
        // A failed link throws and deletes nothing, leaving the shaders and program for release().
        if (params[0] != GLES20.GL_TRUE)
        {
            throw new RuntimeException("Link Program");
        }
        else
        {
            // The linked program keeps its code, so the shaders are no longer needed. GL defers
            // their actual deletion while they remain attached.
            if (this.vertexShader != 0)
            {
                GLES20.glDeleteShader(this.vertexShader);
                this.vertexShader = 0;
            }
            if (this.fragmentShader != 0)
            {
                GLES20.glDeleteShader(this.fragmentShader);
                this.fragmentShader = 0;
            }

            linked = true;
        }
    }

    /**
     * Each name is deleted only if it is nonzero and is then zeroed, so calling release after
     * link, or calling it twice, is harmless.
     */
    public void release()
    {
        if (this.vertexShader != 0)
        {
            GLES20.glDeleteShader(this.vertexShader);
            this.vertexShader = 0;
        }
        if (this.fragmentShader != 0)
        {
            GLES20.glDeleteShader(this.fragmentShader);
            this.fragmentShader = 0;
        }
        if (program != 0)
        {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    public void use()
    {
        GLES20.glUseProgram(program);
    }
}
