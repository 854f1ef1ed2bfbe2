/*
 * Holds a dotted-decimal object identifier string, checked on construction. It equals any
 * Identifiable that resolves to an ObjectIdentifier with the same string, and hashes by that
 * string to match.
 */
package oid2;

/**
 * Represents an object identifier.
 */
public class ObjectIdentifier extends EquatableIdentifier
{
    public String value;

    public ObjectIdentifier(String value) {
        if (!isValid(value))
            throw new IllegalArgumentException("string " + value + " not an OID");
        this.value = value;
    }

    /**
     * Scans from the end back to index 2, so the first arc is one digit from 0 to 2 followed by a
     * dot, and the rest is digit groups split by single dots. Example: "1.2.840" passes; "1.2."
     * and "1..2" fail; "10.1" fails because its second char is not a dot.
     */
    public static boolean isValid(String oid) {
        if (oid.length() < 3) return false;
        if (oid.charAt(1) != '.') return false;
        char first = oid.charAt(0);
        if ((first < '0') || (first > '2')) return false;
        // We're definitely in the arc part
        boolean expectingDigits = true;
        for (int i = oid.length() - 1; i >= 2; i--) {
            char c = oid.charAt(i);
            if ((('0' <= c) && (c <= '9'))) {
                expectingDigits = false;
                continue;
            }
            if (c == '.') {
                // Currently can't make 2 '.'s next to each other, or end the string on a '.'
                if (expectingDigits) return false;
                expectingDigits = true;
                continue;
            }
            return false;
        }
        return !expectingDigits;
    }

    @Override
    public boolean matches(Identifier other)
    {
        if (!(other instanceof ObjectIdentifier)) return false; // not can equal
        return  this.value.equals(((ObjectIdentifier)other).value);
    }

    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString()
    {
        return getValue();
    }
}
