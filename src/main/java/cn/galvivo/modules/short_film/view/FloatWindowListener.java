/*
 * Callbacks a floating window view uses to report state changes and clicks.
 */
package cn.galvivo.modules.short_film.view;

public interface FloatWindowListener {

    void onStateChanged(FloatWindowView.State state);

    void onClick();
}
