package dns.label;

/**
 * Labels considered regular, these include, domains with hyph ('-') in them (but not at their
 * edge), underscore ('_') not at the start, etc.
 */
public final class RegularLabel extends ClassifiedLabel {
    /**
     * Fallback used by ClassifiedLabel.create when neither the underscore rule nor the edge-hyphen
     * rule matches.
     */
    public RegularLabel(String label) {
        super(label);
    }
}
