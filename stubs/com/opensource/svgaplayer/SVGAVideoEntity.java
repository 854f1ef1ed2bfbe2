// Stands in for SVGAPlayer-Android's SVGAVideoEntity (com.opensource.svgaplayer, not served by the
// registries here): a decoded animation. The stand-in decodes no frames: an entity holds none.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final int frames;

    SVGAVideoEntity(int frames) {
        this.frames = frames;
    }

    /** The number of frames of the animation. */
    public int getFrames() {
        return frames;
    }
}
