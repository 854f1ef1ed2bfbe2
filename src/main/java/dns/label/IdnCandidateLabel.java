/*
 * Marks LDH labels whose third and fourth characters are both hyphens, such as "xn--abc", as
 * candidates for internationalized names.
 */
package dns.label;

import org.minidns.dnslabel.LdhLabel;

public class IdnCandidateLabel extends LdhLabel {
    public IdnCandidateLabel(String label) {
        super(label);
    }

    public static boolean isIdnCandidate(String label) {
        if (!LdhLabel.isLdhLabel(label)) return false;
        if (!hasReservedDashes(label)) return false;
        return true;
    }

    // Hyphens at the third and fourth position, as in "xn--".
    public static boolean hasReservedDashes(String label) {
        // Labels under four characters lack indexes 2 and 3, so "a-" gives false.
        if (label.length() < 4) {
            return false;
        }
        if (label.charAt(2) == '-' && label.charAt(3) == '-') {
            return true;
        }
        return false;
    }

}
