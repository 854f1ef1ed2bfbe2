// Stand-in for the Tencent IM SDK message class (com.tencent.TIMMessage, IM SDK v2), which
// cannot be had here. Holds only what the app reads.
package com.tencent;

public class TIMMessage {
}
