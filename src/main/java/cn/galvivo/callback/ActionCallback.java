package cn.galvivo.callback;

/**
 * Callback for a finished action; the arguments are whatever the action produced. Screens name
 * their handler call, onAction, onResult or onCallback (a location fix) and override only that one: each action calls the name
 * its screens override, and the others do nothing.
 */
public interface ActionCallback {
    default void call(Object... args) {
    }

    default void onAction(Object... args) {
    }

    default void onResult(Object... args) {
    }

    default void onCallback(Object... args) {
    }
}
