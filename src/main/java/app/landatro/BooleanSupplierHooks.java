/*
 * Reads a boolean from the volatile override when one is installed, or else from the given default
 * supplier. The default must be non-null even when the override ends up being used.
 */
package app.landatro;

import androidx.annotation.Nullable;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BooleanSupplier;

public final class BooleanSupplierHooks {
    @Nullable
    public static volatile BooleanSupplier checkerOverride;

    public static boolean getBooleanOrDefault(BooleanSupplier attr) {
        if (attr == null) {
            throw new NullPointerException("defaultChecker == null");
        }
        BooleanSupplier attr2 = checkerOverride;
        try {
            if (attr2 == null) {
                return attr.getAsBoolean();
            }
            return attr2.getAsBoolean();
        } catch (Exception e) {
            // Runtime exceptions are rethrown as they are, and checked ones are wrapped in a
            // RuntimeException.
            throw Exceptions.propagate(e);
        }
    }
}
