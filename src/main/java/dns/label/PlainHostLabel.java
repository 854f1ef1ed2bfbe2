/*
 * LDH label subtype that adds nothing to its LdhLabel base.
 */
package dns.label;

import org.minidns.dnslabel.LdhLabel;

public final class PlainHostLabel extends LdhLabel {
    public PlainHostLabel(String label) {
        super(label);
    }
}
