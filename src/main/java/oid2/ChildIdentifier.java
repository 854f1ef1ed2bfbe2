package oid2;

/**
 * Used as base which allows child identifier
 *
 */
public class ChildIdentifier extends ObjectIdentifier {
    public ChildIdentifier(String value) {
        super(value);
    }

    public ChildIdentifier child(String child)
    {
        // The joined string is revalidated, so an invalid child throws IllegalArgumentException.
        return new ChildIdentifier(getValue()+"."+child);
    }
}
