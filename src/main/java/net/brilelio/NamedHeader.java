/*
 * Runtime-visible parameter annotation giving a required header name, and a non-ASCII allowance
 * flag that is false unless set explicitly.
 */
package net.brilelio;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface NamedHeader {
  /** The name of the header. */
  String value();

  boolean allowUnsafeNonAsciiValues() default false;
}
