package cn.galvivo.util;

/**
 * The emptiness checks for strings and collections: the same members as CollectionUtil, which it
 * takes over.
 */
public class ListUtil extends CollectionUtil {
}
