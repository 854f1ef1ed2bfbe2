// Stands in for SVGAPlayer-Android's SVGACallback (com.opensource.svgaplayer): what an SVGAImageView
// tells of the animation it plays.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
