/*
 * Base DNS record data holding one domain name; serialize writes only that name, and the
 * deprecated legacyName refers to the same DnsName as name.
 */
package dnsrecord;

import java.io.DataOutputStream;
import java.io.IOException;

import org.minidns.dnsname.DnsName;
import org.minidns.record.Data;

public abstract class NameRecord extends Data {

    public final DnsName name;
    @Deprecated
    public final DnsName legacyName;

    public NameRecord(DnsName name) {
        this.name = name;
        this.legacyName = name;
    }

    @Override
    public void serialize(DataOutputStream dos) throws IOException {
        name.writeToStream(dos);
    }

    @Override
    public String toString() {
        // Always show '.' as last char
        return name + ".";
    }
}
