/*
 * Groups values under pooled keys and keeps the keys in a circular doubly linked list whose order
 * drives eviction. Requesting a key through get moves its node to the front, while keys first seen
 * through put join at the back, so removeLast scans from the back and drains keys that were stored
 * but not requested recently. A HashMap from key to node gives constant-time lookup. When a lookup
 * finds an existing node, the caller's key object is reset, because the key already stored in the
 * node stays in use.
 */
package app.bitmappool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 维护一个具有 LRU 逐出特性的 {@link K}-{@link V} 队列。
 *
 * @param <K> 键
 * @param <V> 值
 */
public class GroupedLinkedMap<K extends Poolable, V> {

    /**
     * Sentinel node with a null key: head.next is the most recently requested key and head.prev
     * the least. An empty list is head pointing to itself.
     */
    public final Node<K, V> head = new Node<>();

    /**
     * Every node linked from head has an entry here, and removeLast drops both together when a
     * node runs out of values.
     */
    public final Map<K, Node<K, V>> keyToLRU = new HashMap<>();

    /**
     * Unlinks the node by joining its neighbours. On a fresh self-linked node this changes
     * nothing, which lets addToFront and addToBack call it unconditionally. The node's own prev
     * and next are left as they were until it is relinked.
     */
    public static <K, V> void removeNode(Node<K, V> node) {
        Node<K, V> prev = node.prev;
        prev.next = node.next;
        node.next.prev = prev;
    }

    /**
     * Expects node.prev and node.next to be set to the intended neighbours already, and splices
     * node in between them.
     */
    public static <K, V> void linkNode(Node<K, V> node) {
        node.next.prev = node;
        node.prev.next = node;
    }

    /**
     * 移除并返回与 <code>key</code> 关联的最后加入的值，没有则返回 null。
     *
     * @param key Request key.
     */
    public V get(K key) {
        // A miss still creates and maps an empty node at the front, so the key stays in the map
        // and this call returns null.
        Node<K, V> node = keyToLRU.get(key);
        if (node == null) {
            node = new Node<>(key);
            keyToLRU.put(key, node);
        } else {
            // The map already holds an equal key object, so the one passed in is no longer needed.
            key.reset();
        }

        addToFront(node); // 将节点移到链表最前面
        // Values come back last-in, first-out within one key.
        return node.removeLast();
    }

    public final void addToFront(Node<K, V> node) {
        removeNode(node);
        node.prev = head;
        node.next = head.next;
        linkNode(node);
    }

    public final void addToBack(Node<K, V> node) {
        removeNode(node);
        node.prev = head.prev;
        node.next = head;
        linkNode(node);
    }

    /**
     * 将值加入键对应的列表，已存在的值不重复加入
     *
     * @param key   Key.
     * @param value Value.
     */
    public void put(K key, V value) {
        Node<K, V> node = keyToLRU.get(key);
        if (node == null) {
            node = new Node<>(key);
            // New keys go to the back, making them the first candidates for removeLast until a get
            // moves them forward.
            addToBack(node);
            keyToLRU.put(key, node);
        } else {
            key.reset();
        }

        // contains compares with equals over the list, so adding an equal value twice keeps a
        // single copy.
        if (!node.contains(value)) {
            node.add(value);
        }
    }

    /**
     * 从最久未使用的键开始，移除并返回其最后加入的值；没有值的键会被移除。
     */
    public V removeLast() {
        // Walks from the least recent node toward head. Empty nodes met on the way are unlinked,
        // unmapped and have their key reset, and the walk then moves to the previous node. Returns
        // null only when every node is empty.
        Node<K, V> last = head.prev;
        while (!last.equals(head)) {
            V removed = last.removeLast();
            if (removed != null) {
                return removed;
            } else {
                removeNode(last);
                keyToLRU.remove(last.key);
                last.key.reset();
            }
            // last.prev is still valid after removeNode, because removeNode leaves the removed
            // node's own links untouched.
            last = last.prev;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GroupedLinkedMap( ");
        boolean hadAtLeastOneItem = false;
        Node<K, V> current = head.next;
        while (!current.equals(head)) {
            hadAtLeastOneItem = true;
            sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");
            current = current.next;
        }
        if (hadAtLeastOneItem) {
            // Drops the trailing ", " so the output reads like "GroupedLinkedMap( {k1:2}, {k2:0}
            // )".
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }

    public static class Node<K, V> {

        public final K key;
        /**
         * New nodes start linked to themselves, which is what makes the sentinel an empty circular
         * list.
         */
        public Node<K, V> prev = this;
        public Node<K, V> next = this;
        /**
         * Created lazily by add; null and empty both count as size zero.
         */
        public List<V> values;

        public Node() {
            this(null);
        }

        public Node(K key) {
            this.key = key;
        }

        public void add(V value) {
            if (values == null) {
                values = new ArrayList<>();
            }
            values.add(value);
        }

        public V removeLast() {
            final int valueSize = size();
            return valueSize > 0 ? values.remove(valueSize - 1) : null;
        }

        public int size() {
            return values != null ? values.size() : 0;
        }

        public boolean contains(V value) {
            return values != null && values.contains(value);
        }
    }
}
