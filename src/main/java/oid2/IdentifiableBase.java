/*
 * toIdentifier simply delegates to resolve, which each subclass implements.
 */
package oid2;

public abstract class IdentifiableBase implements Identifiable {

    @Override
    public Identifier toIdentifier()
    {
        return resolve();
    }

    public abstract Identifier resolve();
}
