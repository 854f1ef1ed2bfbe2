/*
 * Every Identifier resolves to itself, so toIdentifier returns this.
 */
package oid2;

public abstract class Identifier extends IdentifiableBase
{
    @Override
    public Identifier resolve() {
        return this;
    }
}
