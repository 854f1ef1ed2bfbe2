/*
 * Holds three public, unchecked strings that callers read and set directly.
 */
package app.model2;

public class StringTriple {
    public String first;
    public String second;
    public String third;
}
