package cn.galvivo.callback;

/**
 * Callback for a finished action; the arguments are whatever the action produced. Screens name their handler call, onAction,
 * onResult or onCallback (a location fix) and override only that one: each action calls the name its screens override, and the
 * others do nothing. onTabSelected: a tab chosen in a TabSelectView (its index).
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

    default void onTabSelected(Object... args) {
    }
}
