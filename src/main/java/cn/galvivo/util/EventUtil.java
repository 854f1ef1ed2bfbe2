/*
 * One shared dispatcher holds the registered beauty setting listeners in a list; a listener stays
 * referenced from the time it is added until it is removed.
 */
package cn.galvivo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The beauty screen's listeners for beauty setting events, kept while the screen lives.
 * Nothing sends such an event.
 */
public class EventUtil {

    public static class BeautySettingDispatcher {

        public interface BeautySettingListener {
            int getEventType();

            void onEvent();
        }

        private static final BeautySettingDispatcher INSTANCE = new BeautySettingDispatcher();

        private final List<BeautySettingListener> listeners = new ArrayList<>();

        public static BeautySettingDispatcher getInstance() {
            return INSTANCE;
        }

        public void addListener(BeautySettingListener listener) {
            // Null and an already registered listener (compared by equals) are ignored, so each
            // listener appears at most once.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(BeautySettingListener listener) {
            // Removing a null or unregistered listener leaves the list unchanged.
            listeners.remove(listener);
        }
    }
}
