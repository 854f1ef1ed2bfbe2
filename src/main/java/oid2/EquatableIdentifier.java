/*
 * Any Identifiable is resolved to its Identifier and judged by the subclass's matches, making
 * equality uniform.
 */
package oid2;

public abstract class EquatableIdentifier extends Identifier
{
    @Override
    public final boolean equals(Object other)
    {
        if (this == other) return true; // same  object
        if (!(other instanceof Identifiable)) return false; // not can equal
        return matches(((Identifiable) other).toIdentifier());
    }


    public abstract boolean matches(Identifier other);
}
