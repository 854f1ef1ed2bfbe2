/*
 * Runtime-visible method annotation holding an array of header lines, plus a flag, false unless
 * set, for allowing non-ASCII values.
 */
package net.brilelio;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Headers2 {
    /** A list of header lines. */
    String[] value();

    boolean allowUnsafeNonAsciiValues() default false;
}
