package cn.galvivo.util;

/**
 * The name 46 first-commit files give the emptiness checks for strings and collections: the same
 * members as CollectionUtil, which it takes over. No file holds this class.
 */
public class ListUtil extends CollectionUtil {
}
