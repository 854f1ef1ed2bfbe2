/*
 * Contract for any object that can yield an Identifier for itself.
 */
package oid2;

public interface Identifiable
{
    public Identifier toIdentifier();
}
