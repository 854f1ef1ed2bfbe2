package dns.label;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The labels sort a name part by the project's IDN converter and its classification rules (over minidns). */
public class IdnLabelTest {

    @Test
    public void aUnicodeLabelAndItsAsciiFormAreToldApart() {
        assertTrue(IdnLabel.create("b\u00fccher") instanceof UnicodeIdnLabel);
        assertTrue(IdnLabel.create("xn--bcher-kva") instanceof AsciiIdnLabel);
        assertTrue(IdnLabel.isAceEncoded("XN--bcher-kva"));
    }

    @Test
    public void anUnderscoreWinsOverAnEdgeHyphen() {
        assertTrue(ClassifiedLabel.create("_x-") instanceof UnderscoreLabel);
        assertTrue(ClassifiedLabel.create("-x") instanceof EdgeHyphenLabel);
        assertTrue(ClassifiedLabel.create("x y") instanceof RegularLabel);
    }
}
