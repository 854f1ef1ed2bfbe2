/*
 * Mutable public wrapper around one string, which can be reassigned after construction.
 */
package model.text;

public class TextHolder {
    public String text;

    public TextHolder(String t) {
        this.text = t;
    }
}
