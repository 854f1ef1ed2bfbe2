package dns.label;

/**
 * DNS labels that have a hyphen at their edges.
 */
public final class EdgeHyphenLabel extends ClassifiedLabel {
    public EdgeHyphenLabel(String label) {
        super(label);
    }

    /**
     * An empty label gives false. "-a" and "a-" give true, while "a-b" gives false.
     */
    public static boolean hasEdgeHyphen(String label) {
        if (label.isEmpty()) return false;
        if (label.charAt(0) == '-') return true;
        if (label.charAt(label.length() - 1) == '-') return true;
        return false;
    }

}
