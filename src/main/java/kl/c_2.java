package kl;

import org.greenrobot.eventbus.EventBus;

/**
 * The short names some KTV screens use for the app's event bus: c() is the default bus and j
 * posts an event on it.
 */
public class c_2 {
    private static final c_2 DEFAULT = new c_2();

    /** The default bus. */
    public static c_2 c() {
        return DEFAULT;
    }

    /** Registers the subscriber on the default bus. */
    public void o(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    /** Unregisters the subscriber from the default bus. */
    public void q(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /** Posts the event to the subscribers of the default bus. */
    public void j(Object event) {
        EventBus.getDefault().post(event);
    }
}
