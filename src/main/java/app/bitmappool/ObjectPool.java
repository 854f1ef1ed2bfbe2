/*
 * Reuses Poolable objects: get polls the queue and falls back to create, and release keeps at most
 * MAX_SIZE (20) objects, dropping any extra.
 */
package app.bitmappool;

import java.util.ArrayDeque;
import java.util.Queue;

public abstract class ObjectPool<T extends Poolable> {

    private static final int MAX_SIZE = 20;

    public final Queue<T> pool = new ArrayDeque<>(MAX_SIZE);

    public T get() {
        T result = pool.poll();
        return result == null ? create() : result;
    }

    public abstract T create();

    public void release(T object) {
        if (pool.size() < MAX_SIZE) {
            pool.offer(object);
        }
    }
}
