/*
 * Orders comparables descending by swapping the compareTo arguments; reversed returns the
 * ascending singleton.
 */
package comparisons

object ReverseNaturalOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)
    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrderComparator
}
