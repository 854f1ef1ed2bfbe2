package events;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus under the name the KTV sound settings post with.
 */
public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    /** Posts the event to the subscribers of the default bus. */
    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
