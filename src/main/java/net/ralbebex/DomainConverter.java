/*
 * Converts domain names between Unicode and ASCII-compatible encoding forms.
 */
package net.ralbebex;

public interface DomainConverter {

    String toAscii(String unicode);

    String toUnicode(String ace);

}
