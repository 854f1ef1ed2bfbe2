package net.ralbebex;

import java.net.IDN;

import org.minidns.dnsname.DnsName;

public class IdnConverter implements DomainConverter {

    @Override
    public String toAscii(String unicode) {
        // The root name is returned unchanged instead of going through IDN.toASCII()
        if (DnsName.ROOT.ace.equals(unicode)) {
            return DnsName.ROOT.ace;
        }

        // IDN.toASCII throws IllegalArgumentException for names it cannot convert; that exception
        // is not caught here.
        return IDN.toASCII(unicode);
    }

    @Override
    public String toUnicode(String ace) {
        return IDN.toUnicode(ace);
    }

}
