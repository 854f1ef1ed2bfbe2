// Stands in for the Tencent player SDK's on-demand play settings (com.tencent.rtmp.TXVodPlayConfig):
// the app sets none of them.
package com.tencent.rtmp;

public class TXVodPlayConfig {
}
