package cn.galvivo.util;

import android.graphics.Color;

/**
 * Colours the server sends as text ("#FA8E23", "FA8E23", "#80FA8E23").
 */
public class ColorUtils {

    /** The colour the text names; one without its leading '#' is read as if it had it; an unreadable one is black. */
    public static int parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return Color.BLACK;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
