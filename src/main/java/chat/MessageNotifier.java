/*
 * Process-wide Observable that pushes each message to its observers; setChanged must come first,
 * or notifyObservers skips them.
 */
package chat;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.Observable;

public class MessageNotifier extends Observable {
    /**
     * volatile lets getInstance's double-checked locking publish a fully built instance.
     */
    public static volatile MessageNotifier instance;

    public static MessageNotifier getInstance() {
        if (instance == null) {
            synchronized (MessageNotifier.class) {
                if (instance == null) {
                    instance = new MessageNotifier();
                }
            }
        }
        return instance;
    }

    public void notifyMessage(V2TIMMessage msg) {
        setChanged();
        notifyObservers(msg);
    }
}
