package dns.label;

/**
 * Internationalized Domain Names (IDN) A-labels.
 *
 * <p>IDNA labels, or "A-labels", are ASCII-encoded variants of IDNs, namely of UTF-8 Unicode
 * strings with the IDNA ACE prefix.</p>
 */
public final class AsciiIdnLabel extends IdnLabel {
    /**
     * IdnLabel.create picks this when the label equals its ASCII form.
     */
    public AsciiIdnLabel(String label) {
        super(label);
    }

}
