/*
 * Provides fixed video frame sizes as Rects anchored at the origin, so each Rect's width() and
 * height() equal the numbers in its name. It also holds three localized hint and warning strings.
 * Everything is built once in the static block when the class is first used.
 */
package app.config;

import android.graphics.Rect;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;

public class VideoSizes {

    public final static Rect landscape1704x960;

    public final static Rect landscape1280x720;

    public final static Rect landscape640x360;

    public final static Rect portrait1280x1704;

    public final static Rect portrait720x960;

    public final static Rect portrait480x640;

    public final static Rect square1704;

    public final static Rect square640;

    public final static Rect portrait960x1704;

    public final static Rect portrait360x640;

    public final static Rect landscape1704x1280;

    public final static Rect landscape640x480;

    public final static Rect landscape1704x960Alt;

    public final static Rect landscape640x360Alt;

    public final static Rect square480;

    public final static String hintText;

    public final static String hintTextAlt;

    public final static String warningText;

    static {
        // Rect is mutable and these instances are shared, so callers must read them rather than
        // change them. The Alt entries match their counterparts' sizes but are separate objects.
        landscape1704x960 = new Rect(0, 0, 1704, 960);
        landscape1280x720 = new Rect(0, 0, 1280, 720);
        landscape640x360 = new Rect(0, 0, 640, 360);
        square480 = new Rect(0, 0, 480, 480);
        portrait720x960 = new Rect(0, 0, 720, 960);
        portrait480x640 = new Rect(0, 0, 480, 640);
        landscape640x480 = new Rect(0, 0, 640, 480);
        square640 = new Rect(0, 0, 640, 640);
        portrait360x640 = new Rect(0, 0, 360, 640);
        landscape640x360Alt = new Rect(0, 0, 640, 360);
        portrait1280x1704 = new Rect(0, 0, 1280, 1704);
        landscape1704x1280 = new Rect(0, 0, 1704, 1280);
        square1704 = new Rect(0, 0, 1704, 1704);
        portrait960x1704 = new Rect(0, 0, 960, 1704);
        landscape1704x960Alt = new Rect(0, 0, 1704, 960);
        // The strings are resolved once at class initialization and are final, so a later locale
        // change does not update them.
        hintText = MyApplication.getToString(R.string.video_size_hint_text);
        hintTextAlt = MyApplication.getToString(R.string.video_size_hint_text2);
        warningText = MyApplication.getToString(R.string.video_size_alert_text);
    }

}
