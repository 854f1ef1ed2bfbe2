package dns.label;

import org.minidns.dnslabel.DnsLabel;

/**
 * DNS labels that are classified by a leading underscore, a hyphen at their edges, or neither.
 */
public abstract class ClassifiedLabel extends DnsLabel {
    public ClassifiedLabel(String label) {
        super(label);
    }

    /**
     * Checks run in this order, so "_x-" becomes an UnderscoreLabel even though it ends with a
     * hyphen.
     */
    public static DnsLabel create(String label) {
        if (UnderscoreLabel.startsWithUnderscore(label)) return new UnderscoreLabel(label);
        if (EdgeHyphenLabel.hasEdgeHyphen(label)) return new EdgeHyphenLabel(label);
        return new RegularLabel(label);
    }

}
