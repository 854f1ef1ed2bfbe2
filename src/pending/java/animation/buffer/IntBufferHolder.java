/*
 * Holds one reusable heap IntBuffer that grows only when more capacity is requested.
 */
package animation.buffer;

import com.github.penfeizhou.animation.io.e_2;

import java.nio.IntBuffer;

public class IntBufferHolder implements e_2 {
    public IntBuffer buffer;

    public IntBufferHolder() {
        ensureCapacity(1024 * 10);
    }

    public IntBuffer getBuffer() {
        return buffer;
    }

    public int[] getArray() {
        return buffer.array();
    }

    @Override
    public void close() {

    }

    /**
     * Reallocates only for a larger capacity: after 10240, asking for 5000 keeps the same array
     * with limit 5000, while asking for 20000 allocates a new one.
     */
    public void ensureCapacity(int capacity) {
        if (buffer == null || capacity > buffer.capacity()) {
            buffer = IntBuffer.allocate(capacity);
        }
        buffer.clear();
        buffer.limit(capacity);
        buffer.position(0);
    }
}
