// Stands in for the project renderer's filter input (cn.galvivo.renderer.filter.TextureInput): a texture and the
// quarter turns it is drawn with.
package cn.galvivo.renderer.filter;

import cn.galvivo.renderer.glkit.Texture;

public class TextureInput {
    private final Texture texture;
    private int rotation;

    public TextureInput(Texture texture) {
        this.texture = texture;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
