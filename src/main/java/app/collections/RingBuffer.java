/*
 * Keeps the latest objects in a fixed array of 1000 slots, overwriting older ones once full.
 */
package app.collections;

public class RingBuffer<T> {
    public final int capacity = 1000;
    public Object[] buffer;
    public int length;
    public int writeIndex = 0;
    public int readIndex = 0;

    public RingBuffer() {
        length = capacity;
        buffer = new Object[length];
    }

    public void add(T object) {
        // A writeIndex of 1000 maps to slot 0, replacing the first object.
        buffer[writeIndex % length] = object;
        writeIndex ++;
    }
}
