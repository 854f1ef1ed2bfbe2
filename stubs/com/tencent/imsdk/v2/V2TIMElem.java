// Stand-in for the Tencent IM SDK's message element (com.tencent.imsdk.v2.V2TIMElem), part of the IM
// replacement (see V2TIMManager): a message's first element and the elements appended after it.
package com.tencent.imsdk.v2;

public class V2TIMElem {
    V2TIMElem next;
    int type;

    /** Appends an element after the last one of this chain. */
    public void appendElem(V2TIMElem elem) {
        V2TIMElem last = this;
        while (last.next != null) {
            last = last.next;
        }
        last.next = elem;
    }

    public V2TIMElem getNextElem() {
        return next;
    }

    /** A download's progress, as V2TIMDownloadCallback.onProgress reports it. */
    public static class V2ProgressInfo {
        long currentSize;
        long totalSize;

        public long getCurrentSize() {
            return currentSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }
}
