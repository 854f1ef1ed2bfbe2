/*
 * A four-corner quad kept natively, with top-left, top-right, bottom-left and bottom-right points
 * and a flat float array of vertex values. Static native helpers build it from a Rect or from four
 * corners, scale and rotate it, map it into draw or texture space, and flip its texture region.
 * toFloatBuffer copies the vertex array into a direct NIO buffer.
 */
package cn.galvivo.renderer.library.graphics;

import cn.galvivo.renderer.library.foundation.NativeStruct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Region extends NativeStruct {

    /**
     * Allocates a fresh buffer on every call, sized from getV at that moment. A later setV does
     * not change a buffer that was already returned.
     */
    public FloatBuffer toFloatBuffer() {
        float[] v = getV();
        // Uses 4 bytes per float in native byte order, so 8 floats take 32 bytes.
        FloatBuffer vBuffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vBuffer.put(v);
        // put leaves the position at the end, so rewinding is needed; without it a reader would
        // see no remaining floats.
        vBuffer.position(0);
        return vBuffer;
    }

    public Region() {
    }

    public Region(long object) {
        super(object);
    }

    public native float[] getV();

    public native void setV(float[] v);

    public native Point getTl();

    public native void setTl(Point p1);

    public native Point getTr();

    public native void setTr(Point p1);

    public native Point getBl();

    public native void setBl(Point p1);

    public native Point getBr();

    public native void setBr(Point p1);

    public native static Region make(Rect r1);

    public native static Region make(Point tl, Point tr, Point bl, Point br);

    public native static Region scale(Region r1, Point s, Point o);

    public native static Region rotate(Region region, double rotation, Point originalPoint);

    public native static Region getDrawRegion(Region region, Size size);

    public native static Region getTextureRegion(Region region, Size size);

    public native static Region upsideDownTextureRegion(Region region);

}
