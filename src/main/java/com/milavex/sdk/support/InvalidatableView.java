package com.milavex.sdk.support;

/** A view InvalidateRunnable redraws. */
interface InvalidatableView {
    void invalidate();
}
