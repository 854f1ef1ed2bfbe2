// Stands in for the project renderer's size (cn.galvivo.renderer.geometry.Size).
package cn.galvivo.renderer.geometry;

public class Size {
    public final int width;
    public final int height;

    private Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Size of(int width, int height) {
        return new Size(width, height);
    }
}
