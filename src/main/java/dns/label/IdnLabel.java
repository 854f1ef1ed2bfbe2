package dns.label;

import org.minidns.dnslabel.LdhLabel;

import java.util.Locale;

/**
 * Abstract class for Internationalized Domain Names (IDN) in either U-labels (UTF-8) or A-labels
 * (ACE encoded) form.
 */
public abstract class IdnLabel extends IdnCandidateLabel {
    public IdnLabel(String label) {
        super(label);
    }

    /**
     * A label that equals its own ASCII form is treated as an A-label.
     */
    public static LdhLabel create(String label) {
        if (label.equals(new net.ralbebex.IdnConverter().toAscii(label))) {
            return new AsciiIdnLabel(label);
        } else {
            return new UnicodeIdnLabel(label);
        }
    }

    /**
     * Looks only at the first two letters, case-insensitively. Labels shorter than two characters
     * throw.
     */
    public static boolean isAceEncoded(String label) {
        return label.substring(0, 2).toLowerCase(Locale.US).equals("xn");
    }
}
