/*
 * Wraps a view so that posting this Runnable later calls invalidate on that view.
 */
package com.milavex.sdk.support;

class InvalidateRunnable implements Runnable {
    final InvalidatableView target;

    public InvalidateRunnable(InvalidatableView v) {
        target = v;
    }

    @Override
    public void run() {
        target.invalidate();
    }
}
