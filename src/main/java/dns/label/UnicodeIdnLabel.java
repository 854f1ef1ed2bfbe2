package dns.label;

/**
 * Internationalized Domain Name (IDN) with UTF-8 Unicode strings (not ASCII-encoded).
 */
public final class UnicodeIdnLabel extends IdnLabel {
    /**
     * IdnLabel.create picks this when ASCII conversion changes the label.
     */
    public UnicodeIdnLabel(String label) {
        super(label);
    }

}
