package com.milavex.sdk.support;

/**
 * A view InvalidateRunnable redraws (no file holds this type; written from that call).
 */
interface InvalidatableView {
    void invalidate();
}
