/*
 * A mutable box for one String, readable through the field or getValue.
 */
package app.holder;

public class StringHolder {
    public String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
