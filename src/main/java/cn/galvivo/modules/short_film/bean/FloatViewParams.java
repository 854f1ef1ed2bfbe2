/*
 * Floating view size and x/y position, plus the screen size and status bar height.
 */
package cn.galvivo.modules.short_film.bean;

public class FloatViewParams {
    public int width;
    public int height;
    public int x;
    public int y;
    public int screenWidth;
    public int screenHeight;
    public int statusBarHeight;
}
