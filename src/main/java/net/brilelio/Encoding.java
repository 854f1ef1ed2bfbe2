/*
 * Runtime-visible parameter annotation carrying one string element, encoding, which reflection
 * code can read back from a method parameter.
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
public @interface Encoding {

  /** The string encoding, default is "binary" */
  String encoding() default "binary";
}
