// Stands in for the project renderer's rectangle (cn.galvivo.renderer.geometry.Rect).
package cn.galvivo.renderer.geometry;

public class Rect {
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    private Rect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Rect of(float x, float y, float width, float height) {
        return new Rect(x, y, width, height);
    }
}
