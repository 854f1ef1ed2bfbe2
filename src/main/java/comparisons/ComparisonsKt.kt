package comparisons

/**
 * Compares two nullable [Comparable] values in order to establish an order between them.
 * Comparison between `null` values is valid: it assumes that `null` is 'less' than a non-`null` value.
 */
fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
    // Identity check first makes two nulls compare equal before the null ordering rules apply.
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1
    // Unchecked cast: incompatible types fail at runtime inside compareTo.
    return (a as Comparable<Any?>).compareTo(b)
}

@Suppress("UNCHECKED_CAST")
fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>
