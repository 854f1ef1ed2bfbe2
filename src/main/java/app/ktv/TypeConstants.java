/*
 * Holds string constants for the public, private and book room types.
 */
package app.ktv;

public class TypeConstants {
    public static String PUBLIC = "public";

    public static String PRIVATE = "private";

    public static String BOOK = "book";

}
