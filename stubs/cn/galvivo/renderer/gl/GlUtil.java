// Stands in for the project renderer's GL set-up (cn.galvivo.renderer.gl.GlUtil): no GL here, nothing to set up.
package cn.galvivo.renderer.gl;

public class GlUtil {
    public static void init() {
    }
}
