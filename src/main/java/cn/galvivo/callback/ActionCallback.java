package cn.galvivo.callback;

/**
 * Callback for a finished action; the arguments are whatever the action produced.
 */
public interface ActionCallback {
    void call(Object... args);
}
