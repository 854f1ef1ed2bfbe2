/*
 * Mutable position, scale and rotation state for an image, compared, combined and overwritten in
 * place.
 */
package homing;

public class ImgHoming {
    public float x;
    public float y;
    public float scale;
    public float rotate;

    public ImgHoming(float x, float y, float scale, float rotate) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotate = rotate;
    }

    public static boolean rotateDiffers(ImgHoming a, ImgHoming b) {
        return Float.compare(a.rotate, b.rotate) != 0;
    }

    /**
     * Changes this instance: scale is multiplied, x and y are subtracted and rotate is left alone;
     * scale 2 with other.scale 1.5 becomes 3.
     */
    public void applyRelative(ImgHoming other) {
        this.scale *= other.scale;
        this.x -= other.x;
        this.y -= other.y;
    }

    public void setAll(float x, float y, float scale, float rotate) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotate = rotate;
    }

    public String toString() {
        return "IMGHoming{x=" + this.x + ", y=" + this.y + ", scale=" + this.scale + ", rotate=" + this.rotate + "}";
    }
}
