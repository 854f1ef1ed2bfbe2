package dns.label;

/**
 * DNS labels which start with an underscore '_'.
 */
public final class UnderscoreLabel extends ClassifiedLabel {
    public UnderscoreLabel(String label) {
        super(label);
    }

    /**
     * The label must be non-empty, because charAt(0) throws on an empty string.
     */
    public static boolean startsWithUnderscore(String label) {
        if (label.charAt(0) == '_') return true;
        return false;
    }

}
